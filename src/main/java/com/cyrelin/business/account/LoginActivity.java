/*
 * Runs a login screen that checks a mobile number and password, sends them through
 * AccountNetWorker, and routes the user by the returned status, role and state. onCreate sets the
 * keyboard mode, calls MainApplication.initULink and requests a set of runtime permissions through
 * MPermission. Permission results come back through onRequestPermissionsResult to the annotated
 * handlers. onPostCreate refills the mobile field with the number saved by the last login attempt.
 * login shows a progress HUD that each callback dismisses, and the HUD and confirmation dialog
 * live in fields so onDestroy can dismiss any still on screen.
 */
package com.cyrelin.business.account;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyrelin.business.MainApplication;
import com.cyrelin.business.R;
import com.cyrelin.business.account.config.LoginRegisterCtrl;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.model.entity.UserEntity;
import com.cyrelin.business.common.BaseActivity;
import com.cyrelin.business.network.netcallback.ResponseCallback;
import com.cyrelin.business.network.worker.AccountNetWorker;
import com.cyrelin.business.util.DialogUtil;
import com.cyrelin.business.util.PreferencesUtil;
import com.cyrelin.business.util.ToastUtil;
import com.cyrelin.business.util.permission.MPermission;
import com.cyrelin.business.util.permission.annotation.OnMPermissionDenied;
import com.cyrelin.business.util.permission.annotation.OnMPermissionGranted;
import com.cyrelin.business.util.permission.annotation.OnMPermissionNeverAskAgain;
import com.cyrelin.business.view.ClearableEditText;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;

import okhttp3.Request;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.iv_close)
    ImageView close;
    @Nullable
    @BindView(R.id.et_input_mobile)
    ClearableEditText mobile;
    @Nullable
    @BindView(R.id.et_input_password)
    ClearableEditText password;
    @BindView(R.id.tv_third_party_account)
    TextView thirdPartyAccount;
    @BindView(R.id.tv_forget_password)
    TextView forgetPassword;
    @BindView(R.id.btn_login)
    Button login;
    @BindView(R.id.btn_register)
    Button register;

    /**
     * A new HUD is created on each login attempt, and it sits in a field so both the network
     * callbacks and onDestroy can reach it.
     */
    private KProgressHUD hud;
    /**
     * Set only on the role 0 path, where a confirmation dialog replaces direct routing.
     */
    private Dialog dialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @OnClick(R.id.iv_close)
    void close() {
        finish();
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and returns before any
     * request is sent. For example, "1380013800" (10 digits) passes both emptiness checks but
     * fails the 11-digit pattern, so the password length is never checked.
     */
    @OnClick(R.id.btn_login)
    void login() {
        mobile.clearFocus();
        password.clearFocus();
        final String accountStr = mobile.getText().toString();
        String passwordStr = password.getText().toString();
        if (TextUtils.isEmpty(accountStr)) {
            ToastUtil.centerToast(this, "手机号不能为空");
            return;
        } else if (TextUtils.isEmpty(passwordStr)) {
            ToastUtil.centerToast(this, "密码不能为空");
            return;
        } else if (!accountStr.matches("^\\d{11}$")) {
            ToastUtil.centerToast(this, "请输入11位手机号");
            return;
        } else if (passwordStr.length() < 6) {
            ToastUtil.centerToast(this, "请输入至少6个字符的密码");
            return;
        }
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .show();
        // The number is saved before the request, so even a failed login prefills it the next time
        // onPostCreate runs.
        PreferencesUtil.getInstance(this).setUserMobile(accountStr);
        AccountNetWorker netWorker = new AccountNetWorker();
        // The callback is built with UserEntity.class, and onResponse relies on that when it casts
        // result.
        netWorker.login(accountStr, passwordStr, new ResponseCallback(UserEntity.class) {
            @Override
            public void onFailure(Request request, IOException e) {
                hud.dismiss();
                ToastUtil.centerToast(LoginActivity.this, "登录失败，请稍后重试");
            }

            @Override
            public void onReceivedError(int code, String msg) {
                hud.dismiss();
                ToastUtil.centerToast(LoginActivity.this, msg);
            }

            @Override
            public void onResponse(Object result) {
                hud.dismiss();
                final UserEntity response = (UserEntity) result;
                if (response != null) {
                    // Status 1102 saves the user and opens RegisterInfoActivity without finishing,
                    // so Back returns to this screen.
                    if (response.getStatus() == 1102) {

                        UserManager.getInstance().saveCurrentUser(response.getData());
                        Intent intent = new Intent(LoginActivity.this, RegisterInfoActivity.class);
                        startActivity(intent);
                    } else {
                        if (response.getData() != null) {
                            // For role 0 the user is not saved yet. Only the dialog's right button
                            // saves them and moves on, and the left handler is empty.
                            if (response.getData().getRole() == 0) {
                                //非正式用户
                                dialog = DialogUtil.showDialogs(LoginActivity.this, "是否确定加入彩虹甜心？",
                                        "注册登录后，您在彩虹糖中的账号将失效\n建议您先确认彩虹糖中的糖币已全部消费",
                                        "再考虑下", "确定加入", new DialogUtil.OnDialogClickListener() {
                                            @Override
                                            public void onLeftClick() {
                                            }

                                            @Override
                                            public void onRightClick() {
                                                UserManager.getInstance().saveCurrentUser(response.getData());
                                                Intent  intent = new Intent(LoginActivity.this, RegisterInfoActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });

                                // Returning here skips the save-and-route steps below, so a role 0
                                // user is stored only after confirming.
                                return;
                            }

                            UserManager.getInstance().saveCurrentUser(response.getData());
                            // One Intent is reused, and each case sets its target class.
                            Intent intent = new Intent();
                            // States 0, 1 and 3 open RegisterInfoActivity, AuditActivity and
                            // VerifyActivity, and state 2 hands off to
                            // LoginRegisterCtrl.doSuccessRet. Any other value matches no case, so
                            // the user is saved but this screen stays open.
                            switch (response.getData().getState()) {
                                case 0: {
                                    //未认证
                                    intent.setClass(LoginActivity.this, RegisterInfoActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                                break;
                                case 1: {
                                    //审核中
                                    intent.setClass(LoginActivity.this, AuditActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                                break;
                                case 2: {
                                    //审核通过
                                    LoginRegisterCtrl.getInstance().doSuccessRet(LoginActivity.this);
                                    finish();
                                }
                                break;
                                case 3: {
                                    //审核失败
                                    intent.setClass(LoginActivity.this, VerifyActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                                break;
                            }
                        } else {
                            // Reached when the status is not 1102 and data is null.
                            onFailure(null, null);
                        }
                    }
                } else {
                    onFailure(null, null);
                }
            }
        });
    }

    /**
     * Unlike the success paths, this leaves LoginActivity running so Back returns to the login
     * form.
     */
    @OnClick(R.id.btn_register)
    void register() {
        mobile.clearFocus();
        password.clearFocus();
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.tv_forget_password)
    void retrievalPassword() {
        mobile.clearFocus();
        password.clearFocus();
        Intent intent = new Intent(this, RetrievalPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE shrinks the window while the keyboard is shown, and STATE_HIDDEN keeps the
        // keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        MainApplication.initULink();
        // The request is made on every creation, including recreation after a configuration
        // change.
        requestBasicPermission();
    }

    /**
     * The same code tags the request and all three result handlers, so changing it in one place
     * breaks the link.
     */
    private static final int BASIC_PERMISSION_REQUEST_CODE = 110;

    private void requestBasicPermission() {
        MPermission.with(LoginActivity.this).addRequestCode(BASIC_PERMISSION_REQUEST_CODE).permissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        ).request();
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each permission result goes to MPermission along with this activity, which carries the
        // handlers tagged with the request code.
        MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * A granted request triggers nothing further.
     */
    @OnMPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionSuccess() {

    }

    @OnMPermissionDenied(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionFailed() {
        Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
    }

    @OnMPermissionNeverAskAgain(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionNeverAskAgain() {
        Toast.makeText(this, "授权失败：用户设置不再询问", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The local mobile shadows the field, hence this.mobile below.
        String mobile = PreferencesUtil.getInstance(this).getUserMobile();
        if (!TextUtils.isEmpty(mobile)) {
            this.mobile.setText(mobile);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both window-backed objects are dismissed only if still showing, so leaving the screen
        // mid-request or with the dialog open does not leave a window attached to a destroyed
        // activity.
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
