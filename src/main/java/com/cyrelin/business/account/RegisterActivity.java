/*
 * Runs the phone-number registration form: the user enters a mobile number, requests an SMS code,
 * types the code and a password, then submits. Every text change and each onResume call
 * checkInput, which enables the register and SMS buttons from the current input and the
 * mbCanGetSms flag. On success, getSms starts a 60-second countdown that controls the SMS button
 * until it ends. register sends the form, stores the returned user and moves on to
 * RegisterInfoActivity. onDestroy cancels any countdown still running.
 */
package com.cyrelin.business.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyrelin.business.R;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.model.entity.RegisterEntity;
import com.cyrelin.business.chat.model.BaseModel;
import com.cyrelin.business.common.BaseActivity;
import com.cyrelin.business.network.netcallback.ResponseCallback;
import com.cyrelin.business.network.worker.AccountNetWorker;
import com.cyrelin.business.util.ToastUtil;
import com.cyrelin.business.view.ClearableEditText;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;

import okhttp3.Request;

public class RegisterActivity extends BaseActivity implements TextWatcher {

    @BindView(R.id.et_input_mobile)
    ClearableEditText mEditMobile;

    @BindView(R.id.btn_get_sms)
    Button mBtnGetSms;

    @BindView(R.id.et_input_sms)
    ClearableEditText mEditSms;

    @BindView(R.id.et_input_password)
    ClearableEditText mEditPassword;

    @BindView(R.id.tv_show_message)
    TextView showMessage;

    @BindView(R.id.btn_register)
    Button register;

    @BindView(R.id.tv_user_protocol)
    TextView userProtocol;

    /**
     * Set only after a successful code request, and kept so onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;
    /**
     * False from the moment a code request is sent until it fails or the countdown finishes.
     * checkInput reads it, so typing during the countdown cannot re-enable the SMS button.
     */
    private boolean mbCanGetSms = true;

    @OnClick(R.id.btn_register)
    void register() {
        final String strMobile = mEditMobile.getText().toString();
        final String strSms = mEditSms.getText().toString();
        final String strPassword = mEditPassword.getText().toString();
        // The spinner stays up until one of the three callbacks dismisses it, and each of them
        // calls dismiss first.
        final KProgressHUD hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .show();
        final AccountNetWorker networker = new AccountNetWorker();
        networker.register(strMobile, strSms, strPassword, new ResponseCallback(RegisterEntity.class) {
            @Override
            public void onFailure(Request request, IOException e) {
                hud.dismiss();
                ToastUtil.centerToast(RegisterActivity.this, "注册失败，请稍后重试");
            }

            @Override
            public void onResponse(Object response) {
                hud.dismiss();
                RegisterEntity retInfo = (RegisterEntity) response;
                // When data is present, the stored users are cleared before the new one is saved
                // as current. The move to RegisterInfoActivity happens either way, and finish
                // removes this screen so Back does not return to the form.
                if (retInfo.getData() != null) {
                    UserManager.getInstance().clearUsers();
                    UserManager.getInstance().saveCurrentUser(retInfo.getData());
                }
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, RegisterInfoActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onReceivedError(int errorCode, String description) {
                hud.dismiss();
                ToastUtil.centerToast(RegisterActivity.this, description);
            }
        });
    }

    @OnClick(R.id.btn_get_sms)
    void getSms() {
        String mobileStr = mEditMobile.getText().toString();
        if (TextUtils.isEmpty(mobileStr)) {
            showMessage.setText("手机号不能为空");
        } else if (mobileStr.matches("^\\d{11}$")) {
            if (mbCanGetSms == true) {
                // The flag is lowered before the request is sent, so a second tap while the
                // request is in flight is ignored.
                mbCanGetSms = false;
                AccountNetWorker networker = new AccountNetWorker();
                networker.getRegSmsCode(mobileStr, new ResponseCallback(BaseModel.class) {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        Log.e("onFailure", "" + e);
                        // A reply after onDestroy finds the views unbound and changes nothing.
                        if (mBtnGetSms == null) {
                            return;
                        }
                        mbCanGetSms = true;
                        mBtnGetSms.setEnabled(true);
                        ToastUtil.centerToast(RegisterActivity.this, "获取短信验证码失败，请稍后重试");
                    }

                    @Override
                    public void onResponse(Object response) {
                        if (mBtnGetSms == null) {
                            return;
                        }
                        mbCanGetSms = false;
                        mBtnGetSms.setEnabled(false);
                        // Counts down 60000 ms in 1000 ms steps, and each tick shows the whole
                        // seconds left through getSmsFormat; 59000 ms left gives 59. onFinish
                        // restores the label, enables the button and raises the flag again.
                        countDownTimer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                String strText = String.format(getString(R.string.getSmsFormat), millisUntilFinished / 1000);
                                mBtnGetSms.setText(strText);
                            }

                            @Override
                            public void onFinish() {
                                mBtnGetSms.setText(R.string.getverification);
                                mBtnGetSms.setEnabled(true);
                                mbCanGetSms = true;
                            }
                        }.start();
                    }

                    @Override
                    public void onReceivedError(int errorCode, String description) {
                        if (mBtnGetSms == null) {
                            return;
                        }
                        mbCanGetSms = true;
                        mBtnGetSms.setEnabled(true);
                        ToastUtil.centerToast(RegisterActivity.this, description);
                    }
                });
            }
        } else {
            showMessage.setText("手机号格式有误");
        }
    }

    @OnClick(R.id.tv_user_protocol)
    void showProtocol() {
        // Shows the agreement page in a WebView inside a dialog. The progress bar is visible while
        // a page loads and hidden when it finishes.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_protocol_layout, null);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        WebView webView = (WebView) view.findViewById(R.id.wv_protocol);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        webView.loadUrl("http://www.vendor.example/agreement.html");
        builder.setView(view);
        // builder.show() returns the dialog that the confirm button closes. The listener is
        // attached after show because it needs that dialog reference.
        final AlertDialog alertDialog = builder.show();
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All three fields share this activity as their watcher, so any edit reruns checkInput.
        mEditMobile.addTextChangedListener(this);
        mEditSms.addTextChangedListener(this);
        mEditPassword.addTextChangedListener(this);
    }

    @Override
    protected void onResume() {
        // Sets both buttons' enabled state before any typing; on an empty form, for example, both
        // start disabled.
        checkInput();
        super.onResume();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register;
    }

    @Override
    protected void handleToobarTitle(Toolbar toolbar) {
        super.handleToobarTitle(toolbar);
        toolbar.setTitle("注册");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        checkInput();
    }

    protected void checkInput() {
        String strPhone = mEditMobile.getText().toString();
        String strSms = mEditSms.getText().toString();
        String strPassword = mEditPassword.getText().toString();

        // Register needs an 11-character phone number and a non-empty code and password. The SMS
        // button needs the 11 characters and mbCanGetSms. Only length is checked here; the digit
        // format is checked in getSms.
        if (strPhone.length() == 11 && strSms.length() > 0 && strPassword.length() > 0) {
            register.setEnabled(true);
        } else {
            register.setEnabled(false);
        }

        if (strPhone.length() == 11 && mbCanGetSms) {
            mBtnGetSms.setEnabled(true);
        } else {
            mBtnGetSms.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops later ticks from writing to mBtnGetSms, a field the binder's unbind
        // sets to null.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
