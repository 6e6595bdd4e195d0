package com.cyrelin.business.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cyrelin.business.R;
import com.cyrelin.business.account.LoginActivity;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.common.BaseActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.pelvaren.sdk.api.ULSService;

import io.rong.imkit.RongIM;

/**
 * Settings: opens the privacy page and switches account.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.rl_setting_privacy).setOnClickListener(this);
        findViewById(R.id.btn_setting_switch_account).setOnClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void handleToobarTitle(Toolbar toolbar) {
        super.handleToobarTitle(toolbar);
        toolbar.setTitle(R.string.setting_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_setting_privacy:
                PrivacyActivity.start(this);
                break;
            case R.id.btn_setting_switch_account:
                switchAccount();
                break;
        }
    }

    /**
     * As AuditActivity: sign out, clear the stored users, and open login in a fresh task.
     */
    private void switchAccount() {
        NIMClient.getService(AuthService.class).logout();
        RongIM.getInstance().logout();
        ULSService.unInit();
        UserManager.getInstance().clearUsers();

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
