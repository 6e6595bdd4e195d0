/*
 * Shows a read-only preview of the current user's profile and lets the user open the photo album
 * and play a recorded greeting. onCreate runs initData, which reads the current user and photo
 * list from UserManager and writes them into the bound views. With no current user, every view
 * keeps its layout state. Clicking the record view builds a MediaPlayer held in voicePlayer, which
 * the next click and onDestroy both release, so at most one player is alive at a time. start is
 * the static launcher for this screen.
 */
package com.cyrelin.business.account;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyrelin.business.R;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.db.DatabaseManager;
import com.cyrelin.business.account.model.element.User;
import com.cyrelin.business.common.BaseActivity;
import com.cyrelin.business.util.AliyunPictureUtil;
import com.cyrelin.business.util.DateUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class PreviewActivity extends BaseActivity {

    @BindView(R.id.riv_avatar)
    RoundedImageView avatar;
    @BindView(R.id.iv_picked_imgs)
    ImageView pickedImgs;
    @BindView(R.id.tv_nickname)
    TextView nickname;
    @BindView(R.id.tv_gender)
    TextView gender;
    @BindView(R.id.tv_signature)
    TextView signature;
    @BindView(R.id.tv_label)
    TextView label;
    @BindView(R.id.iv_record_start)
    ImageView recordStart;
    @BindView(R.id.tv_record)
    TextView record;
    @BindView(R.id.et_unit_price)
    TextView unitPrice;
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
     * Null when nothing is loaded. It is replaced on each playRecord that gets past its early
     * return, and releaseVoice frees and nulls it.
     */
    private MediaPlayer voicePlayer;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_preview;
    }

    @Override
    protected void handleToobarTitle(Toolbar toolbar) {
        super.handleToobarTitle(toolbar);
        toolbar.setTitle("预览资料");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData writes straight into the bound fields, so the views must already be bound when
        // super.onCreate returns.
        initData();
    }

    private void initData() {
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            if (!TextUtils.isEmpty(user.getAvatar())) {
                // The avatar is loaded through loadThumb only when its URL is non-empty; an empty
                // value leaves the view as laid out.
                Picasso.with(this).load(AliyunPictureUtil.loadThumb(user.getAvatar())).into(avatar);
            }
            nickname.setText(user.getNickname());
            // 0 maps to the unknown label, 1 to male, and every other value to female; for
            // example, 2 and -1 both show female.
            gender.setText(user.getGender() == 0 ? "未知" : user.getGender() == 1 ? "男" : "女");
            // Only the first photo's thumbnail appears here. The whole list is shown by
            // PreviewPhotoActivity when this image is clicked.
            if (UserManager.getInstance().getPhotos() != null &&
                    !UserManager.getInstance().getPhotos().isEmpty()) {
                Picasso.with(this).load(AliyunPictureUtil.loadThumb(
                        UserManager.getInstance().getPhotos().get(0))).into(pickedImgs);
            }
            signature.setText(user.getSignature());
            label.setText(DatabaseManager.parseListToString(user.getTags()));
            // The price is shown as the stored value divided by 100.
            unitPrice.setText(user.getPrice() / 100 + "");
            age.setText(user.getAge() + "");
            if (!TextUtils.isEmpty(user.getBirthday())) {
                birthday.setText(user.getBirthday());
                try {
                    // The birthday is read with the year first and the month second; for example,
                    // 1995-08-20 passes 1995 and 8 to date2Constellation. A non-numeric part or
                    // fewer than two parts throws and is swallowed, which leaves the constellation
                    // blank while the raw birthday still shows.
                    String[] birth = user.getBirthday().split("-");
                    constellation.setText(DateUtil.date2Constellation(Integer.parseInt(birth[0]),
                            Integer.parseInt(birth[1])));
                } catch (Exception ignored) {
                }
            }
            if (!TextUtils.isEmpty(user.getVoiceDuration())) {
                try {
                    // The duration text is parsed as a float and truncated, so 12.7 becomes 12
                    // before formatting. Unparsable text falls back to the zero display. The hint
                    // is cleared and the play icon shown only when a duration exists.
                    record.setText(VoicesDlg.timeToString((int) Float.parseFloat(user.getVoiceDuration())));
                } catch (Exception e) {
                    record.setText("00'00\"");
                }
                record.setHint("");
                recordStart.setVisibility(View.VISIBLE);
            } else {
                recordStart.setVisibility(View.GONE);
            }
            topics.setText(user.getTopics());
            voice.setText(user.getVoice());
            marriage.setText(user.getRelationship());
            character.setText(user.getPersonality());
        }
    }

    @OnClick(R.id.iv_picked_imgs)
    void previewAlbum() {
        PreviewPhotoActivity.start(this);
    }

    /**
     * Plays the stored greeting from its URL, as VoicesDlg does; a tap while it plays stops it.
     */
    @OnClick(R.id.tv_record)
    void playRecord() {
        // isPlaying is read before releaseVoice discards the player, because the state is gone
        // afterwards. A tap during playback therefore ends here. A tap during preparation, when
        // the player is not yet playing, releases that player and starts a fresh one.
        boolean playing = voicePlayer != null && voicePlayer.isPlaying();
        releaseVoice();
        String url = UserManager.getInstance().getVoiceUrl();
        if (playing || TextUtils.isEmpty(url)) {
            return;
        }
        voicePlayer = new MediaPlayer();
        try {
            voicePlayer.setDataSource(url);
            voicePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // prepareAsync returns at once, and onPrepared starts playback later, so the fetch
            // stays off the main thread. If setDataSource throws, the unprepared player stays in
            // voicePlayer until the next release.
            voicePlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseVoice() {
        if (voicePlayer != null) {
            voicePlayer.release();
            voicePlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing before super.onDestroy frees the player even if playback or preparation is
        // still under way.
        releaseVoice();
        super.onDestroy();
    }

    public static final void start(Context context) {
        Intent intent = new Intent(context, PreviewActivity.class);
        context.startActivity(intent);
    }
}
