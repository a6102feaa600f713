package io.github.talnevik.klip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the History and Favorites pages and starts the clipboard service.
 */
public class MainActivity extends AppCompatActivity {

    private SectionsPagerAdapter sectionsPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(sectionsPagerAdapter);

        ClipboardManagerService.startService(this);
    }

    // Both pages read storage again, so entries the clipboard service saved while the app was in
    // the background are shown, and the adapters save no list that lacks them.
    @Override
    protected void onResume() {
        super.onResume();
        notifyDataSetChanged();
    }

    // Called by the adapters after each change: both pages list what is now stored.
    public void notifyDataSetChanged() {
        sectionsPagerAdapter.notifyDataSetChanged();
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Section 1 is history, section 2 favorites.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.title_history : R.string.title_favorites);
        }

        // Each page's view is created again, and PlaceholderFragment then reads storage again.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
