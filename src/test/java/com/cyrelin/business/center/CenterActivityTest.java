package com.cyrelin.business.center;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.cyrelin.business.LoggedInTestCase;
import com.cyrelin.business.R;
import com.cyrelin.business.account.AddPhotoActivity;
import com.cyrelin.business.account.UserCenterActivity;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.event.UserProfileChangedEvent;
import com.cyrelin.business.income.IncomeActivity;
import com.cyrelin.stub.ApiServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The personal center tab: header, income summary, photos and the rows to the other screens. */
public class CenterActivityTest extends LoggedInTestCase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String opened(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsHeaderIncomeSummaryAndPhotos() throws Exception {
        ApiServer.Account account = logIn();
        long now = System.currentTimeMillis() / 1000;
        server.addIncome(account, server.account(20001L), 2, now - 100, 600, 0);
        server.addIncome(account, server.account(20002L), 3, now - 50, 0, 3);
        final CenterActivity activity = Robolectric.buildActivity(CenterActivity.class).setup().get();
        assertEquals(account.nickname, text(activity, R.id.tv_center_nick));
        assertEquals("ID " + account.uid, text(activity, R.id.tv_center_id));
        idleUntil(() -> text(activity, R.id.tv_center_time).equals("10"));
        assertEquals("3", text(activity, R.id.tv_center_flower));
        assertEquals("13元", text(activity, R.id.tv_center_money));
        // the "add" cell and the one photo
        assertEquals(2, ((GridView) activity.findViewById(R.id.gv_photo)).getAdapter().getCount());
    }

    @Test
    public void rowsOpenTheirScreensAndProfileChangesRefreshTheHeader() {
        logIn();
        CenterActivity activity = Robolectric.buildActivity(CenterActivity.class).setup().get();
        assertEquals(IncomeActivity.class.getName(), opened(activity, R.id.rl_center_accountCenter));
        assertEquals(FeedbackActivity.class.getName(), opened(activity, R.id.rl_center_feedback));
        assertEquals(AboutusActivity.class.getName(), opened(activity, R.id.rl_center_aboutus));
        assertEquals(SettingActivity.class.getName(), opened(activity, R.id.rl_center_setting));
        assertEquals(UserCenterActivity.class.getName(), opened(activity, R.id.fl_center_header));
        GridView grid = (GridView) activity.findViewById(R.id.gv_photo);
        grid.performItemClick(null, 1, 1);
        assertEquals(AddPhotoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        UserManager.getInstance().setNickname("新昵称");
        EventBus.getDefault().post(new UserProfileChangedEvent());
        assertEquals("新昵称", text(activity, R.id.tv_center_nick));
    }

    @Test
    public void destroyedScreenNoLongerHearsProfileChanges() {
        logIn();
        CenterActivity activity = Robolectric.buildActivity(CenterActivity.class).setup().destroy().get();
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }
}
