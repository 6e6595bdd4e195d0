/*
 * Shows one income record passed in from the income list: the payer's avatar, name and ID, the
 * order number, and either the call duration and time span or the flower count and time. start
 * stores the record in the intent under INCOME_KEY. onCreate must read it back in onParseIntent
 * before findviews and updateViews, both of which use mIncome. Tapping the arrow row opens a chat
 * with the payer.
 */
package com.cyrelin.business.income;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelin.business.R;
import com.cyrelin.business.common.BaseActivity;
import com.cyrelin.business.income.model.IncomeCategoryEntity;
import com.cyrelin.business.util.AliyunPictureUtil;
import com.cyrelin.business.util.ChatUtil;
import com.cyrelin.business.util.MoneyShowUtil;
import com.cyrelin.business.util.TalkTimeShowUtil;
import com.cyrelin.business.util.TimestampUtil;
import com.squareup.picasso.Picasso;

import java.sql.Timestamp;

public class IncomeDetailActivity extends BaseActivity {

    /**
     * Shared by start and onParseIntent; the two must use the same key or mIncome ends up null.
     */
    public static final String INCOME_KEY = "income";
    private IncomeCategoryEntity.SingleIncome mIncome;
    private ImageView iv_icon;
    private TextView tv_income;
    private TextView tv_nick;
    private TextView tv_uid;
    private TextView tv_orderno;
    private TextView tv_orderItem;
    private TextView tv_time;
    private LinearLayout ll_arrow;

    public static void start(Context context, IncomeCategoryEntity.SingleIncome income) {
        Intent i = new Intent();
        i.setClass(context, IncomeDetailActivity.class);
        i.putExtra(INCOME_KEY,income);
        context.startActivity(i);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onParseIntent();
        findviews();
        updateViews();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_income_detail;
    }
    private void onParseIntent() {
        mIncome = (IncomeCategoryEntity.SingleIncome) getIntent().getSerializableExtra(INCOME_KEY);
    }
    @Override
    protected void handleToobarTitle(Toolbar mToolbar) {
        super.handleToobarTitle(mToolbar);
        mToolbar.setTitle(R.string.title_activity_income_detail);
    }
    private void findviews() {
        iv_icon = (ImageView) findViewById(R.id.iv_billDetail_icon);
        tv_income= (TextView) findViewById(R.id.tv_income_amount);
        tv_nick = (TextView) findViewById(R.id.tv_incomedetail_nickname);
        tv_uid = (TextView) findViewById(R.id.tv_incomedetail_uid);
        tv_orderno = (TextView) findViewById(R.id.tv_charge_orderno);
        tv_orderItem = (TextView) findViewById(R.id.tv_charge_type);
        tv_time = (TextView) findViewById(R.id.tv_charge_time);
        ll_arrow = (LinearLayout) findViewById(R.id.ll_billDetail_arrow);
        ll_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mIncome at click time, so it relies on onParseIntent having run earlier in
                // onCreate.
                ChatUtil.start(IncomeDetailActivity.this, String.valueOf(mIncome.getUid()),mIncome.getNickname(),mIncome.getAvatar());
            }
        });
    }
    private void updateViews() {
        tv_income.setText("+"+MoneyShowUtil.getMoneyStr(mIncome.getConsume()));
        // A thumbnail width suffix is appended to the avatar URL, and the default avatar shows
        // while the image loads.
        Picasso.with(IncomeDetailActivity.this).load(mIncome.getAvatar()+ AliyunPictureUtil.thumbWidth(100)).placeholder(R.mipmap.avatar_def).into(iv_icon);
        tv_nick.setText(mIncome.getNickname());
        tv_uid.setText("ID "+String.valueOf(mIncome.getUid()));
        tv_orderno.setText(mIncome.getOrderNo());
        // 通话收益
        if(mIncome.getConsumeType()==2) {
            // Type 2 is a call, shown as its duration plus the start-to-end clock times.
            tv_orderItem.setText("通话时长 " + TalkTimeShowUtil.getTalkTimeStr(mIncome.getDuration()));
            tv_time.setText(getTalkTimeString(mIncome.getStartTime(),mIncome.getEndTime()));
        }
        // Type 3 is a flower gift; any other type leaves both text views as the layout set them.
        if(mIncome.getConsumeType()==3){
            tv_orderItem.setText("送花 x"+String.valueOf(mIncome.getFlowers()));
            tv_time.setText(getFlowerTimeString(mIncome.getTime()));
        }


    }
    private String getFlowerTimeString(long time) {
        String timeString = "";
        // The stored time is in seconds and is multiplied by 1000 for Timestamp and TimestampUtil;
        // the result is TimestampUtil's style-3 date, a space, then hour and zero-padded minute.
        Timestamp ts = new Timestamp(time*1000);
        timeString += TimestampUtil.getTimestampString(ts,3);
        timeString +=" "+TimestampUtil.getHour(time*1000) +":" +getMinStr(time*1000);
        return timeString;
    }
    private String getMinStr(long time){
        int minute = TimestampUtil.getMinute(time);
        String minStr = "";
        // Pads single-digit minutes: 5 gives "05", 42 gives "42"; this class does no padding on
        // the hour.
        if (minute<10) {
            minStr += "0" + Integer.toString(minute);
        } else {
            minStr = Integer.toString(minute);
        }
        return minStr;
    }
    private String getTalkTimeString(long stime, long endTime) {
        String talkTimeString = "";
        Timestamp ts = new Timestamp(stime*1000);
        talkTimeString += TimestampUtil.getTimestampString(ts,3);
        // Only one date is printed, taken from the start time; the end contributes hour and minute
        // alone, giving the date followed by something like 9:05~9:30.
        talkTimeString +=" "+TimestampUtil.getHour(stime*1000) +":" +getMinStr(stime*1000)
                        +"~"+TimestampUtil.getHour(endTime*1000)+":"+getMinStr(endTime*1000) ;
        return talkTimeString;
    }
}
