/*
 * Shows a small draggable window over other apps that displays the running call time. show()
 * inflates the layout and builds the shared window parameters once each, adds the view and
 * registers for FloatWindowService's phone_time broadcasts, whose time string replaces the text.
 * Dragging moves the window; a tap without movement removes it and opens ULinkChatActivity.
 */
package com.cyrelin.business.chat.avchat.floatwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelin.business.R;
import com.cyrelin.business.chat.ulinkchat.ULinkChatActivity;

import java.lang.reflect.Field;

public class TipViewController implements View.OnTouchListener {
    /**
     * Cached status bar height in pixels; 0 means not read yet, so getStatusBarHeight retries the
     * lookup until it succeeds.
     */
    private static int statusBarHeight = 0;
    public static int viewWidth;
    public static int viewHeight;

    private WindowManager mWindowManager;
    /**
     * Static and built only on the first show(), so the position left by dragging carries over to
     * later shows and to other controllers.
     */
    private static WindowManager.LayoutParams mWindowParams;

    private Context mContext;
    private CharSequence mContent;
    private LinearLayout mWholeView;
    private TextView mTextView;
    public final static String TAG = TipViewController.class.getSimpleName();

    private ViewDismissHandler mViewDismissHandler;

    private float xInScreen;
    private float yInScreen;
    /**
     * Position at ACTION_DOWN, compared with the latest position on ACTION_UP to tell a tap from a
     * drag.
     */
    private float xDownInScreen;
    private float yDownInScreen;
    /**
     * Touch offset inside the view, subtracted when moving so the grabbed point stays under the
     * finger.
     */
    private float xInView;
    private float yInView;

    private BroadcastReceiver timeUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String currentTime = bundle.getString(FloatWindowService.phoneTime_string_Key);
            updateContent(currentTime);
        }
    };

    public TipViewController(Context application, CharSequence content) {
        mContext = application;
        mContent = content;
        mWindowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setViewDismissHandler(ViewDismissHandler viewDismissHandler) {
        mViewDismissHandler = viewDismissHandler;
    }

    /**
     * Writes to mTextView, which exists only after show() has inflated the layout.
     */
    public void updateContent(CharSequence content) {
        mContent = content;
        mTextView.setText(mContent);
    }

    public void show() {

        int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        int screenHeight = mWindowManager.getDefaultDisplay().getHeight();

        if (mWholeView == null) {
            LinearLayout ll = (LinearLayout) View.inflate(mContext, R.layout.avchat_float_phone_window, null);
            mTextView = ll.findViewById(R.id.tv_avchat_float_window_time);
            mTextView.setText(mContent);
            viewWidth = mTextView.getLayoutParams().width;
            viewHeight = mTextView.getLayoutParams().height;
            mWholeView = ll;
        }
        mWholeView.setOnTouchListener(this);

        // With LEFT|TOP gravity, x and y count from the top-left corner. The window starts 16 px
        // in from the right edge at mid-height, e.g. a 1080x1920 screen and a 200 px view give x =
        // 864, y = 960.
        if (mWindowParams == null) {
            mWindowParams = new WindowManager.LayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;//适配4.4版本
            } else {
                mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            mWindowParams.format = PixelFormat.RGBA_8888;
            // NOT_TOUCH_MODAL passes touches outside the window to the windows behind it, and
            // NOT_FOCUSABLE keeps key input away from it.
            mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
            mWindowParams.width = viewWidth;
            mWindowParams.height = viewHeight;
            mWindowParams.x = screenWidth - viewWidth - 16;
            mWindowParams.y = screenHeight / 2;
        }


        // Pair each show() with one removePoppedViewAndClear(), which removes this view and
        // unregisters the receiver registered below.
        mWindowManager.addView(mWholeView, mWindowParams);
        // The receiver stays registered while the bubble shows, and each update writes to mTextView.
        mContext.registerReceiver(timeUpdate, new IntentFilter(FloatWindowService.timeIntentFilter));

    }

    public void removePoppedViewAndClear() {
        // Removal and unregistering happen only while the view is attached, so a repeat call skips
        // them, but the dismiss handler is notified on every call.
        if (mWindowManager != null && mWholeView != null) {
            if (mWholeView.getParent() != null) {
                mWindowManager.removeView(mWholeView);
                mContext.unregisterReceiver(timeUpdate);
            }
        }
        if (mViewDismissHandler != null) {
            mViewDismissHandler.onViewDismiss();
        }
        if (mWholeView != null) {
            mWholeView.setOnTouchListener(null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        // Returning true for the window's layout consumes the gesture, so MOVE and UP events keep
        // arriving after DOWN.
        if (v.getId() == R.id.ll_phone_float_window) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    xInView = event.getX();
                    yInView = event.getY();
                    xDownInScreen = event.getRawX();
                    yDownInScreen = event.getRawY() - getStatusBarHeight();
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY() - getStatusBarHeight();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Any MOVE overwrites xInScreen and yInScreen, so even a one-pixel shift makes
                    // the UP test treat the gesture as a drag.
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY() - getStatusBarHeight();
                    updateViewPosition();
                    break;
                case MotionEvent.ACTION_UP:
                    // a tap without movement opens the call screen
                    if (xDownInScreen == xInScreen && yDownInScreen == yInScreen) {
                        openPhoneUI();
                    }
                    break;
                default:
                    break;
            }
            result = true;
        }
        return result;
    }

    private void updateViewPosition() {
        // E.g. a finger at raw (500, 800) with a 60 px status bar gives screen (500, 740); grabbed
        // at (20, 30) inside the view, the window moves to (480, 710).
        mWindowParams.x = (int) (xInScreen - xInView);
        mWindowParams.y = (int) (yInScreen - yInView);
        mWindowManager.updateViewLayout(mWholeView, mWindowParams);
    }

    private void openPhoneUI() {

        // The bubble is removed first; FLAG_ACTIVITY_NEW_TASK is needed because mContext may not
        // be an Activity.
        removePoppedViewAndClear();
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClass(mContext, ULinkChatActivity.class);
        mContext.startActivity(i);
    }

    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            try {
                // read the system status bar height via the internal resource id
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int resId = (Integer) field.get(o);
                // On any exception the trace is printed and 0 is returned, so raw y values are
                // used unshifted.
                statusBarHeight = mWholeView.getResources().getDimensionPixelSize(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    public interface ViewDismissHandler {
        void onViewDismiss();
    }
}
