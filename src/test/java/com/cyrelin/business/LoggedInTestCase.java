package com.cyrelin.business;

import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.model.element.User;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.cyrelin.stub.ApiServer;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Screens of the tab host: a host account of the API stand-in stored as the logged-in user (state 2). */
public abstract class LoggedInTestCase extends ApiTestCase {

    private static int accounts;

    /**
     * MainActivityGroup embeds its tabs through LocalActivityManager (ActivityThread.startActivityNow). Under
     * Robolectric's SDK 35 that launch asks the package manager about the SDK sandbox, which Robolectric doesn't
     * serve; with the sandbox-activity flag off the platform launches the embedded activity as a plain one.
     */
    protected static void embedActivities() {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(ReflectionHelpers.callConstructor(FeatureFlagsImpl.class));
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    }

    protected static ApiServer.Account logIn() {
        ApiServer.Account a = server.addAccount(String.format("139%08d", ++accounts), "secret", 2);
        List<String> photos = new ArrayList<>();
        for (String name : a.photos) {
            photos.add(server.url() + "/files/" + name);
        }
        User user = new User();
        user.setUid(a.uid);
        user.setToken(a.token);
        user.setImToken(a.imToken);
        user.setImRcToken(a.imRcToken);
        user.setRole(1);
        user.setState(2);
        user.setNickname(a.nickname);
        user.setAvatar(server.url() + "/files/" + a.avatar);
        user.setPhotos(photos);
        UserManager.getInstance().saveCurrentUser(user);
        return a;
    }
}
