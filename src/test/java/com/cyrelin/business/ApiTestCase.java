package com.cyrelin.business;

import android.os.Looper;

import com.cyrelin.business.util.DebugUtil;
import com.cyrelin.stub.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens that talk to the app's API: the API stand-in runs on a free loopback port, and the app's own setting
 * (read by DebugUtil.getUrl() when MainApplication starts) points at it.
 */
public abstract class ApiTestCase extends AppTestCase {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer().start(0);
        System.setProperty(DebugUtil.API_URL_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(DebugUtil.API_URL_PROPERTY);
    }

    /** Runs the main looper until the condition holds: replies come on OkHttp's threads and are posted to it. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
