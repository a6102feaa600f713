/*
 * Shows the saved favorites as cards and keeps them in step with the stored history. Each bind
 * reloads the history from InternalStorageUtils and wires the card's click, long click and star. A
 * tap copies the text to the clipboard after setting the Singleton flag, so the clipboard service
 * does not record it as new. The star opens a dialog that removes the favorite, and a long press
 * opens an edit dialog. Both dialogs reread the history, find the matching history entry by text
 * and timestamp through DataUtils, change it together with the favorite, save both lists and then
 * ask MainActivity to refresh.
 */
package io.github.talnevik.klip;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class CopyFavoritesAdapter extends RecyclerView.Adapter<CopyFavoritesAdapter.ViewHolder> {
    // CopyFavoritesAdapter is used to load cards to RecyclerViews.

    public Context context;

    protected InternalStorageUtils internalStorageUtils;
    private ArrayList<CopyItem> copyHistory;
    /**
     * The list passed to the constructor; it is displayed, mutated in place by the dialogs and
     * saved as the favorites.
     */
    private ArrayList<CopyItem> copyFavorites;
    private PorterDuffColorFilter filter;
    private DataUtils dataUtils;

    /**
     * objects is kept by reference, so removals and edits made here show up in the caller's list
     * too.
     */
    public CopyFavoritesAdapter(Context context, ArrayList<CopyItem> objects) {

        this.context = context;
        copyFavorites = objects;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.copy_items_recycler_view, parent, false);
        ViewHolder vh = new ViewHolder(context, v);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Bind copied/pasted text, time stamp, and favorite (star) button image to their views

        // Display: Get saved data from Internal Storage
        internalStorageUtils = new InternalStorageUtils(context);
        dataUtils = new DataUtils();

        try {
            // Reloaded on every bind. The dialogs below read it again but use the helpers created
            // here, so they rely on a bind having run first.
            copyHistory = internalStorageUtils.getHistory();
        } catch (IOException e) {
            copyHistory = new ArrayList<CopyItem>();
        }

        holder.copyFavoritesTextView.setText(copyFavorites.get(position).getCopiedText());
        holder.copyFavoritesRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before setPrimaryClip so that the clipboard service's listener skips this
                // change and clears the flag.
                Singleton.getInstance().setIsFromCopyPasteHistory(true);
                ClipData clip = ClipData.newPlainText("simple text", holder.copyFavoritesTextView.getText());
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "Text copied!", Toast.LENGTH_SHORT).show();
            }
        });

        // The relative age is computed at bind time and stays on the card until it is rebound.
        holder.copyFavoritesTimestampTextView.setText(copyFavorites.get(position).getTimeElapsed());

        if (copyFavorites.get(position).isFavorited()) {
            setFavoritedButton(holder.favoritedButton, true);
        } else {
            setFavoritedButton(holder.favoritedButton, false);
        }

        holder.favoritedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On this list the star only offers removal; favoriting happens from the history
                // list.
                showUnfavoritedDialog(position);
            }
        });

        // Modify favorites history on long press
        holder.copyFavoritesRelativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showEditDialog(position);

                // Consumed, so the click listener does not also run and copy the text.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return copyFavorites.size();
    }

    /**
     * Filled star tinted amber when favorited, outline star tinted gray otherwise; the filter
     * field is only reused as scratch.
     */
    public void setFavoritedButton(ImageView button, boolean setFavorited) {
        // Set Favorited Button

        if (setFavorited) {

            button.setImageResource(R.drawable.ic_star_black_36dp);
            filter = new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.amber), PorterDuff.Mode.SRC_ATOP);
            button.setColorFilter(filter);

        } else {

            button.setImageResource(R.drawable.ic_star_border_black_36dp);
            filter = new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.gray), PorterDuff.Mode.SRC_ATOP);
            button.setColorFilter(filter);
        }

    }

    /**
     * Confirms and then removes the favorite at the position captured when the card was bound. The
     * history entry loses its favorited flag only when a match is found. A null history aborts
     * before anything is removed or saved.
     */
    public void showUnfavoritedDialog(final int position) {
        // Confirm if user wants to unfavorite choice
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.action_remove_favorite)
                .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        copyHistory = readHistory();
                        if (copyHistory == null) {
                            return;
                        }

                        // History entries are separate objects loaded from storage, so they are
                        // matched by equal text and timestamp; -1 means no history entry matches,
                        // for example after it was deleted there, and then only the favorites
                        // change.
                        int copyHistoryItemIndex = dataUtils.getCorrespondingItemIndex(copyHistory,
                                copyFavorites.get(position));

                        if (copyHistoryItemIndex != -1) {
                            copyHistory.get(copyHistoryItemIndex).setFavorited(false);
                        }

                        // Removed by index, so the favorites at later positions shift down by one.
                        copyFavorites.remove(position);

                        // Both lists are saved, so the cleared favorited flag in the history
                        // reaches storage along with the shorter favorites list.
                        saveCopyLists();

                        Toast.makeText(context, "Favorite removed.", Toast.LENGTH_SHORT).show();

                        ((MainActivity) context).notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        // Create and show the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Edits the text of the favorite at the bound position and copies the new text to the matching
     * history entry, if there is one.
     */
    public void showEditDialog(final int position) {
        // User edits a favorite item

        View editTextLayout = LayoutInflater.from(context).inflate(R.layout.edit_dialog, null);

        final EditText editText = (EditText) editTextLayout.findViewById(R.id.edit_text_view);

        // Prefills the field with the current text so the user edits it rather than retyping.
        editText.setText(copyFavorites.get(position).getCopiedText().isEmpty() ? "" : copyFavorites.get(position).getCopiedText());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(editTextLayout)
                .setTitle(R.string.edit_item)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // if the user has edited the copy/paste item

                        Editable edittedText = editText.getText();

                        // Modifying favorites list will also modify history list
                        CopyItem copyItem = copyFavorites.get(position);
                        copyHistory = readHistory();
                        if (copyHistory == null) {
                            return;
                        }

                        // Must run before the favorite's text is changed below, because the match
                        // compares text; with the steps swapped the lookup would find nothing and
                        // the history would keep the old text.
                        int copyHistoryItemIndex = dataUtils.getCorrespondingItemIndex(copyHistory, copyItem);

                        if (copyHistoryItemIndex != -1) {
                            copyHistory.get(copyHistoryItemIndex).setCopiedText(edittedText.toString());
                        }

                        // Changing the text keeps the timestamp, so the two entries still match
                        // each other by text and timestamp afterward.
                        copyItem.setCopiedText(edittedText.toString());

                        saveCopyLists();

                        ((MainActivity) context).notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        // Create and show the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // History is read again before each change is saved, since the clipboard service may have
    // added entries after the last bind. Null when the stored history can't be read, so that none
    // is saved over it.
    private ArrayList<CopyItem> readHistory() {
        try {
            return internalStorageUtils.getHistory();
        } catch (FileNotFoundException e) {
            return new ArrayList<CopyItem>();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Saves history first, then favorites; if the history save throws, the favorites are not saved
     * at all, and failures are only printed.
     */
    private void saveCopyLists() {
        try {
            internalStorageUtils.saveHistory(copyHistory);
            internalStorageUtils.saveFavorites(copyFavorites);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout ids as the history adapter's holder, since both inflate
     * copy_items_recycler_view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // assign view variables

        public View v;
        public RelativeLayout copyFavoritesRelativeLayout;
        public TextView copyFavoritesTextView;
        public TextView copyFavoritesTimestampTextView;
        public ImageView favoritedButton;

        public ViewHolder(Context context, View v) {
            super(v);

            this.v = v;
            copyFavoritesRelativeLayout = (RelativeLayout) v.findViewById(R.id.copy_paste_history_relative_layout);
            copyFavoritesTextView = (TextView) v.findViewById(R.id.copy_paste_history_text_view);
            copyFavoritesTimestampTextView = (TextView) v.findViewById(R.id.copy_paste_history_timestamp_text_view);
            favoritedButton = (ImageView) v.findViewById(R.id.favorited_button);

        }
    }
}
