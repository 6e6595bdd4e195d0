/*
 * Lets the user edit a nickname, prefilled from the string extra that start() puts in the intent.
 * save() rejects a name that is empty, shorter than two characters or over 30 words as counted by
 * TextUtil.getWordCount, writing the reason into showMsg. A passing name is posted as a
 * TypeInNicknameEvent on the default EventBus and the screen finishes.
 */
package com.cyrelin.business.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyrelin.business.R;
import com.cyrelin.business.account.event.TypeInNicknameEvent;
import com.cyrelin.business.common.BaseActivity;
import com.cyrelin.business.util.TextUtil;
import com.cyrelin.business.view.ClearableEditText;

import org.greenrobot.eventbus.EventBus;

public class TypeInNicknameActivity extends BaseActivity {
    public static final String INTENT_NICKNAME = "INTENT_NICKNAME";

    @BindView(R.id.et_type_in_nickname)
    ClearableEditText nickname;

    @BindView(R.id.tv_show_message)
    TextView showMsg;


    public static final void start(Context context, String nickname) {
        Intent intent = new Intent(context, TypeInNicknameActivity.class);
        intent.putExtra(INTENT_NICKNAME, nickname);
        context.startActivity(intent);
    }

    @OnClick(R.id.toolbar_right_text)
    void save() {
        String nicknameStr = nickname.getText().toString();
        if(TextUtils.isEmpty(nicknameStr)) {
            showMsg.setText("请输入昵称!");
            return;
        }
        // This minimum counts characters with length(), while the maximum below counts words, so
        // the two limits use different units; a one-character name stops here before any word
        // count.
        if(nicknameStr.length() < 2) {
            showMsg.setText("昵称过短!");
            return;
        }
        if(TextUtil.getWordCount(nicknameStr) > 30) {
            showMsg.setText("昵称过长!");
            return;
        }
        // Only reached once all three checks pass, so listeners never get an empty or out-of-range
        // name.
        EventBus.getDefault().post(new TypeInNicknameEvent(nicknameStr));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String nick = getIntent().getStringExtra(INTENT_NICKNAME);
        // A null or empty extra leaves the field blank.
        if(!TextUtils.isEmpty(nick)) {
            nickname.setText(nick);
            // Puts the cursor after the prefilled name.
            nickname.setSelection(nick.length());
        }
    }

    @Override
    protected void handleToobarTitle(Toolbar toolbar) {
        super.handleToobarTitle(toolbar);
        toolbar.setTitle("昵称");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_type_in_nickname;
    }

    @Override
    protected void handleToolbarRightText(TextView toolbarRightText) {
        super.handleToolbarRightText(toolbarRightText);
        toolbarRightText.setText("保存");
    }
}
