/*
 * Personal-center screen that shows the current user's profile, earnings and up to two photos, and
 * sends taps on its rows to the account, feedback, about, settings and profile screens. Profile
 * fields come from the UserManager singleton in onCreate. They are read again whenever a
 * UserProfileChangedEvent arrives over EventBus; the activity registers for these in onCreate and
 * unregisters in onDestroy. Each onResume fetches income again through a lazily created
 * AccountNetWorker and rebuilds the photo list. The balance is shown divided by 100, followed by
 * the app_money string.
 */
package com.cyrelin.business.center;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrelin.business.R;
import com.cyrelin.business.account.AddPhotoActivity;
import com.cyrelin.business.account.UserCenterActivity;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.event.UserProfileChangedEvent;
import com.cyrelin.business.center.adapter.GridAdapter;
import com.cyrelin.business.center.model.IncomeEntity;
import com.cyrelin.business.common.BaseActivity;
import com.cyrelin.business.income.IncomeActivity;
import com.cyrelin.business.network.netcallback.ResponseCallback;
import com.cyrelin.business.network.worker.AccountNetWorker;
import com.cyrelin.business.util.AliyunPictureUtil;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CenterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = "CenterActivity";
    private FrameLayout fl_header;
    private RelativeLayout rl_accountCenter;
    private RelativeLayout rl_aboutus;
    private RelativeLayout rl_feedback;
    private RelativeLayout rl_setting;

    private TextView tv_nick;
    private TextView tv_uid;
    private TextView tv_phoneTime;
    private TextView tv_flowerNum;
    private TextView tv_income;

    private ImageView iv_icon;

    private GridView gv_photos;

    private GridAdapter mGridAdapter;
    /**
     * Created in init and handed to GridAdapter. updatePhotos clears and refills this list before
     * it notifies the adapter.
     */
    private List<String> mPhotos;

    /**
     * Created on the first fetchIncome call and reused on later resumes.
     */
    private AccountNetWorker mNetworker;

    /*
    LifeCycles
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before init attaches the adapter and before updatePersonalInfo
        // writes to them.
        findviews();
        init();

        updatePersonalInfo();

        // Registered after the first profile fill. The matching unregister in onDestroy stops the
        // bus from delivering events to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both calls run on every resume, so coming back from the income or photo screens shows
        // fresh data.
        fetchIncome();

        updatePhotos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /* 按下返回键时候跳转至主页*/
    @Override
    public void onBackPressed() {
        // Back sends the user to the launcher home screen instead of finishing this activity, so
        // it stays in its task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /*
    LayoutResId
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_center;
    }

    /*
    EventBus注册
     */
    @Subscribe
    public void onEvent(UserProfileChangedEvent event) {
        // With the default @Subscribe mode this runs on the thread that posted the event. Since it
        // writes to views, posts need to come from the main thread.
        updatePersonalInfo();
    }

    /*
    find views
     */
    private void findviews() {
        fl_header = (FrameLayout) findViewById(R.id.fl_center_header);
        rl_feedback = (RelativeLayout) findViewById(R.id.rl_center_feedback);
        rl_accountCenter = (RelativeLayout) findViewById(R.id.rl_center_accountCenter);
        rl_aboutus = (RelativeLayout) findViewById(R.id.rl_center_aboutus);
        rl_setting = (RelativeLayout) findViewById(R.id.rl_center_setting);

        tv_nick = (TextView) findViewById(R.id.tv_center_nick);
        iv_icon = (ImageView) findViewById(R.id.iv_center_icon);

        tv_uid = (TextView) findViewById(R.id.tv_center_id);
        tv_phoneTime = (TextView) findViewById(R.id.tv_center_time);
        tv_flowerNum = (TextView) findViewById(R.id.tv_center_flower);
        tv_income = (TextView) findViewById(R.id.tv_center_money);

        gv_photos = (GridView) findViewById(R.id.gv_photo);

        fl_header.setOnClickListener(this);
        rl_accountCenter.setOnClickListener(this);
        rl_feedback.setOnClickListener(this);
        rl_aboutus.setOnClickListener(this);
        rl_setting.setOnClickListener(this);

        gv_photos.setOnItemClickListener(this);
    }

    /*
    initial information ,包括绑定数据，适配器等
     */
    private void init() {
        mPhotos = new ArrayList<String>();

        mGridAdapter = new GridAdapter(this, mPhotos);
        gv_photos.setAdapter(mGridAdapter);
    }

    /* 更新个人信息*/
    private void updatePersonalInfo() {
        // Requires getCurrentUser() to be non-null, that is, a logged-in user.
        tv_nick.setText(UserManager.getInstance().getCurrentUser().getNickname());
        // AliyunPictureUtil.thumbWidth(100) is appended to the avatar URL to request a thumbnail
        // variant. The placeholder is shown while the image loads.
        Picasso.with(CenterActivity.this)
                .load(UserManager.getInstance().getAvatar() + AliyunPictureUtil.thumbWidth(100))
                .placeholder(R.mipmap.avatar_def)
                .into(iv_icon);

        /* 当前登陆用户的ID */
        tv_uid.setText("ID " + String.valueOf(UserManager.getInstance().getUid()));
    }

    /* 收益信息*/
    private void updateIncome(IncomeEntity.Income income) {
        // 通话时长
        tv_phoneTime.setText(String.valueOf(income.getTalkTime()));
        // 礼物数量
        tv_flowerNum.setText(String.valueOf(income.getGiftCount()));
        // 收益信息
        tv_income.setText(String.valueOf(income.getBalance() / 100L)
                + getResources().getString(R.string.app_money));
    }

    /* 用户图片*/
    private void updatePhotos() {
        // size stays 0 when UserManager has no photo list, and that case takes the clear-only
        // branch.
        int size = 0;
        if (UserManager.getInstance().getPhotos() != null) {
            size = UserManager.getInstance().getPhotos().size();
        }
        // 若用户的图片数量不少于2则只显示前两张
        if (size >= 2) {
            // addAll copies the two entries of the subList view into mPhotos. For example, with 5
            // photos the grid shows the first two, and later structural changes to UserManager's
            // list do not reach the grid until the next resume.
            mPhotos.clear();
            mPhotos.addAll(UserManager.getInstance().getPhotos().subList(0, 2));
        }
        // 若图片数量为1则显示图片
        if (size == 1) {
            mPhotos.clear();
            mPhotos.addAll(UserManager.getInstance().getPhotos());
        }
        // 若无图片则清除list
        if (size == 0) {
            mPhotos.clear();
        }
        // Runs on every path, including the empty one, so the grid redraws even after it is
        // cleared.
        mGridAdapter.notifyDataSetChanged();
    }

    /*
    OnClickListener
     */
    @Override
    public void onClick(View v) {
        // Routed by view id. The account-center row opens IncomeActivity, and the header opens
        // UserCenterActivity.
        switch (v.getId()) {
            case R.id.rl_center_accountCenter: {
                IncomeActivity.start(this);
            }
            break;
            case R.id.rl_center_feedback: {
                FeedbackActivity.start(this);
            }
            break;
            case R.id.rl_center_aboutus: {
                AboutusActivity.start(this);
            }
            break;
            case R.id.rl_center_setting: {
                SettingActivity.start(this);
            }
            break;
            case R.id.fl_center_header: {
                UserCenterActivity.start(this);
            }
            break;
            default: {

            }
        }
    }

    /*
    自定义Toolbar
     */
    @Override
    protected void handleToobarTitle(Toolbar toolbar) {
        super.handleToobarTitle(toolbar);

        // Hard-coded title, set after the base handler runs.
        toolbar.setTitle("个人中心");
    }

    /**
     * 获取收益信息
     */
    private void fetchIncome() {
        // Creating it lazily keeps one worker across repeated onResume calls.
        if (null == mNetworker) {
            mNetworker = new AccountNetWorker();
        }

        // The failure and error callbacks change nothing, so the last values shown stay on screen.
        mNetworker.getIncome(new ResponseCallback(IncomeEntity.class) {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Object arg0) {
                // A null data payload skips the update instead of blanking the fields. Otherwise
                // updateIncome writes talk time, gift count and the balance divided by 100.
                IncomeEntity.Income income = ((IncomeEntity) arg0).getData();
                if (null != income) {
                    updateIncome(income);
                }

            }

            @Override
            public void onReceivedError(int errorCode, String description) {
            }
        });
    }

    /**
     * GridView Item Click
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both branches open AddPhotoActivity, so every cell, position 0 included, leads to the
        // same screen.
        if (position == 0) {
            AddPhotoActivity.start(this);
        } else {
            AddPhotoActivity.start(this);
        }
    }
}
