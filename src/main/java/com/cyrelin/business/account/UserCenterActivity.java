/*
 * Shows and edits the signed-in user's profile: initData fills the views from UserManager's
 * current user, and each edit goes through uploadAttr, which sends the token plus one attribute
 * and, only on a server response, updates the view and the UserManager copy and posts
 * UserProfileChangedEvent. Edits start from click handlers that open pickers or other screens,
 * from EventBus events this activity subscribes to, and from the price field, whose changes are
 * debounced through a main-thread Handler. fairyOption caches server-supplied option lists and
 * pvOptions holds the single picker that may be open; several handlers share both. onCreate
 * registers with EventBus, and onDestroy unregisters, flushes a pending price and closes open
 * windows.
 */
package com.cyrelin.business.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.cyrelin.business.R;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.db.DatabaseManager;
import com.cyrelin.business.account.event.PickLabelEvent;
import com.cyrelin.business.account.event.PickTopicEvent;
import com.cyrelin.business.account.event.TypeInNicknameEvent;
import com.cyrelin.business.account.event.TypeInSignatureEvent;
import com.cyrelin.business.account.event.UserProfileChangedEvent;
import com.cyrelin.business.account.model.element.AvatarEntity;
import com.cyrelin.business.account.model.element.FairyOption;
import com.cyrelin.business.account.model.element.User;
import com.cyrelin.business.account.model.entity.FairyOptionEntity;
import com.cyrelin.business.chat.model.BaseModel;
import com.cyrelin.business.common.BaseActivity;
import com.cyrelin.business.network.netcallback.ResponseCallback;
import com.cyrelin.business.network.worker.AccountNetWorker;
import com.cyrelin.business.util.AliyunPictureUtil;
import com.cyrelin.business.util.DateUtil;
import com.cyrelin.business.util.ImageUtil;
import com.cyrelin.business.util.PhotoUtil;
import com.cyrelin.business.util.ToastUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserCenterActivity extends BaseActivity {

    /**
     * Selectors passed to displayPicker and getFairyOptions(int); marriage uses a fixed local list
     * and needs no fetched options.
     */
    private static final int TYPE_PERSONALITY = 1;
    private static final int TYPE_TOPICS = 2;
    private static final int TYPE_TAG = 3;
    private static final int TYPE_SOUND = 4;
    private static final int TYPE_MARRIAGE = 5;
    /**
     * Null until a getFairyOptions response carries data; after that the topics, sound and
     * personality selectors open at once without another request. displayPicker reads it without a
     * null check, so each caller makes sure it is set first.
     */
    private FairyOption fairyOption;
    /**
     * Holds the avatar-upload or option-fetch spinner, so onDestroy can dismiss it.
     */
    private KProgressHUD hud;
    /**
     * The one option picker shown at a time: every opener dismisses a showing one before replacing
     * it, and the back key and onDestroy close it.
     */
    OptionsPickerView pvOptions;
    /**
     * Message code for the delayed price upload; the price watcher posts it and onDestroy flushes
     * it.
     */
    private static final int TRIGGER_PRICE_UPLOAD = 99;

    /**
     * These view fields are filled by UserCenterActivity$$ViewBinder and set to null by its
     * unbind, which is why callbacks that may arrive late test them for null.
     */
    @BindView(R.id.scrollview)
    ScrollView scrollView;
    @BindView(R.id.riv_avatar)
    RoundedImageView avatar;
    @BindView(R.id.tv_nickname)
    TextView nickname;
    @BindView(R.id.tv_gender)
    TextView gender;
    @BindView(R.id.prl_album)
    PercentRelativeLayout album;
    @BindView(R.id.iv_picked_imgs)
    ImageView pickedImgs;
    @BindView(R.id.tv_signature)
    TextView signature;
    @BindView(R.id.tv_label)
    TextView label;
    @BindView(R.id.iv_record_start)
    ImageView voiceStart;
    @BindView(R.id.tv_record)
    TextView record;
    @BindView(R.id.et_unit_price)
    EditText unitPrice;
    @BindView(R.id.tv_age)
    TextView age;
    @BindView(R.id.tv_birthday)
    TextView birthday;
    @BindView(R.id.tv_constellation)
    TextView constellation;
    @BindView(R.id.tv_topics)
    TextView topics;
    @BindView(R.id.tv_voice_attr)
    TextView voice;
    @BindView(R.id.tv_marriage_state)
    TextView marriage;
    @BindView(R.id.tv_character)
    TextView character;

    /**
     * Starts the screen with no extras; everything it shows comes from UserManager.
     */
    public static final void start(Context context) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        context.startActivity(intent);
    }

    @OnClick(R.id.riv_avatar)
    void clickAvatar() {
        pickImage();
    }

    @OnClick(R.id.tv_nickname)
    void clickNickname() {
        // The current nickname text is passed along as the starting value; a new nickname is
        // uploaded in onEvent(TypeInNicknameEvent).
        TypeInNicknameActivity.start(this, nickname.getText().toString());
    }

    @OnClick(R.id.prl_album)
    void clickAlbum() {
        AddPhotoActivity.start(this);
    }

    @OnClick(R.id.tv_signature)
    void clickSignature() {
        SignatureActivity.start(this, signature.getText().toString());
    }

    @OnClick(R.id.tv_label)
    void clickLabel(){
        if (UserManager.getInstance().getCurrentUser() != null) {
            // With no signed-in user the label screen gets null instead of a list; the tags list
            // is passed through a raw ArrayList cast.
            LabelActivity.start(this, (ArrayList) UserManager.getInstance().getCurrentUser().getTags());
        } else {
            LabelActivity.start(this, null);
        }
    }

    @OnClick(R.id.tv_record)
    void playRecord() {
        VoicesDlg voicesDlg = new VoicesDlg();
        // The dialog gets the stored voice URL, or an empty string when none is stored, and
        // reports back through UploadCallBack.
        voicesDlg.setCallBack(TextUtils.isEmpty(UserManager.getInstance().getVoiceUrl()) ? "" : UserManager.getInstance().getVoiceUrl(), new VoicesDlg.UploadCallBack() {
            @Override
            public void upLoadSuccess(String strUrl, long lDuration) {
                UserManager.getInstance().setVoiceUrl(strUrl);
                // The duration is stored as text so initData can parse it back later; if
                // formatting throws NumberFormatException the zero placeholder is shown instead.
                UserManager.getInstance().setVoiceDuration("" + lDuration);
                try {
                    record.setText(VoicesDlg.timeToString((int) lDuration));
                } catch (NumberFormatException e) {
                    record.setText("00'00\"");
                }
                // Clearing the hint and showing voiceStart matches what initData does when a
                // recording exists.
                record.setHint("");
                voiceStart.setVisibility(View.VISIBLE);
            }

            @Override
            public void upLoadFail() {
                ToastUtil.centerToast(UserCenterActivity.this, "录音失败");
            }
        });
        voicesDlg.show(getSupportFragmentManager(), "VoiceDialogFragment");
    }

    @OnClick(R.id.tv_age)
    void clickAge() {
        // A picker still showing is closed first so two picker windows never stack.
        if (pvOptions != null && pvOptions.isShowing()) {
            pvOptions.dismiss();
        }
        pvOptions = new OptionsPickerView<String>(this);
        final ArrayList<String> ages = new ArrayList<>();
        // Index 0 is a blank entry, followed by ages 16 to 55, 41 entries in all: index 1 gives
        // "16" and index 40 gives "55". Choosing the blank entry uploads an empty age.
        ages.add("");
        for (int i = 16; i <= 55; i++) {
            ages.add(String.valueOf(i));
        }
        pvOptions.setPicker(ages);
        pvOptions.setTitle("年龄");
        pvOptions.setCyclic(false);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                final String ageStr = ages.get(options1);
                // The label, the stored age and the change event all wait for the server's answer;
                // a failure leaves the old age showing.
                uploadAttr("age", ageStr, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (age != null) age.setText(ageStr);
                        UserManager.getInstance().setAge(ageStr);
                        EventBus.getDefault().post(new UserProfileChangedEvent());
                    }
                });
            }
        });
        pvOptions.show();
    }

    @OnClick(R.id.tv_birthday)
    void clickBirthday() {
        if (pvOptions != null && pvOptions.isShowing()) {
            pvOptions.dismiss();
        }
        pvOptions = new OptionsPickerView<String>(this);
        final ArrayList<String> months = DateUtil.getMonths();
        final ArrayList<ArrayList<String>> daysEveryMonth = DateUtil.getDaysEverymonth();
        // The true flag links the two wheels, so the day wheel shows daysEveryMonth's list for
        // whichever month is chosen.
        pvOptions.setPicker(months, daysEveryMonth, true);
        pvOptions.setTitle("选择生日");
        pvOptions.setCyclic(false);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The stored form is the month entry, a dash and the day entry as they appear in
                // the two lists; wheel indexes 2 and 4 join months.get(2) with
                // daysEveryMonth.get(2).get(4).
                final String value = months.get(options1) + "-" + daysEveryMonth.get(options1).get(option2);
                uploadAttr("birthday", value, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (birthday != null) birthday.setText(value);
                        // Constellation is worked out from the wheel indexes plus one, so indexes
                        // 2 and 4 become month 3, day 5; initData instead parses the two numbers
                        // back out of the stored string.
                        if (constellation != null) constellation.setText(DateUtil.date2Constellation(options1 + 1, option2 + 1));
                        UserManager.getInstance().setBirthday(value);
                        EventBus.getDefault().post(new UserProfileChangedEvent());
                    }
                });

            }
        });
        pvOptions.show();
    }

    @OnClick(R.id.tv_topics)
    void clickTopics() {
        // The first tap with no cached options fetches them behind a spinner and then opens the
        // selector; later taps open it straight away.
        if (fairyOption == null) {
            getFairyOptions(TYPE_TOPICS);
        } else {
            displayPicker(TYPE_TOPICS);
        }
    }

    @OnClick(R.id.tv_voice_attr)
    void clickVoiceAttr() {
        if (fairyOption == null) {
            getFairyOptions(TYPE_SOUND);
        } else {
            displayPicker(TYPE_SOUND);
        }
    }

    @OnClick(R.id.tv_marriage_state)
    void clickMarriageState() {
        // Marriage choices are a fixed list inside displayPicker, so no fetch is needed.
        displayPicker(TYPE_MARRIAGE);
    }

    @OnClick(R.id.tv_character)
    void clickCharacter() {
        if (fairyOption == null) {
            getFairyOptions(TYPE_PERSONALITY);
        } else {
            displayPicker(TYPE_PERSONALITY);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering first means edit events posted while this screen is alive reach the onEvent
        // methods.
        EventBus.getDefault().register(this);
        if (fairyOption == null) {
            // This fetch is silent, with no spinner and no error message; it only fills
            // fairyOption in advance for the option selectors.
            getFairyOptions();
        }
        // initData runs before the watcher is added, so putting the stored price into unitPrice
        // schedules no upload.
        initData();
        unitPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String result = s.toString();
                // Text of exactly "0" does nothing: no cancel and no new upload. Any other change
                // cancels the pending upload and, if the text is non-empty, schedules a new one
                // 500 ms later, so typing 1, 12 and 120 quickly sends one upload of 120. Clearing
                // the field only cancels.
                if (!"0".equals(result)) {
                    unitPrice.requestFocus();
                    handler.removeMessages(TRIGGER_PRICE_UPLOAD);
                    if (!TextUtils.isEmpty(s.toString())) {
                        handler.sendEmptyMessageDelayed(TRIGGER_PRICE_UPLOAD, 500);
                    }
                }
            }
        });

        // Any scroll of the page closes the keyboard and takes focus off the price field.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                hideKeyboard(scrollView.getWindowToken());
                unitPrice.clearFocus();
            }
        });
    }

    /**
     * Bound to the main looper so price uploads start on the UI thread; the text is read when the
     * message fires, not when it was scheduled.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case TRIGGER_PRICE_UPLOAD: {
                    String priceStr = unitPrice.getText().toString();
                    int priceInt = 0;
                    try {
                        // Non-numeric text, including an empty field or a number past int range,
                        // ends here without an upload.
                        priceInt = Integer.parseInt(priceStr);
                    } catch (NumberFormatException e) {
                        break;
                    }
                    // Above 999 the field is reset to the stored price, shown as price / 100 with
                    // integer division (2550 shows as 25), or emptied with no user. Setting the
                    // text fires the watcher again, which schedules an upload of that restored value.
                    if (priceInt > 999) {
                        User user = UserManager.getInstance().getCurrentUser();
                        unitPrice.setText(user == null ? "" : user.getPrice() / 100 + "");
                        ToastUtil.centerToast(UserCenterActivity.this, "通话价格上限为999");
                        break;
                    }
                    // The typed price is multiplied by 100 for upload, so typing 25 sends "2500",
                    // and initData divides by 100 for display.
                    final String uploadPriceStr = (priceInt * 100) + "";
                    uploadAttr("price", uploadPriceStr, new Callback() {
                        @Override
                        public void onSuccess() {
                            UserManager.getInstance().setPrice(uploadPriceStr);
                            EventBus.getDefault().post(new UserProfileChangedEvent());
                        }
                    });
                    break;
                }

            }
            // Returning false lets the Handler's own handleMessage run as well, and this Handler
            // does not override it.
            return false;
        }
    });

    private void hideKeyboard(IBinder token) {
        // A null token, as from a view not attached to a window, means there is no keyboard to
        // hide.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops events from reaching this activity after it is gone. The open
        // spinner and picker are dismissed so their windows do not outlive it. A price still
        // waiting for its 500 ms is sent now, while the views are bound.
        if (handler.hasMessages(TRIGGER_PRICE_UPLOAD)) {
            // dispatchMessage runs the callback at once on this thread and leaves the queued
            // message in place, which is why it is removed right after.
            handler.dispatchMessage(handler.obtainMessage(TRIGGER_PRICE_UPLOAD));
        }
        handler.removeMessages(TRIGGER_PRICE_UPLOAD);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
        }
        if (pvOptions != null && pvOptions.isShowing()) {
            pvOptions.dismiss();
        }
    }

    @Subscribe
    public void onEvent(TypeInNicknameEvent event) {
        // Like every edit below: upload the one attribute, then on a server response set the view
        // if it is still bound, store the value in UserManager and post UserProfileChangedEvent.
        final String value = event.getNickname();
        uploadAttr("nickname", value, new Callback() {
            @Override
            public void onSuccess() {
                if (nickname != null) nickname.setText(value);
                UserManager.getInstance().setNickname(value);
                EventBus.getDefault().post(new UserProfileChangedEvent());
            }
        });
    }

    @Subscribe
    public void onEvent(TypeInSignatureEvent signatureEvent) {
        final String value = signatureEvent.getSignature();

        uploadAttr("signature", value, new Callback() {
            @Override
            public void onSuccess() {
                if (signature != null) signature.setText(value);
                UserManager.getInstance().setSignature(value);
                EventBus.getDefault().post(new UserProfileChangedEvent());
            }
        });
    }

    @Subscribe
    public void onEvent(UserProfileChangedEvent userProfileChangedEvent) {
        // Reloads the first album photo's thumbnail after any successful edit; a null or empty
        // photo list leaves pickedImgs as it is. The other handlers' posts also arrive here, since
        // this activity is itself registered.
        if (UserManager.getInstance().getPhotos() != null && !UserManager.getInstance().getPhotos().isEmpty()) {
            Picasso.with(this).load(AliyunPictureUtil.loadThumb(UserManager.getInstance().getPhotos().get(0))).into(pickedImgs);
        }
    }

    @Subscribe
    public void onEvent(PickLabelEvent pickLabelEvent) {
        // The picked labels are joined into one string, and that same string is uploaded, shown
        // and stored.
        final String value = DatabaseManager.parseListToString(pickLabelEvent.getLabelList());

        uploadAttr("tags", value, new Callback() {
            @Override
            public void onSuccess() {
                if (label != null) label.setText(value);
                UserManager.getInstance().setTags(value);
                EventBus.getDefault().post(new UserProfileChangedEvent());
            }
        });
    }

    @Subscribe
    public void onEvent(PickTopicEvent pickTopicEvent) {
        // Same path as labels, under the "topics" key.
        final String value = DatabaseManager.parseListToString(pickTopicEvent.getTopicList());
        uploadAttr("topics", value, new Callback() {
            @Override
            public void onSuccess() {
                if (topics != null) topics.setText(value);
                UserManager.getInstance().setTopics(value);
                EventBus.getDefault().post(new UserProfileChangedEvent());
            }
        });
    }

    /**
     * Sends the token plus exactly one attribute. callback runs only when a response arrives; after
     * onDestroy the views are unbound and it stores the value without showing it.
     * Transport failures and server errors only show a toast, leaving the view and UserManager
     * unchanged. A null callback is allowed.
     */
    private void uploadAttr(String key, String value, final Callback callback) {
        // Each call builds a new map with two entries, for example token plus age=30 for
        // uploadAttr("age", "30", ...); the reply is parsed as BaseModel and its content is not
        // read.
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getInstance().getToken());
        params.put(key, value);
        AccountNetWorker netWorker = new AccountNetWorker();
        netWorker.fairyEdit(params, new ResponseCallback(BaseModel.class) {
            @Override
            public void onFailure(Request request, IOException e) {
                ToastUtil.centerToast(UserCenterActivity.this, "修改失败，请稍后再试");
            }

            @Override
            public void onResponse(Object response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onReceivedError(int errorCode, String description) {
                ToastUtil.centerToast(UserCenterActivity.this, description);
            }
        });
    }

    private void initData() {
        // With no current user nothing is filled and the views keep their layout defaults.
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            if (!TextUtils.isEmpty(user.getAvatar())) {
                Picasso.with(this).load(AliyunPictureUtil.loadThumb(user.getAvatar())).placeholder(R.mipmap.avatar_def).into(avatar);
            }
            nickname.setText(user.getNickname());
            // Gender code 0 shows unknown, 1 shows male and any other value shows female, so 2 and
            // 5 both show female.
            gender.setText(user.getGender() == 0 ? "未知" : user.getGender() == 1 ? "男" : "女");
            if (UserManager.getInstance().getPhotos() != null && !UserManager.getInstance().getPhotos().isEmpty()) {
                Picasso.with(this).load(AliyunPictureUtil.loadThumb(UserManager.getInstance().getPhotos().get(0))).into(pickedImgs);
            }
            signature.setText(user.getSignature());
            label.setText(DatabaseManager.parseListToString(user.getTags()));
            // Price is kept in hundredths: a stored 2550 shows as 25, and a price of 0 or less
            // leaves the field empty.
            if (user.getPrice() > 0) {
                unitPrice.setText(user.getPrice() / 100 + "");
            }
            if (!TextUtils.isEmpty(user.getVoiceDuration())) {
                try {
                    // The stored duration is parsed as a float and truncated, so "12.7" becomes 12
                    // before formatting; text that does not parse shows the zero placeholder.
                    record.setText(VoicesDlg.timeToString((int) Float.parseFloat(user.getVoiceDuration())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    record.setText("00'00\"");
                }
                record.setHint("");
                voiceStart.setVisibility(View.VISIBLE);
            } else {
                voiceStart.setVisibility(View.GONE);
            }
            if (user.getAge() > 0) {
                age.setText(user.getAge() + "");
            }
            if (!TextUtils.isEmpty(user.getBirthday())) {
                birthday.setText(user.getBirthday());
                try {
                    // A birthday like "3-5" splits into month 3 and day 5 for the constellation;
                    // any parse failure or missing part leaves the constellation unchanged while
                    // the birthday text is still shown.
                    String[] birth = user.getBirthday().split("-");
                    constellation.setText(DateUtil.date2Constellation(Integer.parseInt(birth[0]), Integer.parseInt(birth[1])));
                } catch (Exception ignore) {
                }
            }
            // These four strings are shown as stored; later picks are uploaded through
            // displayPicker and onEvent(PickTopicEvent).
            topics.setText(user.getTopics());
            voice.setText(user.getVoice());
            marriage.setText(user.getRelationship());
            character.setText(user.getPersonality());
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user_center;
    }

    @Override
    protected void handleToobarTitle(Toolbar toolbar) {
        super.handleToobarTitle(toolbar);
        toolbar.setTitle("个人资料");
    }

    private void pickImage() {
        // The PhotoUtil instance is not kept; onActivityResult handles the results for
        // PhotoUtil.REQUEST_ALBUM and REQUEST_CAMERA.
        new PhotoUtil(this);
    }

    /**
     * Prefetch used by onCreate: failures and errors are ignored, and a reply without data leaves
     * fairyOption as it was.
     */
    private void getFairyOptions() {
        AccountNetWorker netWorker = new AccountNetWorker();
        netWorker.getFairyOptions(UserManager.getInstance().getToken(), new ResponseCallback(FairyOptionEntity.class) {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Object response) {
                FairyOptionEntity fairyOptionEntity = (FairyOptionEntity) response;
                if (fairyOptionEntity.getData() != null) {
                    fairyOption = fairyOptionEntity.getData();
                }
            }

            @Override
            public void onReceivedError(int errorCode, String description) {
            }
        });
    }

    /**
     * Shows a spinner, fetches the option lists, then opens the selector for type. This spinner is
     * kept in the hud field that onDestroy dismisses. Only personality, topics and sound reopen
     * after the fetch.
     */
    private void getFairyOptions(final int type) {
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).show();
        AccountNetWorker netWorker = new AccountNetWorker();
        netWorker.getFairyOptions(UserManager.getInstance().getToken(), new ResponseCallback(FairyOptionEntity.class) {
            @Override
            public void onFailure(Request request, IOException e) {
                hud.dismiss();
                ToastUtil.centerToast(UserCenterActivity.this, "无法获取数据，请稍后重试");
            }

            @Override
            public void onResponse(Object response) {
                hud.dismiss();
                // A reply after onDestroy finds the views unbound and opens no picker.
                if (topics == null) {
                    return;
                }
                FairyOptionEntity fairyOptionEntity = (FairyOptionEntity) response;
                if (fairyOptionEntity.getData() == null) {
                    // A reply with no data is handled like a transport failure and shows the same
                    // retry toast.
                    onFailure(null, null);
                } else {
                    fairyOption = fairyOptionEntity.getData();
                    switch (type) {
                        case TYPE_PERSONALITY:
                            displayPicker(TYPE_PERSONALITY);
                            break;
                        case TYPE_TOPICS:
                            displayPicker(TYPE_TOPICS);
                            break;
                        case TYPE_SOUND:
                            displayPicker(TYPE_SOUND);
                            break;
                    }
                }
            }

            @Override
            public void onReceivedError(int errorCode, String description) {
                hud.dismiss();
                ToastUtil.centerToast(UserCenterActivity.this, description);
            }
        });
    }

    private void displayPicker(final int type) {
        // Every case except marriage reads fairyOption, so callers must have it loaded. A fresh
        // picker replaces pvOptions on each call, even for topics, which opens a screen instead.
        if (pvOptions != null && pvOptions.isShowing()) {
            pvOptions.dismiss();
        }
        pvOptions = new OptionsPickerView<String>(this);
        switch (type) {
            case TYPE_PERSONALITY:
                pvOptions.setTitle("性格");
                pvOptions.setPicker((ArrayList) fairyOption.getPersonality());
                pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // The chosen index reads the same list the wheel was built from, and the
                        // result is uploaded under the "personality" key.
                        final String result = fairyOption.getPersonality().get(options1);
                        uploadAttr("personality", result, new Callback() {
                            @Override
                            public void onSuccess() {
                                if (character != null) character.setText(result);
                                UserManager.getInstance().setPersonality(result);
                                EventBus.getDefault().post(new UserProfileChangedEvent());
                            }
                        });
                    }
                });
                pvOptions.setCyclic(false);
                pvOptions.show();
                break;
            case TYPE_TOPICS:
                // Topics are chosen on a separate screen, which gets every server topic and the
                // current selection parsed back from the topics text.
                TopicsActivity.start(this, (ArrayList) fairyOption.getTopics(), DatabaseManager.parseStringToList(topics.getText().toString()));
                break;
            case TYPE_SOUND:
                pvOptions.setTitle("声音");
                pvOptions.setPicker((ArrayList) fairyOption.getSound());
                pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // Sound choices are uploaded under the "voice" key.
                        final String result = fairyOption.getSound().get(options1);
                        uploadAttr("voice", result, new Callback() {
                            @Override
                            public void onSuccess() {
                                if (voice != null) voice.setText(result);
                                UserManager.getInstance().setVoice(result);
                                EventBus.getDefault().post(new UserProfileChangedEvent());
                            }
                        });
                    }
                });
                pvOptions.setCyclic(false);
                pvOptions.show();
                break;
            case TYPE_MARRIAGE:
                pvOptions.setTitle("情感");
                // Four fixed choices, the last being the undisclosed option; the choice is
                // uploaded under "relationship".
                final ArrayList<String> relationships = new ArrayList<>();
                relationships.add("单身中");
                relationships.add("已脱单");
                relationships.add("失恋求解救");
                relationships.add("保密");
                pvOptions.setPicker(relationships);
                pvOptions.setCyclic(false);
                pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        final String result = relationships.get(options1);
                        uploadAttr("relationship", result, new Callback() {
                            @Override
                            public void onSuccess() {
                                if (marriage != null) marriage.setText(result);
                                UserManager.getInstance().setRelationship(result);
                                EventBus.getDefault().post(new UserProfileChangedEvent());
                            }
                        });
                    }
                });
                pvOptions.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, whatever the request code, only shows the failure
        // toast.
        if (Activity.RESULT_OK != resultCode) {
            ToastUtil.centerToast(this, "获取图片失败");
        } else {
            Bitmap bm = null;
            // request 0: picked from the album, request 1: camera capture
            if (requestCode == PhotoUtil.REQUEST_ALBUM && resultCode == Activity.RESULT_OK) {
                String albumPath = PhotoUtil.getAlbumPath(this, data);
                bm = PhotoUtil.readBitmapAutoSize(albumPath);
            }
            if (PhotoUtil.REQUEST_CAMERA == requestCode && resultCode == Activity.RESULT_OK) {
                String photoPath = PhotoUtil.getPhotoPath();
                bm = PhotoUtil.readBitmapAutoSize(photoPath);
            }

            if (null != bm) {
                // The bitmap goes to centerSquareScaleBitmap with size 640, and the result is
                // saved under the user id followed by upload.jpg, so for uid 42 the file is
                // 42upload.jpg.
                Bitmap bitmap = ImageUtil.centerSquareScaleBitmap(bm, 640);
                File mFilePic = ImageUtil.SaveBitmap(UserManager.getInstance().getUid() + "upload.jpg", bitmap);

                // Reassigning hud means onDestroy dismisses this upload's spinner rather than an
                // older one.
                hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).show();
                AccountNetWorker netWorker = new AccountNetWorker();
                netWorker.modifyAvatar(UserManager.getInstance().getToken(), mFilePic, new ResponseCallback(AvatarEntity.class) {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        hud.dismiss();
                        ToastUtil.centerToast(UserCenterActivity.this, "修改头像失败，请稍后重试");
                    }

                    @Override
                    public void onResponse(Object response) {
                        hud.dismiss();
                        AvatarEntity avatarEntity = (AvatarEntity) response;
                        String avatarUrl = avatarEntity.getData();
                        // An empty URL in the reply counts as failure and shows the retry toast;
                        // the avatar and the stored URL change only when a real URL comes back.
                        if (TextUtils.isEmpty(avatarUrl)) {
                            onFailure(null, null);
                        } else {
                            Picasso.with(UserCenterActivity.this).load(AliyunPictureUtil.loadThumb(avatarUrl)).into(avatar);
                            UserManager.getInstance().setAvatar(avatarUrl);
                            EventBus.getDefault().post(new UserProfileChangedEvent());
                        }
                    }

                    @Override
                    public void onReceivedError(int errorCode, String description) {
                        hud.dismiss();
                        ToastUtil.centerToast(UserCenterActivity.this, description);
                    }
                });
            } else {
                // An OK result from another request code, or an image that could not be read, ends
                // here.
                ToastUtil.centerToast(this, "获取图片失败");
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // 拦截系统返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes an open picker and is consumed, so the activity stays; with no picker
            // open the key gets the default handling.
            if (pvOptions != null && pvOptions.isShowing()) {
                pvOptions.dismiss();
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;

    }

    /**
     * Success hook for uploadAttr, run only when a response arrives; failures never reach it.
     */
    interface Callback {
        void onSuccess();
    }

}
