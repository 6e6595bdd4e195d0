/*
 * Screen that shows the app's version. BaseActivity's toolbar hook is overridden to set the title,
 * and onCreate binds the single TextView and then fills it with the version name.
 */
package com.cyrelin.business.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.cyrelin.business.R;
import com.cyrelin.business.common.BaseActivity;
import com.cyrelin.business.network.netutil.DeviceUtil;

/**
 * Description:     关于我们界面
 */
public class AboutusActivity extends BaseActivity {
    private TextView tv_version;

    /**
     * Static launcher that CenterActivity uses; it builds an explicit intent for this screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AboutusActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findviews has to follow super.onCreate, because this class never sets a content view
        // itself and binding needs one in place.
        super.onCreate(savedInstanceState);

        /* find views*/
        findviews();

        /* update */
        updateViews();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_aboutus;
    }

    @Override
    protected void handleToobarTitle(Toolbar toolbar) {
        super.handleToobarTitle(toolbar);
        // The title is set after the base handler runs, so it replaces whatever the base applied.
        toolbar.setTitle(R.string.title_activity_aboutus);
    }

    /*
    find views
     */
    private void findviews() {
        tv_version = (TextView) findViewById(R.id.tv_version);
    }

    /*
    显示版本信息
     */
    private void updateViews() {
        // Shows whatever DeviceUtil.getVersionName returns, followed by the version label.
        tv_version.setText(DeviceUtil.getVersionName() + " 版本");
    }
}
