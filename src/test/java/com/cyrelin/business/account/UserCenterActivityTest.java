package com.cyrelin.business.account;

import android.os.Looper;

import com.cyrelin.business.R;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.event.TypeInNicknameEvent;
import com.cyrelin.stub.ApiServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The profile editor: every change goes to /profile/fairy/edit (the avatar to /profile/avatar) and is posted. */
public class UserCenterActivityTest extends ProfileTestCase {

    private final Changes changes = new Changes();

    private UserCenterActivity screen() throws Exception {
        EventBus.getDefault().register(changes);
        UserCenterActivity screen = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        idleUntil(() -> ReflectionHelpers.getField(screen, "fairyOption") != null);
        return screen;
    }

    /** Picks in the picker `field` opens and waits until the screen shows the value the server took. */
    private static void edit(UserCenterActivity screen, int field, String shown, int... indexes) throws Exception {
        click(screen, field);
        pick(indexes);
        idleUntil(() -> shown.equals(text(screen, field)));
    }

    @Test
    public void pickedFieldsAndThePriceAreSentAndPosted() throws Exception {
        ApiServer.Account a = logIn(2);
        UserCenterActivity screen = screen();
        edit(screen, R.id.tv_age, "25", 10);
        edit(screen, R.id.tv_birthday, "12-25", 11, 24);
        assertEquals("摩羯座", text(screen, R.id.tv_constellation));
        edit(screen, R.id.tv_voice_attr, "萝莉音", 0);
        edit(screen, R.id.tv_marriage_state, "保密", 3);
        edit(screen, R.id.tv_character, "知性", 4);
        type(screen, R.id.et_unit_price, "25");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idleUntil(() -> a.price == 2500);

        assertEquals("25 12-25 萝莉音 保密 知性", a.age + " " + a.birthday + " " + a.voice + " " + a.relationship + " " + a.personality);
        idleUntil(() -> changes.count == 6);
        assertEquals(2500, UserManager.getInstance().getCurrentUser().getPrice());
    }

    @Test
    public void fieldsEditedOnOtherScreensAndTheAvatarAreSent() throws Exception {
        ApiServer.Account a = logIn(2);
        String oldAvatar = a.avatar;
        UserCenterActivity screen = screen();
        save(open(screen, R.id.tv_nickname, TypeInNicknameActivity.class), R.id.et_type_in_nickname, "小美");
        save(open(screen, R.id.tv_signature, SignatureActivity.class), R.id.et_signature, "晚上陪你聊天");
        check(open(screen, R.id.tv_label, LabelActivity.class), 0, 1, 2);
        check(open(screen, R.id.tv_topics, TopicsActivity.class), 1);
        click(screen, R.id.riv_avatar);
        pickFromAlbum(screen);
        // a reply to an earlier test may still post its event here: wait for this test's five and the new avatar
        idleUntil(() -> changes.count >= 5 && !oldAvatar.equals(a.avatar) && fileUrl(a.avatar).equals(UserManager.getInstance().getAvatar()));

        assertEquals("小美 晚上陪你聊天 [声音好听, 善解人意] 电影", a.nickname + " " + a.signature + " " + a.tags + " " + a.topics);
        assertEquals("声音好听,善解人意", text(screen, R.id.tv_label));
    }

    @Test
    public void priceAboveTheCapIsRefusedAndServerErrorsChangeNothing() throws Exception {
        ApiServer.Account a = logIn(2);
        UserCenterActivity screen = screen();
        int edits = server.hits("/profile/fairy/edit");
        type(screen, R.id.et_unit_price, "1000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("通话价格上限为999", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(screen, R.id.et_unit_price));
        // the restored text is sent again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idleUntil(() -> server.hits("/profile/fairy/edit") == edits + 1);
        assertEquals(100, a.price);

        server.forceStatus(1004, "修改太频繁");
        click(screen, R.id.tv_marriage_state);
        pick(3);
        idleUntil(() -> "修改太频繁".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(screen, R.id.tv_marriage_state));
        assertEquals(null, a.relationship);
    }

    @Test
    public void aPriceTypedJustBeforeLeavingIsStillSent() throws Exception {
        ApiServer.Account a = logIn(2);
        ActivityController<UserCenterActivity> screen = Robolectric.buildActivity(UserCenterActivity.class).setup();
        type(screen.get(), R.id.et_unit_price, "30");
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idleUntil(() -> a.price == 3000);
    }

    @Test
    public void aNicknameWhoseReplyArrivesAfterLeavingIsStillStored() throws Exception {
        logIn(2);
        ActivityController<UserCenterActivity> screen = Robolectric.buildActivity(UserCenterActivity.class).setup();
        EventBus.getDefault().post(new TypeInNicknameEvent("小美"));
        screen.pause().stop().destroy();
        idleUntil(() -> "小美".equals(UserManager.getInstance().getCurrentUser().getNickname()));
    }
}
