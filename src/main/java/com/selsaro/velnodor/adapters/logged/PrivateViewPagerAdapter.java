/*
 * Supplies the five pages of the signed-in home for a pager; only the current page is resumed, and
 * every position past 3 yields the more page.
 */
package com.selsaro.velnodor.adapters.logged;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.selsaro.velnodor.dpsubscriptions.SubscriptionsWelcomeFragment;
import com.selsaro.velnodor.fragments.MoreFragment;
import com.selsaro.velnodor.fragments.logged.LoggedRecentFragment;
import com.selsaro.velnodor.fragments.logged.SearchFragment;
import com.selsaro.velnodor.fragments.logged.StoriesFragment;

/**
 * The signed-in home's pages, in the bottom bar's order: search, history, stories,
 * subscriptions, more.
 */
public class PrivateViewPagerAdapter extends FragmentPagerAdapter {
    public PrivateViewPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Positions must follow the bottom bar's item order, since the home maps menu items to
        // page numbers.
        switch (position) {
            case 0:
                return new SearchFragment();
            case 1:
                return new LoggedRecentFragment();
            case 2:
                return new StoriesFragment();
            case 3:
                return new SubscriptionsWelcomeFragment();
            default:
                return new MoreFragment();
        }
    }

    @Override
    public int getCount() {
        // Must equal the number of bottom bar items; position 4 falls to the default, the more
        // page.
        return 5;
    }
}
