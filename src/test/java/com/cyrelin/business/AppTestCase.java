package com.cyrelin.business;

import android.support.v4.content.FileProvider;

import com.cyrelin.business.account.config.LoginRegisterCtrl;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.db.DatabaseManager;
import com.cyrelin.business.network.Networker;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import okhttp3.OkHttpClient;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Robolectric builds a new application for every test but keeps the classes, so the app's singletons
 * (the logged-in user, the database manager holding the last test's context, the screen to open after login, the event
 * bus with the screens registered on it, FileProvider's roots in the last test's folders, and ButterKnife's click
 * debouncing, which a test ending before its re-enabling runnable ran leaves off) are cleared after each. Requests still
 * running finish first, so that no reply of this test reaches the next one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @After
    public void resetSingletons() throws InterruptedException {
        for (int i = 0; i < 500 && runningRequests() > 0; i++) {
            Thread.sleep(10);
        }
        UserManager.getInstance().clearUsers();
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LoginRegisterCtrl.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** The app's requests that OkHttp is still running. */
    protected static int runningRequests() {
        OkHttpClient client = ReflectionHelpers.getStaticField(Networker.class, "mOkHttpClient");
        return client.dispatcher().runningCallsCount();
    }
}
