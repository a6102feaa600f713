package io.github.talnevik.klip;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in Robolectric, its host here, and does Android's part only: the launcher opens
 * MainActivity, Android creates the service that it asks for, the user leaves the app, copies each
 * text of -Dclips (split on |) elsewhere and opens the app again. Prints each page's rows.
 * Left out of `mvn test`; run it with: mvn -q test -Dtest=StartApp -Dclips="first|second"
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ActivityController<MainActivity> launched = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = launched.get();
        Robolectric.buildService(ClipboardManagerService.class,
                shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        launched.pause().stop().destroy();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        for (String text : System.getProperty("clips", "first|second").split("\\|")) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int page = 0; page < 2; page++) {
            System.out.println(((ViewPager) activity.findViewById(R.id.container)).getAdapter().getPageTitle(page) + ":");
            for (RecyclerView.ViewHolder row : rows(activity, page)) {
                ImageView star = row.itemView.findViewById(R.id.favorited_button);
                System.out.println("  " + ((TextView) row.itemView.findViewById(R.id.copy_paste_history_text_view)).getText()
                        + " | " + ((TextView) row.itemView.findViewById(R.id.copy_paste_history_timestamp_text_view)).getText()
                        + " | star " + (shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_star_black_36dp ? "on" : "off"));
            }
        }
    }

    /** The rows that a page's RecyclerView shows, after Android has laid it out. */
    static List<RecyclerView.ViewHolder> rows(MainActivity activity, int page) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + page).getView()
                .findViewById(R.id.copy_paste_history_recycler_view);
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildViewHolder(list.getChildAt(i)));
        }
        return rows;
    }
}
