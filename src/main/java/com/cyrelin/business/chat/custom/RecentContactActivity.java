package com.cyrelin.business.chat.custom;

import android.support.v7.widget.Toolbar;

import com.cyrelin.business.R;
import com.cyrelin.business.common.BaseActivity;

/**
 * 消息: the chat tab of MainActivityGroup. Its layout holds the IM kit's conversation list, which
 * shows the recent conversations; a row opens the private chat.
 */
public class RecentContactActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recent_contact;
    }

    @Override
    protected void handleToobarTitle(Toolbar toolbar) {
        super.handleToobarTitle(toolbar);
        toolbar.setTitle("消息");
    }
}
