package com.cyrelin.business;

import android.content.Intent;
import android.os.Looper;

import com.cyrelin.business.account.LoginActivity;
import com.cyrelin.business.account.VerifyActivity;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.model.element.Register;
import com.cyrelin.business.account.model.element.User;
import com.cyrelin.business.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch flow: splash, then the guide on first launch, else the stored user's state decides. */
public class StartActivityTest extends AppTestCase {

    private Intent launch() {
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(splash.get().isFinishing());
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    private void storeUser(int state) {
        PreferencesUtil.getInstance(MainApplication.getContext()).setFirst(false);
        User user = new User();
        user.setUid(10001);
        user.setToken("token");
        user.setImToken("im");
        user.setRole(1);
        user.setState(state);
        UserManager.getInstance().saveCurrentUser(user);
        UserManager.getInstance().setCurrentUser(null);
    }

    @Test
    public void firstLaunchShowsTheGuideThenTheTabHost() {
        Intent guide = launch();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        activity.findViewById(R.id.btn_guide_ok).performClick();
        assertEquals(MainActivityGroup.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedUserIsRoutedByState() {
        storeUser(2);
        assertEquals(MainActivityGroup.class.getName(), launch().getComponent().getClassName());
        storeUser(3);
        assertEquals(VerifyActivity.class.getName(), launch().getComponent().getClassName());
        storeUser(1);
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void restartAfterSignUpKeepsTheUser() {
        Register signedUp = new Register();
        signedUp.setUid(10002);
        signedUp.setToken("token");
        signedUp.setImToken("im");
        UserManager.getInstance().saveCurrentUser(signedUp);
        UserManager.getInstance().setCurrentUser(null);
        // the next start of the app, before the profile has an avatar
        ((MainApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertTrue(UserManager.getInstance().isLogin());
    }

    @Test
    public void noUserOpensLogin() {
        PreferencesUtil.getInstance(MainApplication.getContext()).setFirst(false);
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void backDuringTheSplashOpensNothingAfterIt() {
        // not made visible: Robolectric would run the 2 s zoom animation at once, and the clock with it
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).create().start().resume();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
