/*
 * A screen with two actions, both wired by the view binder. The confirm button opens
 * PreviewActivity. The toolbar's right text, labelled 切换账号, signs the user out and returns to
 * login. start launches it with no extras, and the layout and title come from BaseActivity's
 * hooks.
 */
package com.cyrelin.business.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyrelin.business.R;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.common.BaseActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.pelvaren.sdk.api.ULSService;

import io.rong.imkit.RongIM;

public class AuditActivity extends BaseActivity {
    
    public static final void start(Context context) {
        Intent intent = new Intent(context, AuditActivity.class);
        context.startActivity(intent);
    }

    @BindView(R.id.btn_confirm)
    Button confirm;

    /**
     * The view binder calls this method directly, so it must not become private.
     */
    @OnClick(R.id.btn_confirm)
    void previewData() {
        PreviewActivity.start(this);
    }

    /**
     * Signs out of the NIM, IM and voice sessions and clears stored users before login opens. NEW_TASK with
     * CLEAR_TASK empties the task, so Back cannot return to this account's screens.
     */
    @OnClick(R.id.toolbar_right_text)
    void switchAccount() {
        NIMClient.getService(AuthService.class).logout();
        RongIM.getInstance().logout();
        ULSService.unInit();
        // Stored users are cleared only after every session logout call has run.
        UserManager.getInstance().clearUsers();

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_audit;
    }

    @Override
    protected void handleToobarTitle(Toolbar toolbar) {
        super.handleToobarTitle(toolbar);
        toolbar.setTitle("进入审核通道");
    }

    @Override
    protected void handleToolbarRightText(TextView toolbarRightText) {
        // Only the label is set here; the click is attached by the view binder through the
        // @OnClick on switchAccount.
        super.handleToolbarRightText(toolbarRightText);
        toolbarRightText.setText("切换账号");
    }
}
