/*
 * Shows the logged-in user's avatar, nickname and gender, and lets the user change the avatar and
 * nickname. Taps on the avatar row, image or arrow all go to one avatar handler, and the three
 * nickname views go to one nickname handler. A new nickname comes back as a TypeInNicknameEvent on
 * EventBus, and a new image comes back through onActivityResult. Each path shows a spinner and
 * calls AccountNetWorker with the user's token. On success it updates the on-screen view and
 * UserManager's cached user, then posts UserProfileChangedEvent. The activity is subscribed to
 * EventBus from onCreate until onDestroy.
 */
package com.cyrelin.business.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyrelin.business.R;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.event.TypeInNicknameEvent;
import com.cyrelin.business.account.event.UserProfileChangedEvent;
import com.cyrelin.business.account.model.element.AvatarEntity;
import com.cyrelin.business.chat.model.BaseModel;
import com.cyrelin.business.common.BaseActivity;
import com.cyrelin.business.network.netcallback.ResponseCallback;
import com.cyrelin.business.network.worker.AccountNetWorker;
import com.cyrelin.business.util.AliyunPictureUtil;
import com.cyrelin.business.util.ImageUtil;
import com.cyrelin.business.util.PhotoUtil;
import com.cyrelin.business.util.ToastUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.io.File;
import java.io.IOException;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 用户资料编辑页
 */
public class ModifyUserProfileActivity extends BaseActivity {

    /**
     * The binder assigns these fields by name and casts them to these exact types, so renaming or
     * retyping one must be matched there.
     */
    @BindView(R.id.prl_modify_avatar)
    PercentRelativeLayout prl_modifyAvatar;

    @BindView(R.id.riv_avatar)
    RoundedImageView avatar;

    @BindView(R.id.iv_arrow_modify_avatar)
    ImageView arrowModifyAvatar;

    @BindView(R.id.prl_modify_nickname)
    PercentRelativeLayout prl_modifyNickname;

    @BindView(R.id.tv_nickname)
    TextView nickname;

    @BindView(R.id.iv_arrow_modify_nickname)
    ImageView arrowModifyNickname;

    @BindView(R.id.tv_gender)
    TextView gender;

    /**
     * Replaced by a new PhotoUtil on every avatar tap; the picked image is handled in
     * onActivityResult using PhotoUtil's request codes.
     */
    private PhotoUtil mPhotoUtil;

    @OnClick(R.id.prl_modify_avatar)void clickPrlAvatar() {
        handleModifyAvatar();
    }

    @OnClick(R.id.riv_avatar)void clickAvatar() {
        handleModifyAvatar();
    }

    @OnClick(R.id.iv_arrow_modify_avatar)void clickArrowAvatar() {
        handleModifyAvatar();
    }

    @OnClick(R.id.prl_modify_nickname)void clickPrlNickname() {
        handleModifyNickname();
    }

    @OnClick(R.id.tv_nickname)void clickNickname() {
        handleModifyNickname();
    }

    @OnClick(R.id.iv_arrow_modify_nickname)void clickArrowNickname() {
        handleModifyNickname();
    }

    /**
     * The screen reads the current user as soon as it is created, so it is opened only when
     * UserManager reports a login; otherwise the user sees a toast and nothing starts.
     */
    public static void start(Context context) {
        if (UserManager.getInstance().isLogin()) {
            Intent intent = new Intent(context, ModifyUserProfileActivity.class);
            context.startActivity(intent);
        } else {
            ToastUtil.centerToast(context, "用户未登录!");
        }
    }


    /**
     * 修改头像
     */
    private void handleModifyAvatar() {
        mPhotoUtil = new PhotoUtil(this);
    }

    /**
     * 修改昵称
     */
    private void handleModifyNickname() {
        // The nickname currently shown, not the cached one, is passed as the editor's starting
        // text.
        TypeInNicknameActivity.start(this, nickname.getText().toString());
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before any event can arrive and is paired with the unregister in
        // onDestroy, so the bus does not keep a destroyed activity.
        EventBus.getDefault().register(this);
        initData();
    }

    /**
     * 初始化用户资料数据
     */
    private void initData() {
        // The thumbnail suffix is appended to the stored avatar URL; the default avatar shows
        // while the image loads.
        Picasso.with(this)
                .load(UserManager.getInstance().getCurrentUser().getAvatar() + AliyunPictureUtil.thumbHeight(100))
                .placeholder(R.mipmap.avatar_def)
                .into(avatar);
        nickname.setText(UserManager.getInstance().getCurrentUser().getNickname());
        String genderStr;
        // Gender code 1 maps to 男, 2 maps to 女, and any other value, such as 0, maps to 未知.
        switch (UserManager.getInstance().getCurrentUser().getGender()) {
            case 1:
                genderStr = "男";
                break;
            case 2:
                genderStr = "女";
                break;
            default:
                genderStr = "未知";
                break;
        }
        gender.setText(genderStr);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_modify_user_profile;
    }

    @Override
    protected void handleToobarTitle(Toolbar toolbar) {
        // The title is set after the base handling, so this is the title that remains.
        super.handleToobarTitle(toolbar);
        toolbar.setTitle("个人资料");
    }

    /**
     * 接收修改昵称的通知
     */
    @Subscribe
    public void onEvent(TypeInNicknameEvent event) {
        // The new nickname is applied only after the server accepts it; on failure or an error
        // code, the old text stays.
        final String nicknameStr = event.getNickname();
        final KProgressHUD hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .show();
        AccountNetWorker networker = new AccountNetWorker();
        // Each of the three outcomes dismisses the spinner first, so it never stays up after a
        // reply.
        networker.modifyNickname(nicknameStr, UserManager.getInstance().getToken(), new ResponseCallback(BaseModel.class) {
            @Override
            public void onFailure(Request request, IOException e) {
                hud.dismiss();
                ToastUtil.centerToast(ModifyUserProfileActivity.this, "修改昵称失败，请稍后重试");
            }

            @Override
            public void onResponse(Object response) {
                hud.dismiss();
                nickname.setText(nicknameStr);
                UserManager.getInstance().setNickname(nicknameStr);
                // Other subscribers learn of the change only through this event; the cached user
                // has already been updated above, so they can read the new value.
                EventBus.getDefault().post(new UserProfileChangedEvent());
            }

            @Override
            public void onReceivedError(int errorCode, String description) {
                hud.dismiss();
                ToastUtil.centerToast(ModifyUserProfileActivity.this, description);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than Activity.RESULT_OK, including a cancelled pick, shows the
        // failure toast and skips the upload.
        if (Activity.RESULT_OK != resultCode) {
            failure("获取图片失败");
            return;
        }
        Bitmap bm = null;
        // 0: gallery pick, 1: camera capture
        switch (requestCode) {
            case PhotoUtil.REQUEST_ALBUM:
                final String albumPath = PhotoUtil.getAlbumPath(this, data);
                // The gallery case reads its path from the result intent, while the camera case
                // takes it from PhotoUtil rather than from data.
                bm = PhotoUtil.readBitmapAutoSize(albumPath);
                break;
            case PhotoUtil.REQUEST_CAMERA:
                final String photoPath = PhotoUtil.getPhotoPath();
                bm = PhotoUtil.readBitmapAutoSize(photoPath);
                break;
        }
        // A request code matching neither case leaves bm null, so nothing is uploaded and no toast
        // appears.
        if (bm != null) {
            bm = ImageUtil.centerSquareScaleBitmap(bm, 640);
            // The bitmap is resized with a size of 640, then saved under a per-user name, e.g. uid
            // 42 gives "42upload.jpg", so each upload reuses the same name.
            mFilePic = ImageUtil.SaveBitmap(UserManager.getInstance().getUid() + "upload.jpg", bm);
            //upload mFilePic to server here~
            final KProgressHUD hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .show();
            AccountNetWorker networker = new AccountNetWorker();
            networker.modifyAvatar(UserManager.getInstance().getToken(), mFilePic, new ResponseCallback(AvatarEntity.class) {
                @Override
                public void onFailure(Request request, IOException e) {
                    hud.dismiss();
                    ToastUtil.centerToast(ModifyUserProfileActivity.this, "修改头像失败，请稍后重试");
                }

                @Override
                public void onResponse(Object response) {
                    hud.dismiss();
                    AvatarEntity avatarEntity = (AvatarEntity) response;
                    final String avatarUrl = avatarEntity.getData();
                    // A success reply with an empty URL is treated as a failure: onFailure runs
                    // with null arguments, dismissing the spinner again and showing the failure
                    // toast.
                    if (TextUtils.isEmpty(avatarUrl)) {
                        onFailure(null, null);
                    } else {
                        Picasso.with(ModifyUserProfileActivity.this)
                                .load(avatarUrl + AliyunPictureUtil.thumbHeight(100))
                                .into(avatar);
                        // The cache and the event are updated only when a non-empty URL came back.
                        UserManager.getInstance().setAvatar(avatarUrl);
                        EventBus.getDefault().post(new UserProfileChangedEvent());
                    }
                }

                @Override
                public void onReceivedError(int errorCode, String description) {
                    hud.dismiss();
                    ToastUtil.centerToast(ModifyUserProfileActivity.this, description);
                }
            });
        }
    }

    /**
     * Uses the application context and a long toast, unlike the centered toasts used elsewhere on
     * this screen.
     */
    public void failure( String strText) {
        Toast.makeText(getApplicationContext(), strText, Toast.LENGTH_LONG).show();
    }
    /**
     * Holds the most recently saved upload file; it is reassigned on each successful image read.
     */
    private File mFilePic = null;
}
