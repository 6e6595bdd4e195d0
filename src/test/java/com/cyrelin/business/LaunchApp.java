package com.cyrelin.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric from its launcher, with the API stand-in running (README: "Start the app"):
 * MainApplication, the splash, then each screen the app opens in turn, pressing the guide's OK button on the way.
 * Not a test of its own (its name keeps it out of `mvn test`): run it with `mvn -B test -Dtest=LaunchApp`.
 */
public class LaunchApp extends ApiTestCase {

    @Test
    public void launch() throws Exception {
        Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        System.out.println("[LaunchApp] MainApplication started, API " + server.url() + ", showing " + screen.getLocalClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        for (int i = 0; i < 4; i++) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                System.out.println("[LaunchApp] " + screen.getLocalClassName() + " waits for the user" + (next == null ? "" : ", asking " + next.getAction()));
                break;
            }
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("[LaunchApp] opened " + screen.getLocalClassName());
            if (screen instanceof GuideActivity) {
                screen.findViewById(R.id.btn_guide_ok).performClick();
            }
        }
    }
}
