/*
 * Shows each name from the INTENT_TOPICS list as a tappable CheckedTextView in a
 * SelfAdaptionViewGroup, pre-checking names also found in INTENT_CURRENT_TOPICS. checkedTopics is
 * the shared state: initTopics seeds it, taps change it through addTopic and removeTopic, and
 * saveTopics reads it. Saving needs at least one and at most six picks; a valid set is posted as a
 * PickTopicEvent on the default EventBus and the screen finishes. start() packs both lists into
 * the intent.
 */
package com.cyrelin.business.account;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyrelin.business.R;
import com.cyrelin.business.account.event.PickTopicEvent;
import com.cyrelin.business.common.BaseActivity;
import com.cyrelin.business.util.ToastUtil;
import com.cyrelin.business.view.SelfAdaptionViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TopicsActivity extends BaseActivity {
    public static final String INTENT_TOPICS = "INTENT_TOPICS";
    public static final String INTENT_CURRENT_TOPICS = "INTENT_CURRENT_TOPICS";

    @BindView(R.id.tv_sub_title)
    TextView subTitle;

    @BindView(R.id.self_adapter_view_group)
    SelfAdaptionViewGroup selfAdaptionViewGroup;

    /**
     * Filled from the intent in onCreate; stays null when the extra is absent.
     */
    private List<String> topics = null;
    private List<String> currentTopics = null;
    /**
     * Names of checked topics in the order they were checked; starts empty and is never null.
     */
    private List<String> checkedTopics = new ArrayList<String>();

    public static void start(Context context, ArrayList<String> topics, ArrayList<String> currentTopics) {
        Intent intent = new Intent(context, TopicsActivity.class);
        intent.putStringArrayListExtra(TopicsActivity.INTENT_TOPICS, topics);
        intent.putStringArrayListExtra(TopicsActivity.INTENT_CURRENT_TOPICS, currentTopics);
        context.startActivity(intent);
    }

    @OnClick(R.id.toolbar_right_text)
    void saveTopics() {
        // With no topics loaded this always fires, because nothing can be checked.
        if(checkedTopics.isEmpty()) {
            ToastUtil.centerToast(this, "请选择话题");
            return;

        }
        // Only reachable when initTopics pre-checked more than six, since taps stop at six.
        if(checkedTopics.size() > 6) {
            ToastUtil.centerToast(this, "最多只能选择6个");
            return;
        }
        EventBus.getDefault().post(new PickTopicEvent(checkedTopics));
        finish();
    }

    private synchronized void addTopic(String topic) {
        checkedTopics.add(topic);
    }

    /**
     * Removes only the first entry equal to the topic. Reading the size once is sound because the
     * loop stops right after the removal.
     */
    private synchronized void removeTopic(String topic) {
        final int size = checkedTopics.size();
        for (int i = 0; i < size; i++) {
            String checkedTopic = checkedTopics.get(i);
            if(TextUtils.equals(checkedTopic, topic)) {
                checkedTopics.remove(i);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subTitle.setText("添加你感兴趣的话题，最多可选6个");
        if(getIntent() != null) {
           topics = getIntent().getStringArrayListExtra(INTENT_TOPICS);
            currentTopics = getIntent().getStringArrayListExtra(INTENT_CURRENT_TOPICS);
        }
        initTopics();
    }

    private void initTopics() {
        // A null or empty list shows a failure toast and leaves the group with no topic views.
        if(topics == null || topics.isEmpty()) {
           ToastUtil.centerToast(this, "获取数据失败!");
            return;
        }

        int margin_5dp = dp2px(5);
        int margin_8dp = dp2px(8);
        // One ColorStateList is shared by all topic views built below.
        ColorStateList csl = getResources().getColorStateList(R.color.selector_label_text_color);
        for (int i = 0; i < topics.size(); i++) {
            String strHot = topics.get(i);
            // Declared final so the click listener can read and flip this view's checked state.
            final CheckedTextView topic = new CheckedTextView(this);
            topic.setTextColor(csl);
            topic.setText(strHot);
            topic.setBackgroundResource(R.drawable.selector_label_drawable);
            topic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // CheckedTextView does not toggle itself on click, so the listener sets the
                    // state and keeps checkedTopics in step with it.
                    if (topic.isChecked()) {
                        topic.setChecked(false);
                        // Removes by displayed text, so when names repeat, the first matching
                        // entry goes.
                        removeTopic(topic.getText().toString());
                    } else{
                        // Unchecking is always allowed; with six already picked, a tap on a
                        // seventh shows a toast and leaves it unchecked.
                        if (checkedTopics.size() >= 6) {
                            ToastUtil.centerToast(TopicsActivity.this, "最多只能选6个");
                            return;
                        }
                        topic.setChecked(true);
                        addTopic(topic.getText().toString());
                    }

                }
            });

            ViewGroup.MarginLayoutParams layoutparams;
            layoutparams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            layoutparams.setMargins(margin_5dp, margin_5dp, margin_5dp, margin_5dp);
            topic.setLayoutParams(layoutparams);
            topic.setPadding(margin_8dp, margin_5dp, margin_8dp, margin_5dp);

            //如果当前话题已选，做标记
            if(currentTopics != null && !currentTopics.isEmpty()) {
                // The break stops a name repeated in currentTopics from adding this view's topic
                // twice.
                for(String topicStr : currentTopics) {
                    if(TextUtils.equals(strHot, topicStr)) {
                        topic.setChecked(true);
                        // Pre-checked entries bypass addTopic. Current topics that are missing
                        // from the topics list are never shown or kept.
                        checkedTopics.add(strHot);
                        break;
                    }
                }
            }
            selfAdaptionViewGroup.addView(topic);
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_label;
    }

    @Override
    protected void handleToobarTitle(Toolbar toolbar) {
        super.handleToobarTitle(toolbar);
        toolbar.setTitle("话题");
    }

    @Override
    protected void handleToolbarRightText(TextView toolbarRightText) {
        super.handleToolbarRightText(toolbarRightText);
        toolbarRightText.setText("保存");
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, 5dp gives 7.5 + 0.5 = 8, and at 2.0 it gives
     * 10.5, truncated to 10.
     */
    private int dp2px(int dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
