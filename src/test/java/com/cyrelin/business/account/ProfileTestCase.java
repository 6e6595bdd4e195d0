package com.cyrelin.business.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cyrelin.business.ApiTestCase;
import com.cyrelin.business.R;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.event.UserProfileChangedEvent;
import com.cyrelin.business.account.model.element.Register;
import com.cyrelin.business.account.model.element.User;
import com.cyrelin.business.util.PhotoUtil;
import com.cyrelin.stub.ApiServer;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Profile screens: a stored user of the API stand-in, and the system's part (pickers, camera, album) played by the test. */
public abstract class ProfileTestCase extends ApiTestCase {

    private static int mobiles;

    /** Counts the UserProfileChangedEvents posted. */
    public static class Changes {
        int count;

        @Subscribe
        public void onEvent(UserProfileChangedEvent event) {
            count++;
        }
    }


    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A host of the stand-in (profile filled in by it), stored as logged in with that profile. */
    protected ApiServer.Account logIn(int state) {
        ApiServer.Account a = server.addAccount(String.format("139%08d", ++mobiles), "123456", state);
        a.birthday = "4-15";
        a.voiceDuration = "5";
        User u = new User();
        u.setUid(a.uid);
        u.setToken(a.token);
        u.setImToken(a.imToken);
        u.setRole(a.role);
        u.setNickname(a.nickname);
        u.setGender(a.gender);
        u.setAge(a.age);
        u.setBirthday(a.birthday);
        u.setSignature(a.signature);
        u.setTags(new ArrayList<>(a.tags));
        u.setPrice(a.price);
        u.setVoiceDuration(a.voiceDuration);
        u.setAvatar(fileUrl(a.avatar));
        u.setPhotos(new ArrayList<>(Arrays.asList(fileUrl(a.photos.get(0)))));
        UserManager.getInstance().saveCurrentUser(u);
        return a;
    }

    /** A host just signed up: the app then stores only uid, token and imToken (as RegisterActivity does). */
    protected ApiServer.Account register() {
        ApiServer.Account a = server.addAccount(String.format("139%08d", ++mobiles), "123456", 0);
        Register r = new Register();
        r.setUid(a.uid);
        r.setToken(a.token);
        r.setImToken(a.imToken);
        UserManager.getInstance().saveCurrentUser(r);
        return a;
    }

    /** Builds the screen another one started, checking it is the expected one. */
    protected static <T extends Activity> T open(Class<T> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Clicks `field` and builds the screen it opens. */
    protected static <T extends Activity> T open(Activity from, int field, Class<T> type) {
        click(from, field);
        return open(type, shadowOf(from).getNextStartedActivity());
    }

    /** On TypeInNicknameActivity or SignatureActivity: types the text and saves. */
    protected static void save(Activity screen, int edit, String text) {
        type(screen, edit, text);
        click(screen, R.id.toolbar_right_text);
    }

    /** On LabelActivity or TopicsActivity: checks these entries once the list is shown and saves. */
    protected static void check(Activity screen, int... entries) throws Exception {
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.self_adapter_view_group);
        idleUntil(() -> list.getChildCount() > 0);
        for (int i : entries) {
            list.getChildAt(i).performClick();
        }
        click(screen, R.id.toolbar_right_text);
    }

    /** The next screen started, once the reply that starts it has arrived. */
    protected static Intent nextStarted(Activity activity) throws Exception {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String fileUrl(String name) {
        return server.url() + "/files/" + name;
    }

    /**
     * Chooses "拍照" or "从相册选择" in PhotoUtil's dialog and answers the activity started for a result as the system
     * would: the camera writes a PNG into the file PhotoUtil gave it, the gallery returns the URI of one.
     */
    private static void answer(Activity activity, boolean camera) throws Exception {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        assertEquals(camera ? PhotoUtil.REQUEST_CAMERA : PhotoUtil.REQUEST_ALBUM, request.requestCode);
        File image = camera ? new File(PhotoUtil.getPhotoPath()) : new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.png");
        image.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", image);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(image)));
    }

    protected static void pickFromAlbum(Activity activity) throws Exception {
        answer(activity, false);
    }

    protected static void takePhoto(Activity activity) throws Exception {
        answer(activity, true);
    }

    /** Turns the wheels of the picker on screen to these indexes and presses its "确定". */
    protected static void pick(int... indexes) {
        Dialog picker = ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        List<NumberPicker> wheels = find(root, NumberPicker.class, new ArrayList<NumberPicker>());
        for (int i = 0; i < indexes.length; i++) {
            wheels.get(i).setValue(indexes[i]);
        }
        for (Button b : find(root, Button.class, new ArrayList<Button>())) {
            if ("确定".contentEquals(b.getText())) {
                b.performClick();
            }
        }
    }

    protected static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
        return out;
    }
}
