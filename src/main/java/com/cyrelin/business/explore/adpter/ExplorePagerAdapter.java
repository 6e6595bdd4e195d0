/*
 * Supplies one ExploreFragment per category to a ViewPager, passing the category id as a string,
 * with the page count taken from the list size.
 */
package com.cyrelin.business.explore.adpter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyrelin.business.explore.fragment.ExploreFragment;
import com.cyrelin.business.network.networkdata.UserTypeData;

import java.util.List;

public class ExplorePagerAdapter extends FragmentPagerAdapter {
    private List<UserTypeData> mListData;

    public ExplorePagerAdapter(FragmentManager fm, List<UserTypeData> listData) {
        super(fm);
        mListData = listData;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment for the position yet.
        return ExploreFragment.newInstance(String.valueOf(mListData.get(position).getId()));
    }

    @Override
    public int getCount() {
        return mListData.size();
    }
}
