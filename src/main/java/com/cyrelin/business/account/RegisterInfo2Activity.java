/*
 * Drives the second of three registration steps, which collects a signature, tags, a per-call
 * price and a recorded greeting, checks them, and submits them. onCreate registers with EventBus
 * and fills the views from UserManager's current user. The click handlers open other screens or a
 * voice dialog, and their results return as EventBus events or an upload callback that update the
 * views. nextStep validates the inputs in a fixed order, multiplies the price by 100, and sends
 * everything through AccountNetWorker. Only on success does it store the values in UserManager and
 * open the third step. The voice URL and duration live in UserManager: the dialog callback writes
 * them and nextStep reads them.
 */
package com.cyrelin.business.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyrelin.business.R;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.db.DatabaseManager;
import com.cyrelin.business.account.event.PickLabelEvent;
import com.cyrelin.business.account.event.TypeInSignatureEvent;
import com.cyrelin.business.account.event.UserProfileChangedEvent;
import com.cyrelin.business.account.model.element.User;
import com.cyrelin.business.chat.model.BaseModel;
import com.cyrelin.business.common.BaseActivity;
import com.cyrelin.business.network.netcallback.ResponseCallback;
import com.cyrelin.business.network.worker.AccountNetWorker;
import com.cyrelin.business.util.AliyunPictureUtil;
import com.cyrelin.business.util.ToastUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.Picasso;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.io.IOException;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RegisterInfo2Activity extends BaseActivity {

    /**
     * Clicking this container or the picked-image view opens AddPhotoActivity. The chosen photos
     * come back through UserProfileChangedEvent.
     */
    @BindView(R.id.prl_album)
    PercentRelativeLayout album;

    @BindView(R.id.tv_pick_img)
    TextView tvPickImg;

    @BindView(R.id.iv_picked_imgs)
    ImageView ivPickedImgs;

    @BindView(R.id.tv_signature)
    TextView signature;

    @BindView(R.id.tv_label)
    TextView label;

    @BindView(R.id.tv_record)
    TextView record;

    @BindView(R.id.et_unit_price)
    EditText unitPrice;

    /**
     * The intent carries no extras, because the screen reads all of its initial values from
     * UserManager.
     */
    public static final void start(Context context) {
        Intent starter = new Intent(context, RegisterInfo2Activity.class);
        context.startActivity(starter);
    }

    @OnClick(R.id.prl_album)
    void clickPrlAlbum() {
        AddPhotoActivity.start(this);
    }

    @OnClick(R.id.iv_picked_imgs)
    void clickPickedImgs() {
        AddPhotoActivity.start(this);
    }

    @OnClick(R.id.tv_signature)
    void clickSignature() {
        // The current signature text is passed along so the editor starts from it. The edited
        // value arrives in the TypeInSignatureEvent handler.
        SignatureActivity.start(this, signature.getText().toString());
    }

    @OnClick(R.id.tv_label)
    void clickLabel() {
        // The label text is parsed back into a list so the picker can show the current selection.
        // The new selection returns as a PickLabelEvent.
        LabelActivity.start(this, DatabaseManager.parseStringToList(label.getText().toString()));
    }

    @OnClick(R.id.tv_record)
    void clickRecord() {
        VoicesDlg voicesDlg = new VoicesDlg();
        // When the voice URL is null or empty the dialog receives "", so it never gets null.
        voicesDlg.setCallBack(TextUtils.isEmpty(UserManager.getInstance().getVoiceUrl())?"":UserManager.getInstance().getVoiceUrl(), new VoicesDlg.UploadCallBack() {
            @Override
            public void upLoadSuccess(String strUrl, long lDuration) {
                // The duration is stored as the decimal form of a long. For example, 5 becomes
                // "5", which the Integer.parseInt check in nextStep accepts.
                UserManager.getInstance().setVoiceUrl(strUrl);
                UserManager.getInstance().setVoiceDuration("" + lDuration);
                record.setText(VoicesDlg.timeToString((int) lDuration));
                record.setHint("");
                Drawable drawable = getResources().getDrawable(R.mipmap.voice36_normal);
                // setCompoundDrawables draws a drawable at the bounds it already has, so without
                // setBounds the icon would have no size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                record.setCompoundDrawables(drawable, null, null, null);
                record.setCompoundDrawablePadding(0);
            }

            @Override
            public void upLoadFail() {
                ToastUtil.centerToast(RegisterInfo2Activity.this, "录音失败");
            }
        });
        voicesDlg.show(getSupportFragmentManager(), "VoiceDialogFragment");
    }

    @OnClick(R.id.btn_confirm)
    void nextStep() {
        int unit = -1;
        final String signatureStr = signature.getText().toString();
        final String tags = label.getText().toString();
        final String priceStr = unitPrice.getText().toString();

        // The checks run in a fixed order, and the first failing one shows a toast and returns
        // before any request is sent. The order is signature, tags, price text, price number and
        // limit, voice presence, then voice duration.
        if (TextUtils.isEmpty(signatureStr)) {
            ToastUtil.centerToast(this, "请录入签名");
            return;
        } else if (TextUtils.isEmpty(tags)) {
            ToastUtil.centerToast(this, "请选择标签");
            return;
        } else if (TextUtils.isEmpty(priceStr)) {
            ToastUtil.centerToast(this, "请设置通话单价");
            return;
        }

        try {
            // parseInt rejects text that is not an integer or that is beyond int range. Both cases
            // return here with a toast.
            unit = Integer.parseInt(priceStr);
        } catch (NumberFormatException e) {
            ToastUtil.centerToast(this, "请重新录入通话单价");
            return;
        }

        // Values up to 999 pass. The largest accepted price, 999, is later sent as 99900, well
        // inside int range.
        if (unit > 999) {
            ToastUtil.centerToast(this, "通话单价上限999");
            return;
        }

        String duration = UserManager.getInstance().getVoiceDuration();
        // A missing URL or duration means no greeting has been uploaded, either through the dialog
        // or from an earlier session.
        if (TextUtils.isEmpty(UserManager.getInstance().getVoiceUrl()) || TextUtils.isEmpty(duration)) {
            ToastUtil.centerToast(this, "请录制欢迎语");
            return;
        }

        try {
            // The duration must parse as an integer of at least 3, so "2" is rejected and "3" is
            // accepted. A value such as "3.5" fails parseInt and takes the re-record branch.
            if (Integer.parseInt(duration) < 3) {
                ToastUtil.centerToast(this, "欢迎语时长需要大于3s");
                return;
            }
        } catch (NumberFormatException e) {
            ToastUtil.centerToast(this, "请重新录制欢迎语");
            return;
        }

        // For example, a price of 25 becomes "2500". onCreate divides by 100 to show the entered
        // figure again.
        final String finalPriceStr = unit * 100 + "";
        // The progress HUD is dismissed in each of the three callbacks, so every outcome of the
        // request clears it.
        final KProgressHUD hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .show();
        AccountNetWorker client = new AccountNetWorker();
        client.registerInfo2(UserManager.getInstance().getToken(),
                signatureStr,
                tags,
                finalPriceStr,
                new ResponseCallback<BaseModel>(BaseModel.class) {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        hud.dismiss();
                        ToastUtil.centerToast(RegisterInfo2Activity.this, "提交资料失败，请稍后重试");
                    }

                    @Override
                    public void onReceivedError(int errorCode, String description) {
                        hud.dismiss();
                        ToastUtil.centerToast(RegisterInfo2Activity.this, description);
                    }

                    // UserManager is updated only after the server accepts the data. A failure
                    // leaves the stored signature, tags and price untouched and keeps the user on
                    // this step.
                    @Override
                    public void onResponse(BaseModel response) {
                        hud.dismiss();
                        UserManager.getInstance().setSignature(signatureStr);
                        UserManager.getInstance().setTags(tags);
                        UserManager.getInstance().setPrice(finalPriceStr);
                        RegisterInfo3Activity.start(RegisterInfo2Activity.this);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration has to happen before the events from the signature, label and photo screens
        // can reach the @Subscribe handlers below. onDestroy undoes it.
        EventBus.getDefault().register(this);
        User user = UserManager.getInstance().getCurrentUser();
        // With no current user the views keep their layout defaults.
        if (null != user) {
            // The thumbnail of the first stored photo replaces the pick-image prompt, which is
            // hidden but keeps its space.
            if (UserManager.getInstance().getPhotos() != null && !UserManager.getInstance().getPhotos().isEmpty()) {
                Picasso.with(this).load(AliyunPictureUtil.loadThumb(UserManager.getInstance().getPhotos().get(0))).into(ivPickedImgs);
                tvPickImg.setVisibility(View.INVISIBLE);
            } else {
                tvPickImg.setVisibility(View.VISIBLE);
            }
            signature.setText(user.getSignature());
            label.setText(DatabaseManager.parseListToString(user.getTags()));
            if (user.getPrice() > 0) {
                // The stored price is in hundredths of the entered unit, so 2500 is shown as 25. A
                // price of zero or less leaves the field empty.
                unitPrice.setText(user.getPrice() / 100 + "");
            }
            if (!TextUtils.isEmpty(user.getVoiceDuration())) {
                try {
                // The duration is parsed as a float and truncated, so "4.7" is shown as 4. A value
                // that does not parse leaves the record view unchanged.
                record.setText(VoicesDlg.timeToString((int) Float.parseFloat(user.getVoiceDuration())));
                record.setHint("");
                Drawable drawable = getResources().getDrawable(R.mipmap.voice36_normal);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                record.setCompoundDrawables(drawable, null, null, null);
                record.setCompoundDrawablePadding(0);
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops event delivery to an activity whose views are gone.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(UserProfileChangedEvent event) {
        // This only shows a new thumbnail. If the photo list becomes empty, the current image and
        // the prompt stay as they were.
        if (UserManager.getInstance().getPhotos() != null && !UserManager.getInstance().getPhotos().isEmpty()) {
            Picasso.with(this).load(AliyunPictureUtil.loadThumb(UserManager.getInstance().getPhotos().get(0))).into(ivPickedImgs);
            tvPickImg.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe
    public void onEvent(TypeInSignatureEvent event) {
        signature.setText(event.getSignature());
    }

    @Subscribe
    public void onEvent(PickLabelEvent event) {
        // The list is converted back to the same string form that clickLabel and nextStep read
        // from the label view.
        label.setText(DatabaseManager.parseListToString(event.getLabelList()));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register_info2;
    }

    @Override
    protected void handleToobarTitle(Toolbar toolbar) {
        super.handleToobarTitle(toolbar);
        // The title marks this screen as step 2 of 3, ahead of RegisterInfo3Activity.
        toolbar.setTitle("认证资料(2/3)");
    }
}
