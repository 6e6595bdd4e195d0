package com.cyrelin.business.chat;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelin.business.LoggedInTestCase;
import com.cyrelin.business.R;
import com.cyrelin.business.account.db.DatabaseManager;
import com.cyrelin.business.center.AboutusActivity;
import com.cyrelin.business.chat.complain.ComplainActivity;
import com.cyrelin.business.chat.complain.view.ComplainItemView;
import com.cyrelin.business.chat.custom.RecentContactActivity;
import com.cyrelin.business.chat.custom.TipActivity;
import com.cyrelin.business.chat.rongcloud.RongCloudChatActivity;
import com.cyrelin.business.chat.rongcloud.message.CustomFlowerMessage;
import com.cyrelin.business.chat.rongcloud.message.CustomHangupMessage;
import com.cyrelin.business.chat.rongcloud.message.CustomMissCallMessage;
import com.cyrelin.business.chat.rongcloud.message.CustomRefuseMessage;
import com.cyrelin.business.util.ChatUtil;
import com.cyrelin.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat tab, the private chat, the complaint screen and the tip screen, as a logged-in host whose IM is connected. */
public class ChatTest extends LoggedInTestCase {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        logIn();
        app.onCreate(); // the app starts as this user: the IM connects
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void receive(String from, MessageContent content, long sentTime) {
        Message message = Message.obtain(from, Conversation.ConversationType.PRIVATE, content);
        message.setSentTime(sentTime);
        RongIMClient.receive(message);
    }

    static byte[] json(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of every TextView under the view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void chatTabListsConversationsNewestFirstWithNamesFromTheTableOrTheServerAndOpensTheChat() throws Exception {
        ApiServer.Account known = server.account(20002L), unknown = server.account(20001L);
        TextMessage hi = TextMessage.obtain("hi");
        hi.setUserInfo(new UserInfo("20002", "小红", Uri.parse(server.url() + "/files/" + known.avatar)));
        receive("20001", TextMessage.obtain("hello"), 1000);
        receive("20002", hi, 2000);
        // any other push: the receive listener keeps the sender it carries in the RongCloud table
        assertEquals("小红", DatabaseManager.getInstance(app).getUserInfo("20002").getName());

        RecentContactActivity activity = Robolectric.buildActivity(RecentContactActivity.class).setup().get();
        ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        assertEquals(2, list.getCount());
        View first = row(list, 0);
        assertEquals(Arrays.asList("小红", "hi", "1"), texts(first));
        // the unknown sender is fetched from /profile/player, stored, and the cache refreshed
        idleUntil(() -> texts(row(list, 1)).get(0).equals(unknown.nickname));
        assertEquals(server.url() + "/files/" + unknown.avatar, DatabaseManager.getInstance(app).getUserInfo("20001").getPortraitUri().toString());
        ImageView avatar = find(first, ImageView.class);
        // Picasso's dispatcher hands results over after a delay on its own looper, whose clock moves only with the test's
        idleUntil(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            return avatar.getDrawable() != null;
        });

        list.performItemClick(first, 0, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("20002", chat.getData().getQueryParameter("targetId"));
        assertEquals("小红", chat.getData().getQueryParameter("title"));
        assertEquals(RongCloudChatActivity.class.getName(), app.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
    }

    @Test
    public void privateChatShowsTheMessagesThroughTheProvidersAndItsButtonsWork() {
        receive("20001", new CustomFlowerMessage(json("{\"giftNumber\":3,\"msg\":\"送了花\"}")), 1);
        receive("20001", new CustomHangupMessage(json("{\"duration\":65}")), 2);
        receive("20001", new CustomMissCallMessage(null), 3);
        receive("20001", new CustomRefuseMessage(null), 4);
        receive("20001", TextMessage.obtain("hi"), 5);
        ChatUtil.start(app, "20001", "玩家1", null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RongCloudChatActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        RongCloudChatActivity chat = Robolectric.buildActivity(RongCloudChatActivity.class, intent).setup().get();
        assertEquals("玩家1", ((Toolbar) chat.findViewById(R.id.toolbar)).getTitle().toString());
        ListView list = find(chat.getWindow().getDecorView(), ListView.class);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            shown.addAll(texts(row(list, i)));
        }
        assertEquals(Arrays.asList("x3", "通话时长 01:05", "未接听", "已拒绝", "hi"), shown);

        chat.findViewById(R.id.toolbar_right_image).performClick();
        Intent complain = shadowOf(chat).getNextStartedActivity();
        assertEquals(ComplainActivity.class.getName(), complain.getComponent().getClassName());
        assertEquals("20001", complain.getStringExtra("playerid"));
        find(chat.findViewById(R.id.toolbar), ImageButton.class).performClick();
        assertTrue(chat.isFinishing());

        // the team's conversation: no title, so the id; "more" opens the about page
        Intent team = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.cyrelin.business/conversation/private?targetId=10000"));
        RongCloudChatActivity teamChat = Robolectric.buildActivity(RongCloudChatActivity.class, team).setup().get();
        assertEquals("10000", ((Toolbar) teamChat.findViewById(R.id.toolbar)).getTitle().toString());
        teamChat.findViewById(R.id.toolbar_right_image).performClick();
        assertEquals(AboutusActivity.class.getName(), shadowOf(teamChat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void complaintTakesOneReasonAndClosesOnlyOnceTheServerHasIt() throws Exception {
        ComplainActivity.start(app, "20001");
        ComplainActivity activity = Robolectric.buildActivity(ComplainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_complain);
        Button submit = (Button) activity.findViewById(R.id.btn_complain_submit);
        assertEquals(5, list.getCount());
        assertFalse(submit.isEnabled());

        // single choice: the second pick replaces the first
        ComplainItemView harassment = (ComplainItemView) row(list, 0), politics = (ComplainItemView) row(list, 3);
        list.performItemClick(harassment, 0, 0);
        assertTrue(submit.isEnabled());
        list.performItemClick(politics, 3, 3);
        assertEquals(3, list.getCheckedItemPosition());

        server.forceStatus(500, "服务器错误");
        submit.performClick();
        idleUntil(() -> "投诉失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertTrue(server.complaints().isEmpty());

        submit.performClick();
        idleUntil(activity::isFinishing);
        assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> complaint = server.complaints().get(0);
        assertEquals("20001", complaint.get("uid"));
        assertEquals("政治敏感", complaint.get("reason"));
    }

    @Test
    public void tipShowsItsPictureAndText() {
        TipActivity.start(app, R.mipmap.avatar_def, "资料审核中");
        TipActivity tip = Robolectric.buildActivity(TipActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ImageView picture = (ImageView) tip.findViewById(R.id.iv_tip_pic);
        assertEquals(R.mipmap.avatar_def, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertEquals("资料审核中", ((TextView) tip.findViewById(R.id.tv_tip_tip)).getText().toString());
    }
}
