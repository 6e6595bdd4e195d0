package com.cyrelin.business.broadcast;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.cyrelin.business.LoggedInTestCase;
import com.cyrelin.business.R;
import com.cyrelin.business.account.LoginActivity;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.common.CommonActivityDlg;
import com.cyrelin.business.network.worker.ComplainNetWorker;
import com.cyrelin.stub.ApiServer;
import com.pelvaren.sdk.api.ControllerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A reply that ends the session (431 expired, 432 logged in elsewhere, 433 role changed) sends the user back to login. */
public class ForcedLogoutTest extends LoggedInTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Any request with the dead token; the manifest's CommonBroad gets Networker's broadcast and opens the dialog. */
    private Intent dialogAfterARequest() throws Exception {
        new ComplainNetWorker().complain("20001", "骚扰", null);
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(CommonActivityDlg.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    @Test
    public void expiredSessionShowsTheServersMessageAndTheButtonReturnsToLogin() throws Exception {
        ApiServer.Account me = logIn();
        server.expireToken(me.token);
        Intent intent = dialogAfterARequest();
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(574);
        assertEquals("登录已过期，请重新登录", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        CommonActivityDlg dialog = Robolectric.buildActivity(CommonActivityDlg.class, intent).setup().get();
        assertEquals("登录已过期，请重新登录", ((TextView) dialog.findViewById(R.id.text_line_2)).getText().toString());
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals(ControllerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent login = shadowOf(dialog).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }

    @Test
    public void loginElsewhereAndRoleChangeShowTheirOwnMessages() throws Exception {
        server.loginElsewhere(logIn());
        assertEquals("您的账号已在其他设备登录", dialogAfterARequest().getStringExtra(CommonActivityDlg.commonTipsText));
        ApiServer.Account me = logIn();
        server.setRole(me, 0);
        assertEquals("您的身份已变更，请重新登录", dialogAfterARequest().getStringExtra(CommonActivityDlg.commonTipsText));
    }

    @Test
    public void dialogWithoutATipKeepsTheLayoutsText() {
        Intent intent = new Intent(app, CommonActivityDlg.class).putExtra(CommonActivityDlg.commonTitleText, "提示")
                .putExtra(CommonActivityDlg.commonButtonText, "重新登录");
        CommonActivityDlg dialog = Robolectric.buildActivity(CommonActivityDlg.class, intent).setup().get();
        assertEquals("重新登录", ((TextView) dialog.findViewById(R.id.btn_ok)).getText().toString());
        assertEquals("", ((TextView) dialog.findViewById(R.id.text_line_2)).getText().toString());
    }
}
