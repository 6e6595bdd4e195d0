/*
 * Shows a screen reached through start() that offers two exits. The toolbar's right text logs out
 * of every session, clears stored users and opens LoginActivity as a fresh task. The confirm
 * button opens RegisterInfoActivity. Both exits finish this activity.
 */
package com.cyrelin.business.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.OnClick;

import com.cyrelin.business.R;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.common.BaseActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.pelvaren.sdk.api.ULSService;

import io.rong.imkit.RongIM;

public class VerifyActivity extends BaseActivity {


    public static final void start(Context context) {
        Intent intent = new Intent(context, VerifyActivity.class);
        context.startActivity(intent);
    }

    @OnClick(R.id.toolbar_right_text)
    void switchAccount() {
        // Logs out of the NIM, IM and voice sessions before clearing stored users. The new-task plus clear-task
        // flags drop the whole back stack, so back cannot reach the old account's screens.
        NIMClient.getService(AuthService.class).logout();
        RongIM.getInstance().logout();
        ULSService.unInit();
        UserManager.getInstance().clearUsers();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.btn_confirm)
    void modifyData() {
        // Finishing right after the start means back from RegisterInfoActivity skips this screen.
        RegisterInfoActivity.start(this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adds nothing beyond BaseActivity's own setup.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_verify;
    }

    @Override
    protected void handleToobarTitle(Toolbar toolbar) {
        super.handleToobarTitle(toolbar);
        toolbar.setTitle("进入审核通道");
    }

    @Override
    protected void handleToolbarRightText(TextView toolbarRightText) {
        super.handleToolbarRightText(toolbarRightText);
        // This label sits on the same toolbar view that the binder ties to switchAccount().
        toolbarRightText.setText("切换账号");
    }

}
