/*
 * Chat screen for a single conversation. onCreate reads the peer id and a display title from the
 * query parameters of the launching intent's data URI, looks up the toolbar and its right-hand
 * image, and then configures the toolbar. Tapping the right image opens the about page when the
 * peer id is "10000" and the complaint screen for that peer otherwise. The back arrow closes the
 * screen.
 */
package com.cyrelin.business.chat.rongcloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cyrelin.business.R;
import com.cyrelin.business.center.AboutusActivity;
import com.cyrelin.business.chat.complain.ComplainActivity;

import io.rong.imlib.model.Conversation;

/**
 * 融云聊天界面
 */

public class RongCloudChatActivity extends AppCompatActivity {

    private Conversation.ConversationType mConversationType;
    private Toolbar toolbar;
    private String nickNameTitle;
    //聊天的对方ID
    private String mTargetId;
    private ImageView rightImage;


    public static void start(Context context) {
        Intent intent = new Intent(context, RongCloudChatActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rong_cloud_chat);
        Intent intent = getIntent();
        // Must run before findView and initializeToolbar, because the toolbar title and the
        // right-image click handler both read mTargetId and nickNameTitle.
        getIntentData(intent);
        findView();
        initializeToolbar();

    }

    /**
     * 接收跳转参数
     *
     * @param intent
     */
    private void getIntentData(Intent intent) {
        // A data URI ending in ?targetId=123&title=Amy gives mTargetId "123" and nickNameTitle
        // "Amy". A parameter absent from the URI leaves its field null.
        mTargetId = intent.getData().getQueryParameter("targetId");
        nickNameTitle = intent.getData().getQueryParameter("title");
    }

    private void findView() {
        rightImage = (ImageView) findViewById(R.id.toolbar_right_image);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rightImage.setImageResource(R.mipmap.more_normal);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mTargetId is read when the tap happens, not when the listener is created. The id
                // "10000" is matched exactly as a string.
                if (mTargetId.equals("10000")) {
                    AboutusActivity.start(RongCloudChatActivity.this);
                } else {
                    ComplainActivity.start(RongCloudChatActivity.this, mTargetId);
                }
            }
        });
    }

    /**
     * 初始化 toolbar
     */
    private void initializeToolbar() {
        if (toolbar != null) {
            // Falls back to the peer id when the title is null or empty, so a missing title with
            // targetId 123 shows "123".
            toolbar.setTitle(TextUtils.isEmpty(nickNameTitle) ? mTargetId : nickNameTitle);
            // The toolbar must be installed as the support action bar before getSupportActionBar()
            // can return it for the home-as-up settings below.
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            //Set arrow drawable
            toolbar.setNavigationIcon(com.cyrelin.business.R.mipmap.back_normal);
            // The navigation arrow only finishes this activity. It returns to whatever screen
            // started it.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

}
