/*
 * Supplies ViewPager2 with one PageFragment per page, built from its position through the
 * fragment's companion factory. The page count is fixed by the caller at construction.
 */
package adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import pages.PageFragment;

/**
 * The intro pages shown on the first start.
 */
public final class OnboardingPagerAdapter extends FragmentStateAdapter {
    private final int count;

    public OnboardingPagerAdapter(FragmentActivity activity, int count) {
        super(activity);
        this.count = count;
    }

    @Override
    public Fragment createFragment(int position) {
        return PageFragment.Companion.newInstance(position);
    }

    @Override
    public int getItemCount() {
        return count;
    }
}
