package com.cyrelin.business.explore.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A ViewPager page that loads its data the first time it is shown: fetchData runs once, when the
 * page is visible to the user and its view exists.
 */
public abstract class BasePageFragment extends Fragment {
    private boolean isViewCreated = false;
    private boolean isDataFetched = false;

    public abstract void fetchData();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        prepareFetchData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        prepareFetchData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
    }

    private void prepareFetchData() {
        if (isViewCreated && getUserVisibleHint() && !isDataFetched) {
            isDataFetched = true;
            fetchData();
        }
    }
}
