/*
 * Lets the user pick up to three tags from a list fetched from the server and hands the choice
 * back by event. onCreate reads any current tags from the intent and starts the fetch. The reply
 * builds one checkable text view per tag into selfAdaptionViewGroup and pre-checks those in the
 * current list. Taps add or remove the tag text in checkedLabel. The toolbar's save action posts a
 * PickLabelEvent with that list and closes the screen, so the caller receives the result only as
 * an EventBus subscriber.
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
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.event.PickLabelEvent;
import com.cyrelin.business.account.model.entity.LabelEntity;
import com.cyrelin.business.common.BaseActivity;
import com.cyrelin.business.network.netcallback.ResponseCallback;
import com.cyrelin.business.network.worker.AccountNetWorker;
import com.cyrelin.business.util.ToastUtil;
import com.cyrelin.business.view.SelfAdaptionViewGroup;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

public class LabelActivity extends BaseActivity {

    /**
     * start omits this extra for null or empty lists, so onCreate then reads null.
     */
    public static final String INTENT_CURRENT_TAGS = "INTENT_CURRENT_TAGS";

    @BindView(R.id.self_adapter_view_group)
    SelfAdaptionViewGroup selfAdaptionViewGroup;

    private List<String> currentLabel;//已选择的标签
    @OnClick(R.id.toolbar_right_text)
    void saveLabel() {
        // Taps never push the count past 3, but tags pre-checked from the intent can, so the size
        // is checked again here.
        if (checkedLabel.isEmpty()) {
            ToastUtil.centerToast(this, "请选择标签");
        } else if (checkedLabel.size() > 3) {
            ToastUtil.centerToast(this, "最多只能选择3个");
        } else {
            EventBus.getDefault().post(new PickLabelEvent(checkedLabel));
            finish();
        }
    }

    public static void start(Context context, ArrayList<String> currentLabel) {

        Intent intent = new Intent(context, LabelActivity.class);

        // A null or empty list adds no extra, which onCreate reads as nothing pre-selected.
        if (currentLabel != null && !currentLabel.isEmpty()) {
            intent.putStringArrayListExtra(INTENT_CURRENT_TAGS, currentLabel);
        }

        context.startActivity(intent);
    }

    private List<String> checkedLabel = new ArrayList<>();

    private synchronized void addLabel(String label) {
        checkedLabel.add(label);
    }

    /**
     * Removes only the first equal entry, compared with TextUtils.equals; the loop breaks right
     * after removing, so the cached size is never used on the shrunken list.
     */
    private synchronized void removeLabel(String label) {

        int size = checkedLabel.size();
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(checkedLabel.get(i), label)) {
                checkedLabel.remove(i);
                break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null when no tags were passed; the fetch callback checks for that before pre-checking.
        currentLabel = getIntent().getStringArrayListExtra(INTENT_CURRENT_TAGS);

        getFairyTags();
    }

    /**
     * 所待的标签
     */
    private void getFairyTags() {


        // The spinner is dismissed first in every callback, including the early return after the
        // views are unbound.
        final KProgressHUD hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .show();

        AccountNetWorker netWorker = new AccountNetWorker();

        netWorker.getFairyTags(UserManager.getInstance().getToken(), new ResponseCallback(LabelEntity.class) {
            @Override
            public void onResponse(Object response) {
                hud.dismiss();
                // A reply after onDestroy, as after a rotation, finds the views unbound.
                if (selfAdaptionViewGroup == null) {
                    return;
                }
                LabelEntity tags = (LabelEntity) response;
                if (tags != null && tags.getData() != null) {

                    List<String> labelList = tags.getData();

                    // Converted once per reply: at density 2.0, 5dp is 10px and 8dp is 16px.
                    int margin_5dp = dp2px(5), margin_8dp = dp2px(8);
                    // One ColorStateList is shared by every label, so the text colour follows each
                    // view's checked state through the selector.
                    ColorStateList csl = LabelActivity.this.getResources().getColorStateList(R.color.selector_label_text_color);

                    for (int i = 0; i < labelList.size(); i++) {

                        final String strHot = labelList.get(i);

                        final CheckedTextView label = new CheckedTextView(LabelActivity.this);
                        label.setTextColor(csl);
                        label.setText(strHot);
                        label.setBackgroundResource(R.drawable.selector_label_drawable);

                        label.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A checked label can always be unchecked; an unchecked one is
                                // checked only while fewer than 3 tags are chosen, and the view's
                                // checked flag and the list are changed together.
                                if (label.isChecked()) {
                                    label.setChecked(false);
                                    // Removal is by text, so if the server sends the same tag
                                    // twice, the first equal entry in the list is removed.
                                    removeLabel(label.getText().toString());

                                } else if (checkedLabel.size() >= 3) {
                                    ToastUtil.centerToast(LabelActivity.this, "最多只能选3个");
                                } else {

                                    label.setChecked(true);
                                    addLabel(label.getText().toString());
                                }
                            }
                        });


                        ViewGroup.MarginLayoutParams layoutparams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                        layoutparams.setMargins(margin_5dp, margin_5dp, margin_5dp, margin_5dp);// 4个参数按顺序分别是左上右下
                        label.setLayoutParams(layoutparams);

                        // 设置自身文本居中显示
                        label.setPadding(margin_8dp, margin_5dp, margin_8dp, margin_5dp);

                        // Pre-checking adds to checkedLabel directly rather than through addLabel,
                        // and it does not apply the three-tag limit.
                        if (currentLabel != null && !currentLabel.isEmpty()) {
                            for (String tag : currentLabel) {
                                if (TextUtils.equals(strHot, tag)) {
                                    label.setChecked(true);
                                    checkedLabel.add(strHot);
                                    // The break stops at the first match, so a tag listed twice in
                                    // the current tags is added only once per label view.
                                    break;
                                }
                            }
                        }

                        selfAdaptionViewGroup.addView(label);
                    }
                } else {
                    // A reply without data shows the same message as a network failure, and the
                    // group stays empty.
                    ToastUtil.centerToast(LabelActivity.this, "获取标签失败，请稍后重试");
                }
            }

            @Override
            public void onReceivedError(int errorCode, String description) {
                hud.dismiss();
                ToastUtil.centerToast(LabelActivity.this, description);
            }

            @Override
            public void onFailure(Request request, IOException e) {
                hud.dismiss();
                ToastUtil.centerToast(LabelActivity.this, "获取标签失败，请稍后重试");
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_label;
    }

    @Override
    protected void handleToobarTitle(Toolbar toolbar) {
        super.handleToobarTitle(toolbar);
        toolbar.setTitle("我的标签");
    }

    @Override
    protected void handleToolbarRightText(TextView toolbarRightText) {
        super.handleToolbarRightText(toolbarRightText);
        toolbarRightText.setText("保存");
    }

    /**
     * Rounds to the nearest pixel: 5dp at density 1.5 gives 5 × 1.5 + 0.5 = 8.0, so 8px.
     */
    private int dp2px(int dip) {

        float density = getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);

    }
}
