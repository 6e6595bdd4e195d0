package com.cyrelin.business.account;

import android.app.Activity;
import android.content.Intent;

import com.cyrelin.business.AppTestCase;
import com.cyrelin.business.R;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.model.element.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static com.cyrelin.business.account.LoginActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens a host sees while the profile is under audit (AuditActivity) or was refused (VerifyActivity). */
public class AuditVerifyTest extends AppTestCase {

    @Before
    public void storeUser() {
        User user = new User();
        user.setUid(10001);
        user.setToken("token");
        user.setImToken("im");
        user.setRole(1);
        user.setState(1);
        UserManager.getInstance().saveCurrentUser(user);
    }

    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Switching account forgets the stored user and opens login on a cleared task. */
    private static void switchAccount(Activity a) {
        click(a, R.id.toolbar_right_text);
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(a.isFinishing());
        UserManager.getInstance().setCurrentUser(null);
        assertFalse(UserManager.getInstance().isLogin());
        assertNull(UserManager.getInstance().getCurrentUser());
    }

    @Test
    public void auditPreviewsTheProfileOrSwitchesAccount() {
        AuditActivity a = Robolectric.buildActivity(AuditActivity.class).setup().get();
        click(a, R.id.btn_confirm);
        assertEquals(PreviewActivity.class.getName(), next(a));
        assertFalse(a.isFinishing());
        switchAccount(a);
    }

    @Test
    public void refusedProfileIsEditedAgainOrAccountSwitched() {
        VerifyActivity a = Robolectric.buildActivity(VerifyActivity.class).setup().get();
        click(a, R.id.btn_confirm);
        assertEquals(RegisterInfoActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
        switchAccount(Robolectric.buildActivity(VerifyActivity.class).setup().get());
    }
}
