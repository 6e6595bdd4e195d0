/*
 * Callback interface notified when a view is switched on, off or disabled.
 */
package com.cyrelin.business.chat.avchat.widgets;

import android.view.View;

/**
 * 开关接口
 */
public interface ToggleListener {
    void toggleOn(View v);

    void toggleOff(View v);

    void toggleDisable(View v);
}
