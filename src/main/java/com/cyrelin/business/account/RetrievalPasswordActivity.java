/*
 * Resets a password in two steps: the user requests an SMS code for a phone number, then submits
 * the number, the code and a new password. checkInput runs on resume and after every edit, and it
 * enables the reset button and the SMS button. mbCanGetSms stays false while an SMS request is in
 * flight or its 60-second countdown is running, so editing the fields cannot re-enable the SMS
 * button early. A successful reset replaces the stored users with the returned one, then opens
 * LoginActivity and finishes this screen.
 */
package com.cyrelin.business.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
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

public class RetrievalPasswordActivity extends BaseActivity implements TextWatcher {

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

    @BindView(R.id.btn_retrieval_password)
    Button retrievalPassword;

    private CountDownTimer countDownTimer;

    /**
     * Cleared by getSms before its request is sent. It is set back to true on failure or error, or
     * by the countdown's onFinish.
     */
    private boolean mbCanGetSms = true;

    @OnClick(R.id.btn_retrieval_password)
    void retrieval() {
        // No validation is done here; retrieval relies on checkInput having enabled the button
        // only for valid lengths.
        final String strMobile = mEditMobile.getText().toString();
        final String strSms = mEditSms.getText().toString();
        final String strPassword = mEditPassword.getText().toString();

        // A local variable, because only the three callbacks dismiss it.
        final KProgressHUD hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).show();
        AccountNetWorker networker = new AccountNetWorker();
        networker.retrievalPassword(strMobile, strSms, strPassword, new ResponseCallback(RegisterEntity.class) {
            @Override
            public void onFailure(Request request, IOException e) {
                hud.dismiss();
                ToastUtil.centerToast(RetrievalPasswordActivity.this, "重置密码失败，请稍后重试");
            }

            @Override
            public void onResponse(Object response) {
                hud.dismiss();
                RegisterEntity retInfo = (RegisterEntity) response;
                // Only a reply that carries data replaces the stored users. LoginActivity opens
                // either way.
                if (retInfo.getData() != null) {
                    UserManager.getInstance().clearUsers();
                    UserManager.getInstance().saveCurrentUser(retInfo.getData());
                }

                Intent intent = new Intent();
                intent.setClass(RetrievalPasswordActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onReceivedError(int errorCode, String description) {
                hud.dismiss();
                ToastUtil.centerToast(RetrievalPasswordActivity.this, description);
            }
        });
    }

    @OnClick(R.id.btn_get_sms)
    void getSms() {
        String mobileStr = mEditMobile.getText().toString();
        // Checks run in order: empty, then exactly 11 digits, then the send flag. For example,
        // "1380013800" has 10 digits and shows the format message. When mbCanGetSms is false, the
        // tap does nothing.
        if (TextUtils.isEmpty(mobileStr)) {
            showMessage.setText("手机号不能为空");
        } else if (!mobileStr.matches("^\\d{11}$")) {
            showMessage.setText("手机号格式有误");
        } else if (mbCanGetSms) {

            // Cleared before the request, so another tap while it is pending sends nothing.
            mbCanGetSms = false;
            AccountNetWorker networker = new AccountNetWorker();
            networker.resetpwdSmsCode(mobileStr, new ResponseCallback(BaseModel.class) {
                @Override
                public void onFailure(Request request, IOException e) {
                    // A reply after onDestroy finds the views unbound and changes nothing.
                    if (mBtnGetSms == null) {
                        return;
                    }
                    mbCanGetSms = true;
                    mBtnGetSms.setEnabled(true);
                    ToastUtil.centerToast(RetrievalPasswordActivity.this, "获取短信验证码失败，请稍后重试");
                }

                @Override
                public void onResponse(Object response) {
                    // Same guard as in onFailure, for a reply that arrives after the views are
                    // unbound.
                    if (mBtnGetSms == null) {
                        return;
                    }
                    mbCanGetSms = false;
                    mBtnGetSms.setEnabled(false);
                    // The countdown runs for 60,000 ms with a tick each second. Integer division
                    // shows whole seconds, so 45,300 ms remaining gives 45.
                    countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            String strText = String.format(getString(R.string.getSmsFormat), millisUntilFinished / 1000);
                            mBtnGetSms.setText(strText);
                        }

                        @Override
                        public void onFinish() {
                            // Restores the label and re-enables the button directly, without
                            // consulting checkInput, until the next edit.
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
                    // An error reply frees the button immediately with no countdown, so the user
                    // can retry at once.
                    mbCanGetSms = true;
                    mBtnGetSms.setEnabled(true);
                    ToastUtil.centerToast(RetrievalPasswordActivity.this, description);
                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All three inputs rerun checkInput after each change.
        mEditMobile.addTextChangedListener(this);
        mEditSms.addTextChangedListener(this);
        mEditPassword.addTextChangedListener(this);
    }

    @Override
    protected void onResume() {
        // Also called on resume, so the buttons match the text restored into the inputs.
        checkInput();

        super.onResume();
    }

    @Override
    protected void handleToobarTitle(Toolbar toolbar) {
        super.handleToobarTitle(toolbar);

        toolbar.setTitle("找回密码");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_retrieval_password;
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

        // Only lengths are checked here; the digit check happens in getSms. For example, an
        // 11-character phone, code "1234" and an empty password leave the reset button disabled.
        if (strPhone.length() == 11 && strSms.length() > 0 && strPassword.length() > 0) {
            retrievalPassword.setEnabled(true);
        } else {
            retrievalPassword.setEnabled(false);
        }

        // Even with a valid phone, the SMS button stays off while mbCanGetSms is false.
        if (strPhone.length() == 11 && mbCanGetSms) {
            mBtnGetSms.setEnabled(true);
        } else {
            mBtnGetSms.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onTick and onFinish from touching the button after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
