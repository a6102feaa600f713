/*
 * Drives the app end to end under Robolectric: each test seeds storage through
 * InternalStorageUtils, opens MainActivity, copies text through the system ClipboardManager, and
 * then checks what the History (page 0) and Favorites (page 1) RecyclerViews show, along with
 * stored lists, toasts, dialogs and requested services. Each helper turns one user action into one
 * call. click, press and rows idle the main looper, so work posted by click handlers and page
 * rebuilds has run before anything is asserted. Robolectric only records start requests and does
 * not run the service named, so tests that copy text create ClipboardManagerService themselves.
 */
package io.github.talnevik.klip;

import static io.github.talnevik.klip.StartApp.rows;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** Serves the app's files as text, for a clip that holds a content URI. */
    public static class TextProvider extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(getContext().getFilesDir(), uri.getLastPathSegment());
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Declaring text/plain lets a clip holding only this URI be read as text; the capture test
         * expects the stored entry to be the file's content "noted", not the URI.
         */
        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Only openFile and getType carry behavior; the other abstract methods of ContentProvider
         * answer with null or 0.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Built anew on each call, so what it returns reflects only what has been saved, the same
     * state the app's pages read.
     */
    private static InternalStorageUtils storage() {
        return new InternalStorageUtils(app());
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Timestamps are in Unix seconds and age counts back from now, so item("a", 300, true) was
     * copied 300 seconds ago and shows as "5 minutes ago".
     */
    private static CopyItem item(String text, long age, boolean favorited) {
        CopyItem item = new CopyItem();
        item.setCopiedText(text);
        item.setTimestamp(System.currentTimeMillis() / 1000L - age);
        item.setFavorited(favorited);
        return item;
    }

    /**
     * The save methods get ArrayList copies of the Arrays.asList lists. An item that is both in
     * history and favorited must be passed in both lists, as the tests do with a shared item.
     */
    private static void store(List<CopyItem> history, List<CopyItem> favorites) throws IOException {
        storage().saveHistory(new ArrayList<>(history));
        storage().saveFavorites(new ArrayList<>(favorites));
    }

    /**
     * setup() runs create, start, resume and the other steps up to visible, so onResume has
     * already reloaded both pages when this returns.
     */
    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Row texts in screen order, top first; on the History page index 0 is the newest entry.
     */
    private static List<String> texts(MainActivity activity, int page) {
        List<String> texts = new ArrayList<>();
        for (RecyclerView.ViewHolder row : rows(activity, page)) {
            texts.add(text(row.itemView, R.id.copy_paste_history_text_view));
        }
        return texts;
    }

    private static View row(MainActivity activity, int page, int index) {
        return rows(activity, page).get(index).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static ImageView star(View row) {
        return row.findViewById(R.id.favorited_button);
    }

    private static ColorFilter tint(int color) {
        return new PorterDuffColorFilter(ContextCompat.getColor(app(), color), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Idles the main looper after the click, so a toast, dialog or page rebuild the handler posted
     * is in place before the next assertion.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks BUTTON_POSITIVE, NEGATIVE or NEUTRAL of the most recently shown dialog, which must be
     * an AlertDialog or the cast fails.
     */
    private static void press(int button) {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
    }

    /**
     * android.R.id.message is the platform id of an AlertDialog's message TextView, reached
     * through the dialog window's decor view.
     */
    private static String dialogMessage() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    private static EditText editField() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.edit_text_view);
    }

    /**
     * Pops the oldest recorded start request and returns its class name; if no request was
     * recorded, getNextStartedService gives null and this throws NullPointerException.
     */
    private static String startedService() {
        return shadowOf(app()).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void openShowsBothPagesAndAsksForTheService() throws IOException {
        // Empty history and favorites files must read as empty lists, with no rows on the History
        // page.
        Files.write(new File(app().getFilesDir(), InternalStorageUtils.HISTORY_TAG).toPath(), new byte[0]);
        Files.write(new File(app().getFilesDir(), InternalStorageUtils.FAVORITES_TAG).toPath(), new byte[0]);
        assertEquals(asList(), texts(open(), 0));
        // a is in both lists and b only in history; each page must show its items in stored order.
        CopyItem a = item("a", 60, true);
        store(asList(a, item("b", 60, false)), asList(a));
        MainActivity activity = open();

        PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.container)).getAdapter();
        assertEquals("History", pages.getPageTitle(0));
        assertEquals("Favorites", pages.getPageTitle(1));
        assertEquals(asList("a", "b"), texts(activity, 0));
        assertEquals(asList("a"), texts(activity, 1));
        // Each open asks for the service; this reads the first such request.
        assertEquals(ClipboardManagerService.class.getName(), startedService());
    }

    @Test
    public void captureStoresEachNewTextOnTopOnce() throws IOException {
        // Creating the service, without a start command, is enough for the copies below to be
        // captured.
        Robolectric.buildService(ClipboardManagerService.class).create();
        // Registers TextProvider under the authority used by the URI clip below.
        Robolectric.setupContentProvider(TextProvider.class, "io.github.talnevik.klip.test");
        Files.write(new File(app().getFilesDir(), "note").toPath(), "noted".getBytes());
        long start = System.currentTimeMillis() / 1000L;
        clipboard().setPrimaryClip(ClipData.newPlainText("text", "one"));
        clipboard().setPrimaryClip(ClipData.newPlainText("text", "two"));
        // The same text copied twice in a row is expected to be stored once.
        clipboard().setPrimaryClip(ClipData.newPlainText("text", "two"));
        clipboard().setPrimaryClip(ClipData.newRawUri("uri", Uri.parse("content://io.github.talnevik.klip.test/note")));

        // Newest first: the URI clip as "noted", then "two", then "one".
        assertEquals(asList("noted", "two", "one"), texts(open(), 0));
        ArrayList<CopyItem> history = storage().getHistory();
        // history.get(2) is "one", the oldest, and get(0) the newest; both timestamps must fall
        // between the test's start and now, in seconds.
        assertTrue(history.get(2).timestamp >= start);
        assertTrue(history.get(0).timestamp <= System.currentTimeMillis() / 1000L);
    }

    @Test
    public void bootAsksForTheService() {
        // Idling the main looper delivers the boot broadcast to its receivers before the start
        // request is read.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ClipboardManagerService.class.getName(), startedService());
    }

    @Test
    public void historyRowShowsTextAgeAndStar() throws IOException {
        store(asList(item("a", 300, true), item("b", 300, false)), asList());
        MainActivity activity = open();

        View row = row(activity, 0, 0);
        assertEquals("a", text(row, R.id.copy_paste_history_text_view));
        // Both items are 300 seconds old: 300 / 60 gives 5 whole minutes.
        assertEquals("5 minutes ago", text(row, R.id.copy_paste_history_timestamp_text_view));
        // A favorited item's star is tinted amber and a plain item's star gray.
        assertEquals(tint(R.color.amber), star(row).getColorFilter());
        assertEquals(tint(R.color.gray), star(row(activity, 0, 1)).getColorFilter());
    }

    @Test
    public void tapCopiesBackWithoutANewEntry() throws IOException {
        CopyItem a = item("a", 60, true);
        store(asList(a, item("b", 60, false)), asList(a));
        Robolectric.buildService(ClipboardManagerService.class).create();
        MainActivity activity = open();

        // Tapping b on the History page puts it on the clipboard and shows a toast.
        click(row(activity, 0, 1));
        assertEquals("b", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text copied!", ShadowToast.getTextOfLatestToast());
        // Tapping a on the Favorites page copies it as well.
        click(row(activity, 1, 0));
        assertEquals("a", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        clipboard().setPrimaryClip(ClipData.newPlainText("text", "c"));

        // Only the outside copy "c" is added; the two taps made no new entries for b or a, and the
        // copy after them is still recorded.
        assertEquals(asList("c", "a", "b"), texts(open(), 0));
    }

    @Test
    public void starOnHistoryTogglesTheFavorite() throws IOException {
        store(asList(item("a", 60, false)), asList());
        Robolectric.buildService(ClipboardManagerService.class).create();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // "new" is copied while the activity is paused; resuming must reload it, so history reads
        // new, a and a is row 1.
        controller.pause();
        clipboard().setPrimaryClip(ClipData.newPlainText("text", "new"));
        controller.resume();

        // On the History page the star toggles at once, without asking for confirmation.
        click(star(row(activity, 0, 1)));
        assertEquals("Favorited!", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("a"), texts(activity, 1));
        assertEquals(tint(R.color.amber), star(row(activity, 0, 1)).getColorFilter());

        // A second tap takes a out of Favorites again.
        click(star(row(activity, 0, 1)));
        assertEquals(asList(), texts(activity, 1));
        assertEquals(tint(R.color.gray), star(row(activity, 0, 1)).getColorFilter());
        // Saving the toggles kept "new", which arrived while the activity was paused.
        assertEquals(asList("new", "a"), texts(activity, 0));
    }

    @Test
    public void longPressOnHistoryDeletesOrEdits() throws IOException {
        CopyItem b = item("b", 60, true);
        store(asList(item("a", 60, false), b), asList(b));
        MainActivity activity = open();

        // A long press on a offers edit or delete, and the neutral button deletes it.
        row(activity, 0, 0).performLongClick();
        assertEquals("Edit or delete this item?", dialogMessage());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Item removed.", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("b"), texts(activity, 0));

        // b is now row 0; the positive button opens the edit dialog, and that dialog's positive
        // button saves the text.
        row(activity, 0, 0).performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("b", editField().getText().toString());
        editField().setText("b2");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("b2"), texts(activity, 0));
        // Editing b on the History page also renames its copy in Favorites.
        assertEquals(asList("b2"), texts(activity, 1));
    }

    @Test
    public void favoritesStarConfirmsRemovalAndLongPressEdits() throws IOException {
        CopyItem a = item("a", 60, true);
        CopyItem b = item("b", 60, true);
        store(asList(a, b), asList(a, b));
        Robolectric.buildService(ClipboardManagerService.class).create();
        MainActivity activity = open();
        // Copied while the activity is showing; later saves made from the Favorites page must keep
        // it in history.
        clipboard().setPrimaryClip(ClipData.newPlainText("text", "new"));

        // On the Favorites page the star asks before removing; the negative button leaves both
        // favorites in place.
        click(star(row(activity, 1, 0)));
        assertEquals("Remove this favorite?", dialogMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(asList("a", "b"), texts(activity, 1));
        click(star(row(activity, 1, 0)));
        // Confirming removes a from Favorites.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Favorite removed.", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("b"), texts(activity, 1));
        assertEquals(tint(R.color.gray), star(row(activity, 0, 0)).getColorFilter());

        clipboard().setPrimaryClip(ClipData.newPlainText("text", "newer"));
        // On the Favorites page a long press opens the edit dialog directly, with no
        // edit-or-delete choice.
        row(activity, 1, 0).performLongClick();
        assertEquals("b", editField().getText().toString());
        editField().setText("b2");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("b2"), texts(activity, 1));
        // History keeps both outside copies and shows b's new text in its old place.
        assertEquals(asList("newer", "new", "a", "b2"), texts(activity, 0));
    }

    @Test
    public void listsAreKeptWhenTheAppIsOpenedAgain() throws IOException {
        store(asList(item("a", 60, false), item("b", 60, false)), asList());
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // Favorites b from the History page; after the activity is destroyed, only storage carries
        // that change.
        click(star(row(first.get(), 0, 1)));
        first.pause().stop().destroy();

        // A new activity reads both lists back from storage.
        MainActivity again = open();
        assertEquals(asList("a", "b"), texts(again, 0));
        assertEquals(asList("b"), texts(again, 1));
        assertEquals(tint(R.color.amber), star(row(again, 0, 1)).getColorFilter());
    }
}
