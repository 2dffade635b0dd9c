package app.velnodor.ui;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

import nc.i_2;

public final class MediaPagerAdapter extends FragmentStateAdapter {
    /**
     * The page count comes from the caller and need not match dataList.size(). Only element 0 of
     * the list is ever read.
     */
    public final int itemCount;
    public final ArrayList<String> dataList;
    public final String username;

    public MediaPagerAdapter(ArrayList<String> dataList, androidx.appcompat.app.b_2 activity, int itemCount, String username) {
        super(activity);
        i_2.f(dataList, "dataList");
        i_2.f(activity, "activity");
        i_2.f(username, "username");
        this.dataList = dataList;
        this.itemCount = itemCount;
        this.username = username;
    }

    // Only the first page shows media, the others are empty fragments
    @Override
    public Fragment A(int position) {
        Fragment fragment;

        if (position == 0) {
            MediaListFragment.Factory factory = MediaListFragment.factory;
            // dataList must hold at least one element whenever page 0 is created, or get(0) throws
            // IndexOutOfBoundsException.
            String data = this.dataList.get(0);
            i_2.e(data, "dataList[0]");
            fragment = factory.create(data, this.username);

        } else {
            fragment = new Fragment();
        }

        return fragment;
    }

    @Override
    public int f() {
        return this.itemCount;
    }
}
