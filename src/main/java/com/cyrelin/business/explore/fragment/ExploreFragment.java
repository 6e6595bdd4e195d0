/*
 * Shows one category's users in a list with pull-to-refresh and load-more; the category id arrives
 * as a fragment argument. fetchData starts the first load with a spinner. Pulling down calls
 * loadNew, which empties the list and duplicate map and resets the page to 0. Pulling up
 * increments the page. Both go through fetchUsers, whose callback appends only users whose uid has
 * not appeared before and steps the page back on error. Tapping a row opens a chat with that user
 * once handleLogin lets it through.
 */
package com.cyrelin.business.explore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.cyrelin.business.R;
import com.cyrelin.business.account.config.LoginRegisterCtrl;
import com.cyrelin.business.explore.adpter.ExploreAdapter;
import com.cyrelin.business.network.netcallback.ResponseCallback;
import com.cyrelin.business.network.networkdata.UserDetail;
import com.cyrelin.business.network.networkdata.UserDetailData;
import com.cyrelin.business.network.worker.UserNetworker;
import com.cyrelin.business.util.ChatUtil;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class ExploreFragment extends BasePageFragment implements AdapterView.OnItemClickListener {
    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String ARG_TYPE = "param1";
    private String mType;
    private MaterialRefreshLayout mRefreshLayout;

    /**
     * The same list instance is handed to the adapter, so it must be changed in place, never
     * replaced.
     */
    private ArrayList<UserDetailData> mUserList = new ArrayList<>();
    /**
     * Maps uid to user for every user added since the last reset; dealwith uses it to drop repeats
     * across pages.
     */
    private Map<Integer, UserDetailData> distinctMap = new HashMap<>();
    private ExploreAdapter mAdapter;
    private ListView lv_active;

    /**
     * Zero-based page number sent with each request.
     */
    private int mCurrentPage = 0;

    private UserNetworker mUserNetWorker;
    private KProgressHUD hud;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param type The id of the user type to list.
     * @return A new instance of fragment ExploreFragment.
     */
    public static ExploreFragment newInstance(String type) {
        ExploreFragment fragment = new ExploreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_active, container, false);
        lv_active = (ListView) view.findViewById(R.id.lv_explore_active);
        mRefreshLayout = (MaterialRefreshLayout)view.findViewById(R.id.refresh);
        init();
        return view;
    }

    private void init() {
        mAdapter = new ExploreAdapter(getActivity(), mUserList);
        lv_active.setAdapter(mAdapter);
        // Turns on the pull-up gesture that calls onRefreshLoadMore.
        mRefreshLayout.setLoadMore(true);
        mRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadNew(false);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadMore();
            }
        });
        lv_active.setOnItemClickListener(this);
    }

    @Override
    public void fetchData() {
        loadNew(true);
    }

    private void loadNew(boolean isFirst) {
        // The list and map are emptied and the view refreshed before the request, so old rows
        // vanish while page 0 loads.
        mUserList.clear();
        distinctMap.clear();
        mAdapter.notifyDataSetChanged();
        mCurrentPage = 0;
        fetchUsers(isFirst);
    }

    private void loadMore() {
        // Incremented before the request; onReceivedError steps it back if the load fails.
        mCurrentPage ++;
        fetchUsers(false);
    }


    private void fetchUsers(final boolean isFirst) {
        if (null == mUserNetWorker) {
            mUserNetWorker = new UserNetworker();
        }
        // Only the first load shows the spinner; pull gestures rely on the refresh layout's own
        // indicator.
        if (isFirst) {
            if (null == hud) {
                hud = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            }
            hud.show();
        }
        mUserNetWorker.getUserDetail(mType, mCurrentPage, new ResponseCallback(UserDetail.class) {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure goes through onReceivedError with -1 and null, so both error
                // paths share the same clean-up.
                onReceivedError(-1, null);
            }

            @Override
            public void onResponse(Object response) {
                hud.dismiss();
                // Both finish calls run whichever gesture started the load, ending any active
                // indicator.
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishRefreshLoadMore();
                UserDetail u = (UserDetail) response;
                // A null response or null data adds nothing, and the page number is not stepped
                // back.
                if (null != u && null != u.getData()) {
                    dealwith(u);
                }
            }

            @Override
            public void onReceivedError(int errorCode, String description) {
                hud.dismiss();
                // Never goes below 0. Example: a failed load of page 2 returns it to 1, so the
                // next pull-up asks for page 2 again.
                if (mCurrentPage > 0) {
                    mCurrentPage --;
                }
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishRefreshLoadMore();
            }
        });
    }


    private void dealwith(UserDetail u) {
        // Example: the map already holds uid 7 and the page brings uids [3, 7, 9]. At i=0, 3 is
        // added. At i=1, 7 is removed, leaving [3, 9] with size 2, and i drops to 0. The loop then
        // reads index 1, which is 9, and adds it. The map grows as the loop runs, so repeats
        // within one page are dropped too.
        int size = u.getData().size();
        for (int i=0; i<size; i++) {
            if (distinctMap.containsKey(u.getData().get(i).getUid())) {
                // drop users already shown; stay on the same index after removal
                u.getData().remove(i);
                i--;
                size--;
            } else {
                distinctMap.put(u.getData().get(i).getUid(), u.getData().get(i));
            }
        }

        // Only the filtered response list is appended; earlier pages stay in place.
        mUserList.addAll(u.getData());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The chat opens only when handleLogin returns true.
        if(LoginRegisterCtrl.getInstance().handleLogin(getActivity())) {
            // The item comes from the list's own adapter, so position matches exactly what the row
            // showed.
            UserDetailData user = (UserDetailData) parent.getAdapter().getItem(position);

            if (null != user) {
                String uid = String.valueOf(user.getUid());
                ChatUtil.start(getActivity(), uid, user.getNickname(), user.getAvatar());
            }
        }
    }
}
