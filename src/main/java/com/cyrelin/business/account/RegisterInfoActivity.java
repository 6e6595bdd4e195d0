/*
 * Lets a newly registered user set an avatar, nickname and gender, submit them, and then move on
 * to RegisterInfo2Activity. A picked photo comes back through onActivityResult, where it is
 * cropped to a 640-pixel square, saved as mFilePic and shown. The nickname is edited in
 * TypeInNicknameActivity and arrives here through an EventBus TypeInNicknameEvent, while gender
 * comes from an options picker. After every text change and on each resume, checkInput decides
 * whether confirm is enabled. clickConfirm sends everything with the stored token and, on success,
 * writes the returned account data into UserManager.
 */
package com.cyrelin.business.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.cyrelin.business.R;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.event.TypeInNicknameEvent;
import com.cyrelin.business.account.model.element.User;
import com.cyrelin.business.account.model.entity.RegisterInfoEntity;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RegisterInfoActivity extends BaseActivity implements TextWatcher {

    @BindView(R.id.iv_avatar)
    RoundedImageView avatar;

    @BindView(R.id.tv_upload_avatar)
    TextView uploadAvatar;

    @BindView(R.id.tv_nickname)
    TextView nickName;

    @BindView(R.id.tv_gender)
    TextView gender;

    @BindView(R.id.btn_confirm)
    Button confirm;

    private KProgressHUD hud;

    /**
     * Sends no extras; onCreate fills the form from the avatar and current user stored in
     * UserManager.
     */
    public static final void start(Context context) {
        Intent intent = new Intent(context, RegisterInfoActivity.class);
        context.startActivity(intent);
    }

    @OnClick(R.id.iv_avatar)
    void clickAvatar() {
        // The avatar image and the upload text start the same picture flow.
        pickImage();
    }

    @OnClick(R.id.tv_upload_avatar)
    void clickAvatarText() {
        pickImage();
    }

    @OnClick(R.id.tv_nickname)
    void clickNickname() {
        // Passes the current text so the next screen can show it. The edited name is applied later
        // by onEvent.
        TypeInNicknameActivity.start(this, nickName.getText().toString());
    }

    /**
     * Kept as a field so clickGender, onDestroy and onKeyDown can all close a picker that is still
     * open.
     */
    OptionsPickerView pvOptions;

    @OnClick(R.id.tv_gender)
    void clickGender() {
        // Closes any picker that is still showing before a new one is built, so two pickers never
        // stack.
        if (pvOptions != null && pvOptions.isShowing()) {
            pvOptions.dismiss();
        }
        pvOptions = new OptionsPickerView(RegisterInfoActivity.this);
        pvOptions.setTitle("性别");
        // List position is the option index: 0 is "男" and 1 is "女". onOptionsSelect maps the
        // chosen index back to its string, and clickConfirm later turns that string into code 1 or
        // 2.
        final ArrayList genders = new ArrayList();
        genders.add("男");
        genders.add("女");
        pvOptions.setPicker(genders);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                String result = (String) genders.get(options1);
                // setText fires afterTextChanged, so choosing a gender immediately rechecks the
                // confirm button.
                gender.setText(result);
            }
        });
        pvOptions.setCyclic(false);
        pvOptions.show();
    }

    /**
     * Stays null until a photo is picked. checkInput accepts it in place of a stored avatar URL,
     * and it is sent to registerInfo even when it is still null.
     */
    private File mFilePic = null;

    @OnClick(R.id.btn_confirm)
    void clickConfirm() {
        final String nickNameStr = nickName.getText().toString();
        // A one-element array lets the callback read the code later. For example, text "女" gives
        // 2, which is sent as "2" and then stored by setGender(2); empty text gives 0.
        final int[] genderCode = {0};
        if (TextUtils.equals("男", gender.getText().toString())) {
            genderCode[0] = 1;
        } else if (TextUtils.equals("女", gender.getText().toString())) {
            genderCode[0] = 2;
        } else {
            genderCode[0] = 0;
        }
        // hud is kept as a field so onDestroy can dismiss it if the request is still running.
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).show();
        AccountNetWorker networker = new AccountNetWorker();
        networker.registerInfo(UserManager.getInstance().getToken(), mFilePic, nickNameStr, genderCode[0] + "", new ResponseCallback(RegisterInfoEntity.class) {
            @Override
            public void onFailure(Request request, IOException e) {
                hud.dismiss();
                ToastUtil.centerToast(RegisterInfoActivity.this, "提交资料失败，请稍后重试");
            }

            @Override
            public void onResponse(Object response) {
                RegisterInfoEntity retInfo = (RegisterInfoEntity) response;
                // A null reply or one without data goes through onFailure(null, null), which
                // dismisses the hud and shows the generic failure toast.
                if (retInfo == null || retInfo.getData() == null) {
                    onFailure(null, null);
                    return;
                }
                hud.dismiss();
                UserManager.getInstance().setImRcToken(retInfo.getData().getImToken());
                UserManager.getInstance().setAvatar(retInfo.getData().getImgUrl());
                // The nickname and gender are stored from what was sent, while the avatar URL, IM
                // token and client credentials come from the reply.
                UserManager.getInstance().setNickname(nickNameStr);
                UserManager.getInstance().setGender(genderCode[0]);
                UserManager.getInstance().setClientNumber(retInfo.getData().getClientNumber());
                UserManager.getInstance().setClientPwd(retInfo.getData().getClientPwd());
                RegisterInfo2Activity.start(RegisterInfoActivity.this);
            }

            @Override
            public void onReceivedError(int errorCode, String description) {
                hud.dismiss();
                ToastUtil.centerToast(RegisterInfoActivity.this, description);
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onEvent receives the nickname from TypeInNicknameActivity; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        // The listeners are attached before the setText calls below, so prefilling the fields also
        // runs checkInput.
        nickName.addTextChangedListener(this);
        gender.addTextChangedListener(this);
        if (!TextUtils.isEmpty(UserManager.getInstance().getAvatar())) {
            // Shows a thumbnail of an avatar stored earlier, using the default image as a
            // placeholder until it loads.
            Picasso.with(this).load(AliyunPictureUtil.loadThumb(UserManager.getInstance().getAvatar())).placeholder(R.mipmap.avatar_def).into(avatar);
        }
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            nickName.setText(user.getNickname());
            // Reverses clickConfirm's mapping: 0 becomes empty text, 1 becomes "男" and any other
            // code becomes "女".
            gender.setText(user.getGender() == 0 ? "" : (user.getGender() == 1 ? "男" : "女"));
        }

    }

    @Override
    protected void onResume() {
        // Runs again on every return to the screen, such as coming back from the nickname or
        // picture screens.
        checkInput();

        super.onResume();
    }

    @Subscribe
    public void onEvent(TypeInNicknameEvent event) {
        // setText fires the text watcher, so the confirm state is updated.
        nickName.setText(event.getNickname());
    }

    @Override
    protected void handleToobarTitle(Toolbar toolbar) {
        super.handleToobarTitle(toolbar);
        toolbar.setTitle("认证资料(1/3)");
    }

    @Override
    protected void handleToolbarBack() {
        // Leaving this screen by back leads to LoginActivity before the base back handling runs.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);

        super.handleToolbarBack();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register_info;
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Closes any dialogs that are still showing so they do not outlive the activity's window.
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
        }
        if (pvOptions != null && pvOptions.isShowing()) {
            pvOptions.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Confirm is enabled only when the nickname is non-empty, the gender is non-empty, and there
     * is either a stored avatar URL or a picked file. For example, "Tom" with "男" and no avatar
     * leaves it disabled.
     */
    protected void checkInput() {
        String nickNameStr = nickName.getText().toString();
        String genderStr = gender.getText().toString();
        if (!TextUtils.isEmpty(nickNameStr) && !TextUtils.isEmpty(genderStr) &&
                (!TextUtils.isEmpty(UserManager.getInstance().getAvatar()) || mFilePic != null)) {
            confirm.setEnabled(true);
        } else {
            confirm.setEnabled(false);
        }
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

    private PhotoUtil mPhotoUtil;

    private void pickImage() {
        // Only creates a PhotoUtil for this activity; the picked image comes back through
        // onActivityResult with PhotoUtil.REQUEST_ALBUM or REQUEST_CAMERA.
        mPhotoUtil = new PhotoUtil(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than OK, including a cancel, shows a toast and returns before
        // checkInput.
        if (Activity.RESULT_OK != resultCode) {
            failure("获取图片失败");
            return;
        }

        Bitmap bm = null;

        // Request code 0 reads the album path, 1 the camera path. Any other code leaves bm null,
        // so only checkInput runs.
        if (requestCode == PhotoUtil.REQUEST_ALBUM && resultCode == Activity.RESULT_OK) {
            // 拍照
            String path = PhotoUtil.getAlbumPath(this, data);
            bm = PhotoUtil.readBitmapAutoSize(path);
        }

        if (PhotoUtil.REQUEST_CAMERA == requestCode && resultCode == Activity.RESULT_OK) {
            // 相册
            String path = PhotoUtil.getPhotoPath();
            bm = PhotoUtil.readBitmapAutoSize(path);
        }

        if (bm != null) {
            // The bitmap is cropped to a 640-pixel square and saved under the user id plus
            // "upload.jpg", so each new pick replaces mFilePic. The cropped image is also shown in
            // place of the old avatar.
            bm = ImageUtil.centerSquareScaleBitmap(bm, 640);
            mFilePic = ImageUtil.SaveBitmap(UserManager.getInstance().getUid() + "upload.jpg", bm);
            avatar.setImageBitmap(bm);
        }
        // Runs after a new file is set, so a first picture can enable confirm.
        checkInput();
    }

    public void failure(String strText) {
        Toast.makeText(getApplicationContext(), strText, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the picker is open, back only closes it and consumes the key. Otherwise
        // handleToolbarBack runs and the key still continues on to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pvOptions != null && pvOptions.isShowing()) {
                pvOptions.dismiss();
                return true;
            } else {
                handleToolbarBack();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
