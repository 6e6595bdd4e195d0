/*
 * Feedback screen where the user types text and taps submit. Submitting checks that the input is
 * not empty, shows a spinner, and sends the text through a new SettingNetWorker. onCreate binds
 * the EditText and button, then init registers this activity as the button's click listener. Each
 * network callback dismisses the spinner, and only a successful response shows a confirmation
 * toast and leaves the screen through onBackPressed.
 */
package com.cyrelin.business.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrelin.business.R;
import com.cyrelin.business.common.BaseActivity;
import com.cyrelin.business.network.netcallback.ResponseCallback;
import com.cyrelin.business.network.worker.SettingNetWorker;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;

import okhttp3.Request;

/**
 * Description:     反馈界面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 反馈内容输入框
     */
    private EditText et_content;

    /**
     * 反馈提交按钮
     */
    private Button btn_feedback;

    /**
     * 反馈网络请求
     */
    private SettingNetWorker mworker;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* find views*/
        findViews();

        /* 数据初始化*/
        init();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void handleToobarTitle(Toolbar toolbar) {
        super.handleToobarTitle(toolbar);

        toolbar.setTitle(R.string.title_activity_feedback);
    }

    /**
     * 按钮点击事件，当按下反馈提交按钮之后调用提交（submit）函数对反馈信息上传
     *
     * @param v View按钮
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the submit button is given this listener, so this is the one case reached.
            case R.id.btn_feedback_submit: {
                submit();
            }
            break;
            default:
                break;
        }
    }

    /*
    find views
     */
    private void findViews() {
        // Must run before init, which attaches the listener to btn_feedback.
        btn_feedback = (Button) findViewById(R.id.btn_feedback_submit);
        et_content = (EditText) findViewById(R.id.et_feedback);
    }

    /**
     * 数据初始化
     */
    private void init() {
        /* 反馈提交按钮监听器*/
        btn_feedback.setOnClickListener(this);
    }

    /**
     * 提交该用户的反馈文字到服务后台
     */
    private void submit() {
        // 当反馈内容为空时出提示语
        if (et_content.getText().length() <= 0) {
            // Empty input of length 0 stops here with a toast, and no request is sent.
            Toast.makeText(FeedbackActivity.this, "请输入内容",
                    Toast.LENGTH_SHORT).show();
        } else {
            // 等待动画
            final KProgressHUD hud = KProgressHUD.create(FeedbackActivity.this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .show();

            if (et_content.getText().length() > 0) {
                SettingNetWorker netWorker = new SettingNetWorker();
                // The text is sent exactly as typed, so a message made only of spaces passes the
                // length check. The second argument is passed as null.
                netWorker.feedback(et_content.getText().toString(), null,
                        new ResponseCallback(String.class) {
                            // hud is final so each anonymous callback can dismiss the same spinner
                            // instance.
                            @Override
                            public void onFailure(Request request,
                                                  IOException e) {
                                // On a transport failure the spinner is hidden and a failure toast
                                // shown, and the typed text stays for a retry.
                                hud.dismiss();
                                Toast.makeText(FeedbackActivity.this, "反馈失败",
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Object arg0) {
                                // The spinner is dismissed first, and only then is the
                                // confirmation shown and the screen closed.
                                hud.dismiss();

                                Toast.makeText(FeedbackActivity.this, "示例团队已经收到了您的反馈",
                                        Toast.LENGTH_SHORT).show();

                                onBackPressed();
                            }

                            @Override
                            public void onReceivedError(int errorCode,
                                                        String description) {
                                // A server-reported error only hides the spinner. No message
                                // appears, and the text stays in the box for another attempt.
                                hud.dismiss();
                            }
                        });
            }
        }
    }


}
