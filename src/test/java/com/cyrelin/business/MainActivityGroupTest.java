package com.cyrelin.business;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cyrelin.business.account.LoginActivity;
import com.cyrelin.business.center.CenterActivity;
import com.cyrelin.business.chat.custom.RecentContactActivity;
import com.cyrelin.business.explore.ExploreActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tab host: chat, explore and center pages behind the login gate, the unread badge, Back. */
public class MainActivityGroupTest extends LoggedInTestCase {

    @Before
    public void setUp() {
        embedActivities();
    }

    private static boolean selected(MainActivityGroup group, int id) {
        return group.findViewById(id).isSelected();
    }

    @Test
    public void tabsAskForLoginThenLoginReturnsToExplore() {
        ActivityController<MainActivityGroup> controller = Robolectric.buildActivity(MainActivityGroup.class).setup();
        MainActivityGroup group = controller.get();
        assertEquals(LoginActivity.class.getName(), shadowOf(group).getNextStartedActivity().getComponent().getClassName());
        assertTrue(selected(group, R.id.tv_tab_menu_chat));
        group.findViewById(R.id.ll_tab_menu_center).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(group).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, ((ViewGroup) group.findViewById(R.id.content)).getChildCount());

        logIn();
        // what LoginRegisterCtrl.doSuccessRet starts once the login succeeded
        controller.newIntent(new Intent(group, MainActivityGroup.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        assertTrue(selected(group, R.id.tv_tab_menu_explore));
        assertFalse(selected(group, R.id.tv_tab_menu_presoncenter));
        assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof ExploreActivity);
    }

    @Test
    public void tabsSwitchPagesTheBadgeShowsUnreadMessagesAndBackGoesHome() {
        logIn();
        MainActivityGroup group = Robolectric.buildActivity(MainActivityGroup.class).setup().get();
        assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof RecentContactActivity);
        group.findViewById(R.id.ll_tab_menu_explore).performClick();
        assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof ExploreActivity);
        assertTrue(selected(group, R.id.tv_tab_menu_explore));
        assertFalse(selected(group, R.id.tv_tab_menu_chat));
        ViewGroup content = (ViewGroup) group.findViewById(R.id.content);
        assertEquals(2, content.getChildCount());
        assertEquals(View.GONE, content.getChildAt(0).getVisibility());

        View badge = group.findViewById(R.id.tv_tab_menu_chat_num);
        RongIMClient.connect("im-token", "me", null);
        RongIMClient.receive(Message.obtain("20001", Conversation.ConversationType.PRIVATE, TextMessage.obtain("hi")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        group.findViewById(R.id.ll_tab_menu_chat).performClick();
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof RecentContactActivity);

        group.findViewById(R.id.ll_tab_menu_center).performClick();
        assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof CenterActivity);
        assertTrue(selected(group, R.id.tv_tab_menu_presoncenter));
        assertNull(shadowOf(group).getNextStartedActivity());

        group.onBackPressed();
        Intent home = shadowOf(group).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(group.isFinishing());
    }
}
