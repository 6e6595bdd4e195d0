package com.cyrelin.business.account;

import android.os.Looper;

import com.cyrelin.business.R;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.stub.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three profile steps after sign-up, against the API stand-in, ending at AuditActivity. */
public class ProfileStepsTest extends ProfileTestCase {

    @Test
    public void stepOneSendsAvatarNicknameAndGender() throws Exception {
        ApiServer.Account a = register();
        RegisterInfoActivity step = Robolectric.buildActivity(RegisterInfoActivity.class).setup().get();
        assertFalse(step.findViewById(R.id.btn_confirm).isEnabled());

        click(step, R.id.iv_avatar);
        takePhoto(step);
        TypeInNicknameActivity nickname = open(step, R.id.tv_nickname, TypeInNicknameActivity.class);
        save(nickname, R.id.et_type_in_nickname, "小");
        assertEquals("昵称过短!", text(nickname, R.id.tv_show_message));
        save(nickname, R.id.et_type_in_nickname, "小美");
        assertTrue(nickname.isFinishing());
        assertEquals("小美", text(step, R.id.tv_nickname));
        assertFalse(step.findViewById(R.id.btn_confirm).isEnabled());
        click(step, R.id.tv_gender);
        pick(1);
        assertEquals("女", text(step, R.id.tv_gender));

        click(step, R.id.btn_confirm);
        open(RegisterInfo2Activity.class, nextStarted(step));
        assertEquals("小美", a.nickname);
        assertEquals(2, a.gender);
        assertTrue(a.avatar.endsWith(".jpg"));
        assertEquals(fileUrl(a.avatar), UserManager.getInstance().getAvatar());
        assertEquals(a.clientNumber, UserManager.getInstance().getClientNumber());
    }

    @Test
    public void stepTwoSendsSignatureLabelsAndPrice() throws Exception {
        ApiServer.Account a = register();
        // what VoicesDlg leaves after an upload (VoicesDlgTest)
        UserManager.getInstance().setVoiceUrl(fileUrl("greeting.aac"));
        UserManager.getInstance().setVoiceDuration("5");
        RegisterInfo2Activity step = Robolectric.buildActivity(RegisterInfo2Activity.class).setup().get();

        click(step, R.id.prl_album);
        assertEquals(AddPhotoActivity.class.getName(), shadowOf(step).getNextStartedActivity().getComponent().getClassName());
        save(open(step, R.id.tv_signature, SignatureActivity.class), R.id.et_signature, "晚上陪你聊天");
        check(open(step, R.id.tv_label, LabelActivity.class), 0, 1, 2, 3);
        assertEquals("最多只能选3个", ShadowToast.getTextOfLatestToast());
        assertEquals("温柔体贴,声音好听,善解人意", text(step, R.id.tv_label));
        type(step, R.id.et_unit_price, "12");

        click(step, R.id.btn_confirm);
        open(RegisterInfo3Activity.class, nextStarted(step));
        assertEquals("晚上陪你聊天", a.signature);
        assertEquals(Arrays.asList("温柔体贴", "声音好听", "善解人意"), a.tags);
        assertEquals(1200, a.price);
    }

    @Test
    public void stepTwoChecksEachFieldBeforeSendingAndShowsServerErrors() throws Exception {
        register();
        int sent = server.hits("/fairy/register/second");
        UserManager.getInstance().setVoiceUrl(fileUrl("greeting.aac"));
        UserManager.getInstance().setVoiceDuration("2");
        RegisterInfo2Activity step = Robolectric.buildActivity(RegisterInfo2Activity.class).setup().get();
        click(step, R.id.btn_confirm);
        assertEquals("请录入签名", ShadowToast.getTextOfLatestToast());
        type(step, R.id.tv_signature, "你好");
        click(step, R.id.btn_confirm);
        assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());
        type(step, R.id.tv_label, "温柔体贴");
        type(step, R.id.et_unit_price, "1000");
        click(step, R.id.btn_confirm);
        assertEquals("通话单价上限999", ShadowToast.getTextOfLatestToast());
        type(step, R.id.et_unit_price, "999");
        click(step, R.id.btn_confirm);
        assertEquals("欢迎语时长需要大于3s", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.hits("/fairy/register/second"));

        UserManager.getInstance().setVoiceDuration("3");
        server.forceStatus(1004, "单价不合法");
        click(step, R.id.btn_confirm);
        idleUntil(() -> "单价不合法".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(step).getNextStartedActivity());
    }

    @Test
    public void stepThreeSendsTheRestAndOpensAudit() throws Exception {
        ApiServer.Account a = register();
        final RegisterInfo3Activity step = Robolectric.buildActivity(RegisterInfo3Activity.class).setup().get();
        idleUntil(() -> ReflectionHelpers.getField(step, "fairyOption") != null);

        click(step, R.id.et_age);
        pick(5);
        click(step, R.id.tv_birthday);
        pick(3, 14);
        assertEquals("4-15", text(step, R.id.tv_birthday));
        assertEquals("白羊座", text(step, R.id.tv_constellation));
        check(open(step, R.id.tv_topics, TopicsActivity.class), 0, 2);
        click(step, R.id.tv_voice_attr);
        pick(2);
        click(step, R.id.tv_marriage_state);
        pick(0);
        click(step, R.id.tv_character);
        pick(1);

        click(step, R.id.btn_confirm);
        open(AuditActivity.class, nextStarted(step));
        assertEquals("20 4-15 情感,音乐 御姐音 单身中 活泼",
                a.age + " " + a.birthday + " " + a.topics + " " + a.voice + " " + a.relationship + " " + a.personality);
        assertEquals(1, a.state);
    }

    @Test
    public void aLabelListArrivingAfterItsScreenIsGoneIsDropped() throws Exception {
        register();
        // the stand-in answers only once the screen is gone, as after a rotation
        synchronized (server) {
            ActivityController<LabelActivity> screen = Robolectric.buildActivity(LabelActivity.class).setup();
            screen.pause().stop().destroy();
        }
        idleUntil(() -> runningRequests() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
