/*
 * Shows a splash screen whose background image is decoded at reduced size and zooms in, then after
 * two seconds routes the user onward. The first launch goes to the guide screen and clears the
 * first-run flag. Later launches call dealWithLogin, which picks the next screen from the cached
 * user's uid, token and state. Every path starts the next activity and then finishes this one, and
 * finish is overridden so the exit uses the same dialog transition as the entry.
 */
package com.cyrelin.business;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cyrelin.business.account.LoginActivity;
import com.cyrelin.business.account.VerifyActivity;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.model.element.User;
import com.cyrelin.business.util.BitmapUtil;
import com.cyrelin.business.util.PreferencesUtil;

public class StartActivity extends AppCompatActivity {

    private ImageView iv_splash_bg;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no window background, only the layout's own views are drawn behind the splash
        // image.
        getWindow().setBackgroundDrawable(null);
        overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
        setContentView(R.layout.activity_splash);
        findviews();
        // The runnable is posted on a handler created on the main thread and is removed in
        // onDestroy, so it does not run if the activity closes during the delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before leaving, so the guide shows only on the first launch;
                // every later launch goes through the login check.
                if (PreferencesUtil.getInstance(MainApplication.getContext()).getIsFirst()) {
                    PreferencesUtil.getInstance(MainApplication.getContext()).setFirst(false);
                    Intent intent = new Intent(StartActivity.this, GuideActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    dealWithLogin();
                }
            }
        }, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition is called after super.finish so the dialog animations apply to
        // this exit, whichever route called finish.
        overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
    }

    private void dealWithLogin() {

        User user = UserManager.getInstance().getCurrentUser();
        // A stored user counts as signed in only with a nonzero uid and a non-empty token; a null
        // user or a missing field sends the user straight to login.
        if (user != null && user.getUid() != 0 && !TextUtils.isEmpty(user.getToken())) {
            Intent intent = new Intent();

            // State 0 or 1 still needs login, 2 opens the main screen and 3 opens verification.
            switch (user.getState()) {
                case 0:
                case 1:
                    intent.setClass(this, LoginActivity.class);
                    break;
                case 2:
                    intent.setClass(this, MainActivityGroup.class);
                    break;
                case 3:
                    intent.setClass(this, VerifyActivity.class);
                    break;
            }

            startActivity(intent);
            finish();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    private void findviews() {
        iv_splash_bg = (ImageView) findViewById(R.id.iv_splash_bg);
        Bitmap b;
        // If decoding runs out of memory, the image is left as the layout set it and the enlarge
        // animation below still starts.
        try {
            b = BitmapUtil.decodeSampledBitmapFromResource(this.getResources(), R.drawable.welcome_bg, 600, 800);
            b = BitmapUtil.comp(b);
            iv_splash_bg.setImageBitmap(b);
        } catch (OutOfMemoryError oom) {
        }
        Animation anim = AnimationUtils
                .loadAnimation(this, R.anim.enlarge);
        // setFillAfter keeps the enlarged end frame on screen instead of snapping back to the
        // original size.
        anim.setFillAfter(true);
        iv_splash_bg.startAnimation(anim);

    }
}
