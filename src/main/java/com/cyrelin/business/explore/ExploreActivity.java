/*
 * Discovery screen that fetches user categories and shows one tab and one pager page for each.
 * onCreate finds the views, wires the reload button, then calls loadTabTitles. That method hides
 * both panels, shows a spinner and requests the category list. On success the callback builds the
 * tabs and pager and shows the result panel; on any failure it shows the failure panel, whose
 * button repeats the request. The networker and spinner are created once, reused on reloads, and
 * released in onDestroy.
 */
package com.cyrelin.business.explore;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyrelin.business.R;
import com.cyrelin.business.common.BaseActivity;
import com.cyrelin.business.explore.adpter.ExplorePagerAdapter;
import com.cyrelin.business.network.netcallback.ResponseCallback;
import com.cyrelin.business.network.networkdata.UserType;
import com.cyrelin.business.network.networkdata.UserTypeData;
import com.cyrelin.business.network.worker.UserNetworker;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;

public class ExploreActivity extends BaseActivity {
    private TabLayout mTabs;
    private ViewPager mViewpager;
    private UserNetworker mUserNetWorker;
    private KProgressHUD hud;
    private ExplorePagerAdapter adapter;
    private Button btn_reload;
    private LinearLayout div_result, div_loadfail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findviews();
        init();
        loadTabTitles();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mUserNetWorker) {
            mUserNetWorker.cancel();
        }
        if (null != hud) {
            hud.dismiss();
        }
    }

    @Override
    public void onBackPressed() {/*覆盖父类*/
        // Back does not finish this activity; it opens the home screen instead, leaving this
        // screen alive in the background.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_explore;
    }

    @Override
    protected void handleToobarTitle(Toolbar toolbar) {
        super.handleToobarTitle(toolbar);
        // Set after the base handling so this title replaces whatever the base class put there.
        toolbar.setTitle("发现");
    }

    private void findviews() {
        mTabs = (TabLayout) findViewById(R.id.tabs_explore);
        mViewpager = (ViewPager) findViewById(R.id.viewpager_explore);
        div_result = (LinearLayout) findViewById(R.id.div_result);
        div_loadfail = (LinearLayout) findViewById(R.id.div_loadfaile);
        btn_reload = (Button) findViewById(R.id.btn_reload);
    }

    private void init() {
        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                同步网络
                loadTabTitles();
            }
        });

    }

    private void loadTabTitles() {
//        先初始化页面
        div_result.setVisibility(View.GONE);
        div_loadfail.setVisibility(View.GONE);
        // Created lazily and kept, so the reload button reuses the same worker and spinner.
        if (null == mUserNetWorker) {
            mUserNetWorker = new UserNetworker();
        }
        if (null == hud) {
            hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        }
        hud.show();
        // The callback is given UserType.class, and onResponse casts its result to UserType.
        mUserNetWorker.getUserType(new ResponseCallback(UserType.class) {
            @Override
            public void onFailure(Request request, IOException e) {
                div_loadfail.setVisibility(View.VISIBLE);
                div_result.setVisibility(View.GONE);
                hud.dismiss();
            }

            @Override
            public void onResponse(Object response) {
                hud.dismiss();
                UserType u = (UserType) response;
                // A null response or null data is treated like a network error and shows the
                // reload panel.
                if (null != u && null != u.getData()) {
                    // Tabs and pager are filled before the result panel becomes visible.
                    dealwith(u.getData());
                    div_result.setVisibility(View.VISIBLE);
                    div_loadfail.setVisibility(View.GONE);
                } else {
                    div_loadfail.setVisibility(View.VISIBLE);
                    div_result.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(int errorCode, String description) {
                hud.dismiss();
                div_loadfail.setVisibility(View.VISIBLE);
                div_result.setVisibility(View.GONE);
            }
        });
    }

    private void dealwith(List<UserTypeData> listData) {
        updateTabs(listData);
        updatePager(listData);
    }

    private void updateTabs(List<UserTypeData> listData) {
        // One tab per category in list order, so tab i matches pager page i built from the same
        // list.
        for (int i = 0; i < listData.size(); i++) {
            mTabs.addTab(mTabs.newTab().setText(listData.get(i).getName()));
        }
    }

    private void updatePager(List<UserTypeData> listData) {
        // The pager adapter gets the same list as the tabs, keeping tab and page counts equal.
        adapter = new ExplorePagerAdapter(getSupportFragmentManager(),listData);
        mViewpager.setAdapter(adapter);
        // Swiping the pager moves the tab indicator; the tab listener below moves the pager on a
        // tap, giving two-way sync.
        mViewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabs));
        mTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewpager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
