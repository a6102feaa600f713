/*
 * Records clipboard text into a saved history while the service runs. onCreate loads the history,
 * gets the system ClipboardManager and registers the listener. Each time the primary clip changes,
 * the listener reloads the history from InternalStorageUtils and reads the text of the first clip
 * item. Unless Singleton flags the change as coming from one of the adapters, or the text equals
 * the last text recorded here, it puts a new CopyItem at the front and saves the whole list.
 * onStartCommand returns at once instead of queueing intents, so onHandleIntent, which is empty,
 * never runs.
 */
package io.github.talnevik.klip;

import android.app.IntentService;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public class ClipboardManagerService extends IntentService {
    // Listen for clipboard changes and store them in the copy history

    InternalStorageUtils internalStorageUtils;

    /**
     * In-memory history, replaced from storage on every clip change, so it never holds entries
     * older than the last load.
     */
    private ArrayList<CopyItem> copyHistory;
    Context context;

    /**
     * Null until the first text is recorded, so the first clip is always accepted; after that only
     * back-to-back repeats of the same text are skipped, not older duplicates.
     */
    private String previousCopyText;
    private ClipboardManager clipboard;
    private ClipboardManager.OnPrimaryClipChangedListener primaryClipChangedListener
            = new ClipboardManager.OnPrimaryClipChangedListener() {
        public void onPrimaryClipChanged() {
            // ...called when the primary clip changes

            // Reload the saved history from Internal Storage
            try {
                // Read again on each change because the adapters edit and save the history on
                // their own; adding to a stale list here would save over their changes.
                copyHistory = internalStorageUtils.getHistory();
            } catch (IOException e) {
                copyHistory = new ArrayList<CopyItem>();
            }


            // The adapters set this flag just before they put a stored item on the clipboard, so
            // that copy is not recorded again; it is cleared so the next real copy is recorded.
            if (Singleton.getInstance().getIsFromCopyPasteHistory()) {

                Singleton.getInstance().setIsFromCopyPasteHistory(false);

            } else {
                ClipData clip = clipboard.getPrimaryClip();
                String pasteData = null;

                if (clip != null) {
                    // Only item 0 is read, so a clip with several items contributes just its first
                    // one.
                    for (int i = 0; i < 1; i++) {
                        ClipData.Item item = clip.getItemAt(i);

                        if (i == 0) {
                            pasteData = item.coerceToText(context).toString();
                        }
                    }

                    // If copy string is not null and it is different than the previous string,
                    // add it to the copy/paste history list
                    if (pasteData != null && !(pasteData.equals(previousCopyText))) {
                        CopyItem copyItem = new CopyItem();
                        copyItem.setCopiedText(pasteData);
                        // Seconds, which matches CopyItem.getTimeElapsed and the
                        // text-plus-timestamp matching in DataUtils.
                        copyItem.setTimestamp(System.currentTimeMillis() / 1000L);

                        // Index 0 keeps the history newest first.
                        copyHistory.add(0, copyItem);

                        try {
                            internalStorageUtils.saveHistory(copyHistory);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        previousCopyText = pasteData;
                        Log.i("ClipboardManagerService", "New clipboard data added to history");
                    }
                }
            }
        }
    };

    public ClipboardManagerService(String name, Context context) {
        super(name);
        this.context = context;
    }

    public ClipboardManagerService() {
        super("ClipboardManagerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    @Override
    public void onCreate() {

        // Set before the listener can fire, because coerceToText needs it.
        context = this;
        internalStorageUtils = new InternalStorageUtils(getBaseContext());

        try {
            copyHistory = internalStorageUtils.getHistory();
        } catch (IOException e) {
            copyHistory = new ArrayList<CopyItem>();
        }

        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(primaryClipChangedListener);

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not calling super skips IntentService's queueing and self-stop, and START_STICKY asks
        // the system to recreate the service if it is killed, keeping the listener alive.
        return START_STICKY;
    }

    /**
     * Convenience entry point that starts the service with an explicit intent.
     */
    public static void startService(Context context) {
        Intent intent = new Intent(context, ClipboardManagerService.class);
        context.startService(intent);
    }
}
