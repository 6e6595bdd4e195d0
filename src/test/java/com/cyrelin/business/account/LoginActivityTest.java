package com.cyrelin.business.account;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.cyrelin.business.ApiTestCase;
import com.cyrelin.business.MainActivityGroup;
import com.cyrelin.business.R;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in from the login screen against the API stand-in: input checks, server errors, routing by status, role and state. */
public class LoginActivityTest extends ApiTestCase {

    @Before
    public void grantPermissionsAndClicks() {
        grantPermissions();
    }

    /** The user grants what the login screen asks for. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LoginActivity login(String mobile, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        enter(a, mobile, password);
        return a;
    }

    public static void enter(LoginActivity a, String mobile, String password) {
        ((EditText) a.findViewById(R.id.et_input_mobile)).setText(mobile);
        ((EditText) a.findViewById(R.id.et_input_password)).setText(password);
        click(a, R.id.btn_login);
    }

    /** Waits for the screen the login opens and returns its class name. */
    private static String next(LoginActivity a) throws Exception {
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void approvedHostLogsInConnectsAndOpensTheTabHost() throws Exception {
        ApiServer.Account account = server.addAccount("13800000002", "secret1", 2);
        LoginActivity a = login("13800000002", "secret1");
        assertEquals(MainActivityGroup.class.getName(), next(a));
        assertTrue(a.isFinishing());
        idleUntil(() -> RongIM.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED);
        // Stored, not only held in memory; and the mobile is filled in next time.
        UserManager.getInstance().setCurrentUser(null);
        assertEquals(account.token, UserManager.getInstance().getToken());
        assertEquals(account.clientNumber, UserManager.getInstance().getClientNumber());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000002", ((EditText) again.findViewById(R.id.et_input_mobile)).getText().toString());
    }

    @Test
    public void loginRoutesByStatusAndState() throws Exception {
        server.addAccount("13800000010", "secret1", 0);
        server.addAccount("13800000011", "secret1", 1);
        server.addAccount("13800000013", "secret1", 3);
        server.addAccount("13800000014", "secret1", 2).nickname = null; // answered with 1102
        assertEquals(RegisterInfoActivity.class.getName(), next(login("13800000010", "secret1")));
        assertEquals(AuditActivity.class.getName(), next(login("13800000011", "secret1")));
        assertEquals(VerifyActivity.class.getName(), next(login("13800000013", "secret1")));
        assertEquals(RegisterInfoActivity.class.getName(), next(login("13800000014", "secret1")));
        assertEquals(server.account("13800000014").uid, UserManager.getInstance().getUid());
    }

    @Test
    public void playerMustConfirmJoiningBeforeTheUserIsStored() throws Exception {
        server.addAccount("13800000015", "secret1", 0, 2);
        LoginActivity a = login("13800000015", "secret1");
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNull(UserManager.getInstance().getCurrentUser());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RegisterInfoActivity.class.getName(), next(a));
        assertEquals(server.account("13800000015").uid, UserManager.getInstance().getUid());
    }

    @Test
    public void badInputIsRefusedLocallyAndServerErrorsAreShown() throws Exception {
        int sent = server.hits("/account/login");
        LoginActivity a = login("", "secret1");
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        enter(a, "1380000000", "secret1");
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
        enter(a, "13800000020", "12345");
        assertEquals("请输入至少6个字符的密码", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.hits("/account/login"));

        enter(a, "13800000020", "secret1");
        idleUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        assertNull(UserManager.getInstance().getCurrentUser());
    }

    @Test
    public void thePasswordHashIsNotPutInTheLoggedUrl() throws Exception {
        login("13800000021", "secret1");
        idleUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(ApiServer.passwordHash("secret1")));
        }
    }
}
