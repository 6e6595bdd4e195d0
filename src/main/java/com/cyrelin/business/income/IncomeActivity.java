/*
 * Lists a user's income records in a sticky-header list grouped by month, under a header view
 * showing the total, and pages through them with pull-to-refresh and load-more. onCreate binds the
 * views and builds the adapter over three parallel lists. loadNew and loadMore set mCurrentPage
 * and call fetchIncomes. Its callback appends the response through dealWithEntity, or on error
 * steps the page back. The three lists are filled in place and never reassigned, so the adapter
 * built once in init serves every reload.
 */
package com.cyrelin.business.income;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.cyrelin.business.R;
import com.cyrelin.business.common.BaseActivity;
import com.cyrelin.business.income.adapter.IncomeAdapter;
import com.cyrelin.business.income.model.IncomeCategoryEntity;
import com.cyrelin.business.network.netcallback.ResponseCallback;
import com.cyrelin.business.network.worker.IncomeNetWorker;
import com.cyrelin.business.util.BitmapUtil;
import com.cyrelin.business.util.MoneyShowUtil;
import com.cyrelin.business.util.TimestampUtil;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Request;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class IncomeActivity extends BaseActivity {

    private StickyListHeadersListView lv_income;
    private View mHeader;
    private ImageView iv_header_bg;
    private TextView tv_income;
    /**
     * Parallel to mMonthIncomes and mSingleDetails: index i in all three describes the same row,
     * which dealWithEntity keeps by appending to each in step.
     */
    private ArrayList<String> mSectionHeaders = new ArrayList<>();
    private ArrayList<String> mMonthIncomes  = new ArrayList<>();
    private ArrayList<IncomeCategoryEntity.SingleIncome> mSingleDetails = new ArrayList<>();
    private IncomeAdapter mAdapter;
    private KProgressHUD hud;
    /**
     * Zero-based page sent with the next request; loadNew resets it, loadMore raises it, and a
     * failed request lowers it again.
     */
    private int mCurrentPage = 0;
    private IncomeNetWorker mIncomeNetworker;
    private RelativeLayout rl_emptyBg;
    private MaterialRefreshLayout mRefreshLayout;

    public static void start(Context context) {
        Intent i = new Intent();
        i.setClass(context, IncomeActivity.class);
        context.startActivity(i);
    }
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViews();
        init();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 0 each time the screen comes to the front, including right after
        // onCreate, so returning from the detail screen refetches the list.
        loadNew();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both objects are created lazily in fetchIncomes, so they are still null if no request
        // ever started.
        if(mIncomeNetworker!=null) mIncomeNetworker.cancel();
        if(hud!=null) hud.dismiss();
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_income;
    }
    @Override
    protected void handleToobarTitle(Toolbar mToolbar) {
        super.handleToobarTitle(mToolbar);
        mToolbar.setTitle(R.string.title_activity_account_center);
    }

    private void findViews() {
        lv_income = (StickyListHeadersListView) findViewById(R.id.lv_income);
        mRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh_income);
    }

    private void init() {
        rl_emptyBg = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.income_empty,null);
        mHeader = LayoutInflater.from(this).inflate(R.layout.income_header,null);
        iv_header_bg = (ImageView) mHeader.findViewById(R.id.iv_income_header_bg);
        tv_income = (TextView) mHeader.findViewById(R.id.tv_account_center_remain);
        // The header takes list position 0, which is why the click handler below ignores that
        // position.
        lv_income.addHeaderView(mHeader);
        iv_header_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Posted so the decode runs after layout, when getWidth returns the measured width; the
        // bitmap is requested at that width and half of it as height.
        iv_header_bg.post(new Runnable() {
            @Override
            public void run() {
                try {
                    iv_header_bg.setImageBitmap(BitmapUtil.decodeSampledBitmapFromResource(
                            getResources(),
                            R.mipmap.account_center_header_bg,
                            iv_header_bg.getWidth(),
                            iv_header_bg.getWidth() / 2));
                } catch (OutOfMemoryError e) {
                    //TODO:内存不足时的图片选择
                }
            }
        });
        mAdapter = new IncomeAdapter(this,mSectionHeaders,mMonthIncomes,mSingleDetails);
        lv_income.setAdapter(mAdapter);
        lv_income.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view, which has no income record behind it.
                if(position>0) {
                    IncomeDetailActivity.start(IncomeActivity.this, (IncomeCategoryEntity.SingleIncome) parent.getAdapter().getItem(position));
                }
            }
        });
        mRefreshLayout.setLoadMore(true);
        mRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadNew();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadMore();
            }
        });
    }
    private void loadNew() {
        mCurrentPage = 0;
        // All three lists are emptied and redrawn before fetching, so a refresh replaces the rows
        // rather than adding to them.
        mSingleDetails.clear();
        mMonthIncomes.clear();
        mSectionHeaders.clear();
        mAdapter.notifyDataSetChanged();
        fetchIncomes();
    }
    private void loadMore() {
        // Advances before fetching; onReceivedError undoes this if the request fails, so the next
        // load-more asks for the same page again.
        mCurrentPage++;
        fetchIncomes();
    }
    private void fetchIncomes(){
        // One progress dialog is built on the first request and reused for every later one.
        if(hud == null) hud =KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.show();
        if(mIncomeNetworker==null) mIncomeNetworker = new IncomeNetWorker();
        mIncomeNetworker.fetchIncomes(mCurrentPage, new ResponseCallback(IncomeCategoryEntity.class) {
            @Override
            public void onFailure(Request request, IOException e) {
                // Network failures go through the same path as server errors, so the page rollback
                // and the spinner and refresh-layout cleanup live only in onReceivedError.
                onReceivedError(-1, null);
            }

            @Override
            public void onResponse(Object response) {
                hud.dismiss();
                // Both finish calls are made because the callback cannot tell whether a
                // pull-to-refresh or a load-more started the request.
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishRefreshLoadMore();
                IncomeCategoryEntity.CategoryEntity entity = ((IncomeCategoryEntity) response).getData();
                // A response without data still stops the spinner but leaves the lists as they
                // were.
                if(entity!=null){
                    dealWithEntity(entity);
                }
            }

            @Override
            public void onReceivedError(int code,String msg) {
                // Only positive pages are rolled back, so a failed page-0 load keeps mCurrentPage
                // at 0.
                if(mCurrentPage>0) mCurrentPage--;
                hud.dismiss();
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishRefreshLoadMore();
            }
        });
    }

    private void dealWithEntity(IncomeCategoryEntity.CategoryEntity entity) {
        tv_income.setText(MoneyShowUtil.getMoneyStr(entity.getTotalIncome()));

        if(entity.getTotalIncome()<=0) {}

        // one section header and month total per entry, so the sticky list can map every row to its month
        for(IncomeCategoryEntity.MonthIncome oneMonth : entity.getMonthIncomeDetails()){
            for (int i = 0; i < oneMonth.getIncomeDetails().size(); i++) {
                // The label comes from the first detail of the month, its time multiplied by 1000
                // as seconds to milliseconds; a month with three details adds the same label and
                // total three times.
                int month = TimestampUtil.getMonth(oneMonth.getIncomeDetails().get(0).getTime()*1000L);
                mSectionHeaders.add(String.valueOf(month)+"月");
                mMonthIncomes.add("月收入:"+String.valueOf(oneMonth.getMonthIncome() /100)+getResources().getString(R.string.app_money));
            }
            // Appended after the inner loop, which has added exactly one header and one total per
            // detail, so the three lists stay the same length across pages.
            mSingleDetails.addAll(oneMonth.getIncomeDetails());
        }
        mAdapter.notifyDataSetChanged();
    }

}
