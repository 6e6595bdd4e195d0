/*
 * Full-screen tip showing an image and a message: start packs a drawable resource id and text into
 * the intent, and onCreate sets the layout, reads both extras, finds the views and fills them, in
 * that order.
 */
package com.cyrelin.business.chat.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelin.business.R;

public class TipActivity extends Activity {

    public static final String TIP_PIC_KEY = "pic";
    public static final String TIP_STRING_KEY = "tip";

    private ImageView iv_tip_pic;
    private TextView tv_tip_string;

    private int mResId;
    private String mTip;

    public static void start(Context context, int resId, String tip) {
        Intent intent = new Intent();
        intent.setClass(context, TipActivity.class);
        intent.putExtra(TIP_PIC_KEY, resId);
        intent.putExtra(TIP_STRING_KEY, tip);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede findViews, which looks the views up in this layout.
        setContentView(R.layout.activity_tip);

        parseOnIntent();
        findViews();
        updateViews();
    }

    private void parseOnIntent() {
        // A missing image extra falls back to R.mipmap.unhappy; a missing text extra leaves mTip
        // null, which the TextView shows as empty.
        mResId = getIntent().getIntExtra(TIP_PIC_KEY, R.mipmap.unhappy);
        mTip = getIntent().getStringExtra(TIP_STRING_KEY);
    }

    private void findViews() {
        iv_tip_pic = (ImageView) findViewById(R.id.iv_tip_pic);
        tv_tip_string = (TextView) findViewById(R.id.tv_tip_tip);
    }

    private void updateViews() {
        iv_tip_pic.setImageResource(mResId);
        tv_tip_string.setText(mTip);
    }

}
