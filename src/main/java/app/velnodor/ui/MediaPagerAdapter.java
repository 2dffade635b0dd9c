/*
 * Supplies ViewPager2 pages. The page count is the number passed to the constructor, not the size
 * of dataList. Page 0 is a MediaListFragment built from the first string in dataList and the
 * username.
 */
package app.velnodor.ui;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class MediaPagerAdapter extends FragmentStateAdapter {
    /**
     * Returned unchanged, for example 3 gives one media page and two empty pages.
     */
    public final int itemCount;
    public final ArrayList<String> dataList;
    public final String username;

    public MediaPagerAdapter(ArrayList<String> dataList, androidx.appcompat.app.AppCompatActivity activity, int itemCount, String username) {
        super(activity);
        Intrinsics.checkNotNullParameter(dataList, "dataList");
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(username, "username");
        this.dataList = dataList;
        this.itemCount = itemCount;
        this.username = username;
    }

    // Only the first page shows media, the others are empty fragments
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;

        if (position == 0) {
            MediaListFragment.Factory factory = MediaListFragment.factory;
            // dataList must not be empty when page 0 is created, or get(0) throws
            // IndexOutOfBoundsException.
            String data = this.dataList.get(0);
            Intrinsics.checkNotNullExpressionValue(data, "dataList[0]");
            fragment = factory.create(data, this.username);

        } else {
            // A plain Fragment has no view of its own, so this page shows nothing.
            fragment = new Fragment();
        }

        return fragment;
    }

    @Override
    public int getItemCount() {
        return this.itemCount;
    }
}
