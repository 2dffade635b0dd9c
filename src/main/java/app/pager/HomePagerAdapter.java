/*
 * Page adapter for a ViewPager2 whose page count is fixed by the constructor; each position from 0
 * to 4 maps to its own fragment and any higher one to a PageFragment.
 */
package app.pager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.ui.search.FourthTabFragment;
import app.ui.search.MenuFragment;
import app.ui.search.MoreFragment;
import app.ui.search.SearchFragment;

import kotlin.jvm.internal.Intrinsics;

import pages.PageFragment;

import recent.RecentSearchesFragment;

public final class HomePagerAdapter extends FragmentStateAdapter {

    /**
     * Not checked; a count below 5 means the later fixed tabs are never requested.
     */
    public final int count;

    public HomePagerAdapter(AppCompatActivity activity, int count) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.count = count;
    }

    @Override
    public Fragment createFragment(int position) {
        if (position == 0) {
            return SearchFragment.Companion.newInstance();
        }
        if (position == 1) {
            return new RecentSearchesFragment();
        }
        if (position == 2) {
            return new MenuFragment();
        }
        if (position == 3) {
            return new FourthTabFragment();
        }
        // For example, with count 7, positions 5 and 6 become PageFragment.newInstance(5) and
        // newInstance(6).
        return position != 4 ? PageFragment.Companion.newInstance(position) : new MoreFragment();
    }

    @Override
    public int getItemCount() {
        return this.count;
    }
}
