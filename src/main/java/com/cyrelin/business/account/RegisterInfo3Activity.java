/*
 * Collects the third registration step's profile answers (age, birthday with its derived
 * constellation, topics, voice, relationship state and personality) and submits them. Most fields
 * are filled through an OptionsPickerView that is built fresh on each click and kept in pvOptions.
 * Topics are the exception: they are handed to TopicsActivity and come back as a PickTopicEvent on
 * the default EventBus. The personality, topic and voice lists come from a FairyOption fetched
 * quietly in onCreate, or fetched on demand with a spinner if a click comes first. submit posts
 * the trimmed texts, then on success copies them into UserManager and opens AuditActivity.
 */
package com.cyrelin.business.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.cyrelin.business.R;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.db.DatabaseManager;
import com.cyrelin.business.account.event.PickTopicEvent;
import com.cyrelin.business.account.model.element.FairyOption;
import com.cyrelin.business.account.model.element.User;
import com.cyrelin.business.account.model.entity.FairyOptionEntity;
import com.cyrelin.business.chat.model.BaseModel;
import com.cyrelin.business.common.BaseActivity;
import com.cyrelin.business.network.netcallback.ResponseCallback;
import com.cyrelin.business.network.worker.AccountNetWorker;
import com.cyrelin.business.util.DateUtil;
import com.cyrelin.business.util.ToastUtil;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RegisterInfo3Activity extends BaseActivity {
    /**
     * This is the picker currently shown, if any; each opener dismisses it before replacing it,
     * and onKeyDown checks it so that back closes a picker first.
     */
    OptionsPickerView pvOptions;
    @BindView(R.id.et_age)
    TextView age;
    @BindView(R.id.tv_birthday)
    TextView birthday;
    @BindView(R.id.tv_constellation)
    TextView constellation;
    @BindView(R.id.tv_topics)
    TextView topics;
    @BindView(R.id.tv_voice_attr)
    TextView voiceAttr;
    @BindView(R.id.tv_marriage_state)
    TextView marriageState;
    @BindView(R.id.tv_character)
    TextView character;
    @BindView(R.id.btn_confirm)
    Button confirm;
    /**
     * This spinner is shown during submit and kept as a field so onDestroy can dismiss it if the
     * activity goes away before the request returns.
     */
    private KProgressHUD hud;
    /**
     * These type codes travel from the click handlers, through getFairyOptions(int), to
     * displayPicker, which uses them to choose the list to show.
     */
    private static final int TYPE_PERSONALITY = 1;
    private static final int TYPE_TOPICS = 2;
    private static final int TYPE_TAG = 3;
    private static final int TYPE_SOUND = 4;
    private static final int TYPE_MARRIAGE = 5;

    /**
     * Holds the server-supplied option lists. It stays null until a fetch returns non-null data,
     * and the click handlers test it to decide between fetching and showing.
     */
    private FairyOption fairyOption;

    /**
     * The intent carries no extras, because initData reads the earlier values from UserManager.
     */
    public static final void start(Context context) {
        Intent intent = new Intent(context, RegisterInfo3Activity.class);
        context.startActivity(intent);
    }

    @OnClick(R.id.et_age)
    void clickAge() {
        // Dismissing the old picker before building a new one keeps a single picker on screen and
        // leaves pvOptions pointing at the visible one.
        if (pvOptions != null && pvOptions.isShowing()) {
            pvOptions.dismiss();
        }
        pvOptions = new OptionsPickerView(this);
        final ArrayList<String> ages = new ArrayList<>();
        // Index 0 is an empty entry, followed by 16 through 55, so the list has 41 items. Picking
        // index 0 clears the field, index 1 gives "16" and index 40 gives "55".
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
                // options1 indexes straight into ages, the same list that was handed to setPicker.
                age.setText(ages.get(options1));
            }
        });
        pvOptions.show();
    }

    @OnClick(R.id.tv_birthday)
    void clickBirthday() {
        if (pvOptions != null && pvOptions.isShowing()) {
            pvOptions.dismiss();
        }
        pvOptions = new OptionsPickerView(this);
        final ArrayList<String> months = DateUtil.getMonths();
        final ArrayList<ArrayList<String>> daysEveryMonth = DateUtil.getDaysEverymonth();
        // This is a linked two-level picker: the second column shows daysEveryMonth.get(options1)
        // for the month chosen in the first.
        pvOptions.setPicker(months, daysEveryMonth, true);
        pvOptions.setTitle("选择生日");
        pvOptions.setCyclic(false);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The text joins month and day with "-", the same separator initData splits on
                // when it reloads a saved birthday.
                birthday.setText(months.get(options1) + "-" + daysEveryMonth.get(options1).get(option2));
                // The picker indices are zero-based, so adding 1 gives one-based positions.
                // Choosing the third month and its fifteenth entry passes 3 and 15.
                constellation.setText(DateUtil.date2Constellation(options1 + 1, option2 + 1));
            }
        });
        pvOptions.show();
    }

    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
        return format.format(date);
    }

    @OnClick(R.id.tv_topics)
    void clickTopics() {
        // Without loaded options, the click fetches them with a spinner and the picker opens from
        // the fetch callback; otherwise the picker opens at once.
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
        // No fetch is needed here, because the relationship list is fixed inside displayPicker.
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

    @OnClick(R.id.btn_confirm)
    void submit() {
        // All six values are read from the shown text, trimmed and sent without checks, so empty
        // fields reach the server as empty strings.
        final String ageStr = age.getText().toString().trim();
        final String birthdayStr = birthday.getText().toString().trim();
        final String topicsStr = topics.getText().toString().trim();
        final String voiceStr = voiceAttr.getText().toString().trim();
        final String marriageStr = marriageState.getText().toString().trim();
        final String characterStr = character.getText().toString().trim();

        // Assigned to the field so onDestroy can dismiss it; each callback below dismisses it
        // first.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .show();
        AccountNetWorker netWorker = new AccountNetWorker();
        netWorker.registerInfo3(UserManager.getInstance().getToken(),ageStr,birthdayStr,topicsStr,voiceStr,marriageStr,characterStr, new ResponseCallback(BaseModel.class) {
            @Override
            public void onFailure(Request request, IOException e) {
                hud.dismiss();
                ToastUtil.centerToast(RegisterInfo3Activity.this, "提交失败，请稍后重试");
            }

            @Override
            public void onResponse(Object response) {
                hud.dismiss();

                // The profile cache is updated only after the server accepts, using the values
                // captured when submit was tapped rather than re-reading the views.
                UserManager.getInstance().setAge(ageStr);
                UserManager.getInstance().setBirthday(birthdayStr);
                UserManager.getInstance().setTopics(topicsStr);
                UserManager.getInstance().setVoice(voiceStr);
                UserManager.getInstance().setRelationship(marriageStr);
                UserManager.getInstance().setPersonality(characterStr);

                // Success moves on to AuditActivity; this activity is not finished here.
                AuditActivity.start(RegisterInfo3Activity.this);
            }

            @Override
            public void onReceivedError(int errorCode, String description) {
                hud.dismiss();
                ToastUtil.centerToast(RegisterInfo3Activity.this, description);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so PickTopicEvent posts reach onEvent while the activity lives;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        if (fairyOption == null) {
            // This is a silent prefetch whose failures are ignored; a later click on a
            // server-backed field retries with a spinner.
            getFairyOptions();
        }

        initData();
    }

    private void initData() {
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            // An age of zero or less counts as unset and leaves the field empty.
            if (user.getAge() > 0) {
                age.setText(user.getAge() + "");
            }
            if (!TextUtils.isEmpty(user.getBirthday())) {
                birthday.setText(user.getBirthday());

                try {
                    // Expects month-day text such as "3-15", which gives date2Constellation(3,
                    // 15). Text in any other shape throws, which leaves the constellation blank
                    // while the birthday still shows.
                    final String[] birth = user.getBirthday().split("-");
                    constellation.setText(DateUtil.date2Constellation(Integer.parseInt(birth[0]), Integer.parseInt(birth[1])));
                } catch (Exception e) {
                }
            }

            // These four values are copied as they are, including empty ones.
            topics.setText(user.getTopics());
            voiceAttr.setText(user.getVoice());
            marriageState.setText(user.getRelationship());
            character.setText(user.getPersonality());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);

        if (hud != null && hud.isShowing()) {
            hud.dismiss();
        }
    }

    @Subscribe
    public void onEvent(final PickTopicEvent pickTopicEvent) {
        // parseListToString joins the event's list into one string, and displayPicker later splits
        // the field text back with parseStringToList to pass the current selection.
        topics.setText(DatabaseManager.parseListToString(pickTopicEvent.getTopicList()));
    }

    /**
     * Background variant with no spinner and no messages; it only stores the options when the
     * response carries data.
     */
    private void getFairyOptions() {
        AccountNetWorker netWorker = new AccountNetWorker();
        netWorker.getFairyOptions(UserManager.getInstance().getToken(),new ResponseCallback(FairyOptionEntity.class) {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Object response) {
                final FairyOptionEntity fairyOptionEntity = (FairyOptionEntity) response;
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
     * Foreground variant used by clicks. It shows its own local spinner, separate from the hud
     * field, stores the options and then opens the picker for type.
     */
    private void getFairyOptions(final int type) {
        final KProgressHUD hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .show();

        AccountNetWorker netWorker = new AccountNetWorker();
        netWorker.getFairyOptions(UserManager.getInstance().getToken(), new ResponseCallback(FairyOptionEntity.class) {
            @Override
            public void onFailure(Request request, IOException e) {
                hud.dismiss();
                ToastUtil.centerToast(RegisterInfo3Activity.this, "无法获取数据，请稍后重试");
            }

            @Override
            public void onResponse(Object response) {
                hud.dismiss();
                final FairyOptionEntity fairyOptionEntity = (FairyOptionEntity) response;
                // A response without data is handled like a network failure, so the user sees the
                // retry message instead of an empty picker.
                if (fairyOptionEntity.getData() == null) {
                    onFailure(null, null);
                    return;
                }

                fairyOption = fairyOptionEntity.getData();

                // Only the three server-backed types open a picker here; any other code does
                // nothing.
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

                    default:
                        break;
                }
            }

            @Override
            public void onReceivedError(int errorCode, String description) {
                hud.dismiss();
                ToastUtil.centerToast(RegisterInfo3Activity.this, description);
            }
        });
    }

    private void displayPicker(int type) {

        if (pvOptions != null && pvOptions.isShowing()) {
            pvOptions.dismiss();
        }
        pvOptions = new OptionsPickerView(this);

        switch (type) {
            case TYPE_PERSONALITY:
                pvOptions.setTitle("性格");
                // The picker and its select listener both read fairyOption.getPersonality(), so
                // the chosen index maps back to the entry that was shown.
                pvOptions.setPicker((ArrayList<String>) fairyOption.getPersonality());
                pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        String result = fairyOption.getPersonality().get(options1);
                        character.setText(result);
                    }
                });

                pvOptions.setCyclic(false);
                pvOptions.show();
                break;

            case TYPE_TOPICS:
                // Topics use a separate screen instead of the picker. It receives all server
                // topics plus the current selection parsed from the field text, and its result
                // returns through onEvent.
                TopicsActivity.start(this, (ArrayList<String>) fairyOption.getTopics(), DatabaseManager.parseStringToList(topics.getText().toString()));
                break;
            case TYPE_SOUND:
                pvOptions.setTitle("声音");
                // The voice case mirrors personality: the same getSound() list feeds both the
                // picker and the listener, so indices line up.
                pvOptions.setPicker((ArrayList<String>) fairyOption.getSound());
                pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        String result = fairyOption.getSound().get(options1);
                        voiceAttr.setText(result);
                    }
                });

                pvOptions.setCyclic(false);
                pvOptions.show();
                break;

            case TYPE_MARRIAGE:
                pvOptions.setTitle("情感");
                // The list is built locally, and the listener reads the same list, so the index
                // maps to the shown label.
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
                        String result = relationships.get(options1);
                        marriageState.setText(result);
                    }
                });
                pvOptions.show();
                break;

            default:
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        // Names the layout resource, which must contain every id the binder looks up, since each
        // lookup is required.
        return R.layout.activity_register_info3;
    }

    @Override
    protected void handleToobarTitle(Toolbar toolbar) {
        super.handleToobarTitle(toolbar);
        // The title marks this as the last of three registration steps.
        toolbar.setTitle("认证资料(3/3)");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back first closes an open picker and reports the key as handled; only when no picker is
        // showing does it reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
}
