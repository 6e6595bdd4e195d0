/*
 * Lets the user edit a signature, prefilled from the string extra that start() puts in the intent,
 * and shows how many of 60 words remain as they type. save() rejects empty text and text over 60
 * words as counted by TextUtil.getWordCount, writing the reason into showMsg. A passing signature
 * is posted as a TypeInSignatureEvent on the default EventBus and the screen finishes. The limit
 * of 60 appears in both save() and handleTypeIn, so the two must change together.
 */
package com.cyrelin.business.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyrelin.business.R;
import com.cyrelin.business.account.event.TypeInSignatureEvent;
import com.cyrelin.business.common.BaseActivity;
import com.cyrelin.business.util.TextUtil;
import com.cyrelin.business.view.ClearableEditText;

import org.greenrobot.eventbus.EventBus;

public class SignatureActivity extends BaseActivity implements TextWatcher{
    public static String INTENT_SIGNATURE = "INTENT_SIGNATURE";
    @BindView(R.id.et_signature)
    ClearableEditText signature;

    @BindView(R.id.tv_remain_words)
    TextView remainWords;

    @BindView(R.id.tv_show_message)
    TextView showMsg;

    public static void start(Context context, String sign) {
       Intent intent = new Intent(context, SignatureActivity.class);
        intent.putExtra(INTENT_SIGNATURE, sign);
        context.startActivity(intent);
    }

    @OnClick(R.id.toolbar_right_text)
    void save() {
        String signatureStr = signature.getText().toString();
        if(TextUtils.isEmpty(signatureStr)) {
            showMsg.setText("请输入个性签名!");
            return;
        }
        // Exactly 60 words passes; the counter then shows 0.
        if(TextUtil.getWordCount(signatureStr) > 60) {
            showMsg.setText("签名太长啦!");
            return;
        }
        EventBus.getDefault().post(new TypeInSignatureEvent(signatureStr));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String signatureStr = getIntent().getStringExtra(INTENT_SIGNATURE);
        // A null or empty extra leaves the field blank.
        if(!TextUtils.isEmpty(signatureStr)) {
            signature.setText(signatureStr);
            // Puts the cursor after the prefilled text.
            signature.setSelection(signatureStr.length());
        }

        // The listener is added after the prefill, so setText above never reaches
        // afterTextChanged; onResume fills the counter instead.
        signature.addTextChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers the prefilled text, which the text listener never saw.
        handleTypeIn(signature.getText().toString());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_signature;
    }

    @Override
    protected void handleToolbarRightText(TextView toolbarRightText) {
        super.handleToolbarRightText(toolbarRightText);
        toolbarRightText.setText("保存");
    }

    @Override
    protected void handleToobarTitle(Toolbar toolbar) {
        super.handleToobarTitle(toolbar);
        toolbar.setTitle("个性签名");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any earlier error from save() is cleared as soon as the text changes.
        showMsg.setText("");
        handleTypeIn(s.toString());

    }

    /**
     * Example: 45 words shows 15, and 70 words shows -10, since nothing clamps the result.
     */
    private void handleTypeIn(String typeIn) {
        int length = TextUtil.getWordCount(typeIn);
        remainWords.setText(String.valueOf(60 - length));
    }
}
