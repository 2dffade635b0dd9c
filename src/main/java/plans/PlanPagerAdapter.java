package plans;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.selsaro.velnodor.R;

import pages.PageFragment;

/**
 * One page per plan on sale, in the order of the premium screen's tabs: what the plan gives.
 */
public final class PlanPagerAdapter extends FragmentStateAdapter {
    private final int count;

    public PlanPagerAdapter(FragmentActivity activity, int count) {
        super(activity);
        this.count = count;
    }

    @Override
    public Fragment createFragment(int position) {
        return PageFragment.Companion.newInstance(position, R.array.plan_pages);
    }

    @Override
    public int getItemCount() {
        return count;
    }
}
