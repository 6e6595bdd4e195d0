package com.cyrelin.business.account;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrelin.business.ApiTestCase;
import com.cyrelin.business.R;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.stub.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.cyrelin.business.account.LoginActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up and password reset with an SMS code the API stand-in issues, and the user agreement dialog. */
public class RegisterActivityTest extends ApiTestCase {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Asks for a code and waits until the button is held by the countdown. */
    private static Button requestCode(Activity a, String mobile) throws Exception {
        type(a, R.id.et_input_mobile, mobile);
        Button getSms = (Button) a.findViewById(R.id.btn_get_sms);
        assertTrue(getSms.isEnabled());
        click(a, R.id.btn_get_sms);
        idleUntil(() -> !getSms.isEnabled());
        return getSms;
    }

    private static String next(Activity a) throws Exception {
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signUpWithTheSmsCodeOpensTheFirstProfileStep() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Button getSms = requestCode(a, "13900000001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("50秒后重新获取", getSms.getText().toString());

        type(a, R.id.et_input_sms, server.lastSmsCode("13900000001", "register"));
        type(a, R.id.et_input_password, "secret1");
        click(a, R.id.btn_register);
        assertEquals(RegisterInfoActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
        ApiServer.Account account = server.account("13900000001");
        assertEquals(ApiServer.passwordHash("secret1"), account.password);
        assertEquals(account.token, UserManager.getInstance().getToken());
    }

    @Test
    public void codeButtonWaitsAMinuteAndErrorsAreShown() throws Exception {
        server.addAccount("13900000002", "secret1", 2);
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.et_input_mobile, "1390000000x");
        click(a, R.id.btn_get_sms);
        assertEquals("手机号格式有误", ((TextView) a.findViewById(R.id.tv_show_message)).getText().toString());

        // A taken mobile: the server's message, and the button is free again at once.
        type(a, R.id.et_input_mobile, "13900000002");
        click(a, R.id.btn_get_sms);
        idleUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.findViewById(R.id.btn_get_sms).isEnabled());

        Button getSms = requestCode(a, "13900000003");
        type(a, R.id.et_input_mobile, "13900000004");
        assertFalse(getSms.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", getSms.getText().toString());
        assertTrue(getSms.isEnabled());

        type(a, R.id.et_input_mobile, "13900000003");
        type(a, R.id.et_input_password, "secret1");
        assertFalse(a.findViewById(R.id.btn_register).isEnabled());
        type(a, R.id.et_input_sms, server.lastSmsCode("13900000003", "register") + "0");
        assertTrue(a.findViewById(R.id.btn_register).isEnabled());
        click(a, R.id.btn_register);
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(server.account("13900000003"));
    }

    @Test
    public void userAgreementShowsInADialogThatConfirmCloses() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(a, R.id.tv_user_protocol);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("http://www.vendor.example/agreement.html",
                shadowOf((WebView) dialog.findViewById(R.id.wv_protocol)).getLastLoadedUrl());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void passwordIsResetWithTheSmsCodeAndLoginOpens() throws Exception {
        ApiServer.Account account = server.addAccount("13900000005", "secret1", 2);
        RetrievalPasswordActivity a = Robolectric.buildActivity(RetrievalPasswordActivity.class).setup().get();
        requestCode(a, "13900000005");
        type(a, R.id.et_input_sms, server.lastSmsCode("13900000005", "resetpwd"));
        type(a, R.id.et_input_password, "secret2");
        click(a, R.id.btn_retrieval_password);
        assertEquals(LoginActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
        assertEquals(ApiServer.passwordHash("secret2"), account.password);
    }

    @Test
    public void leavingTheSignUpOrResetScreenBeforeTheCodeIsSentIsQuiet() throws Exception {
        server.addAccount("13900000006", "secret1", 2);
        leaveBeforeTheCodeIsSent(RetrievalPasswordActivity.class, "13900000006", "resetpwd");
        leaveBeforeTheCodeIsSent(RegisterActivity.class, "13900000007", "register");
    }

    private void leaveBeforeTheCodeIsSent(Class<? extends Activity> type, String mobile, String kind) throws Exception {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
        // the stand-in answers only once the screen is gone
        synchronized (server) {
            type(screen.get(), R.id.et_input_mobile, mobile);
            click(screen.get(), R.id.btn_get_sms);
            screen.pause().stop().destroy();
        }
        idleUntil(() -> server.lastSmsCode(mobile, kind) != null && runningRequests() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
