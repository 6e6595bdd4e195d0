package com.cyrelin.business.chat.avchat.widgets;

import android.view.View;

/**
 * Turns a view into an on/off switch. A click asks the listener to switch (toggleOn when off,
 * toggleOff when on); the listener shows the result with toggle(state).
 */
public class ToggleView implements View.OnClickListener {
    private View root;
    private ToggleState state;
    private ToggleListener listener;

    public ToggleView(View root, ToggleState init, ToggleListener listener) {
        this.root = root;
        this.listener = listener;
        root.setOnClickListener(this);
        toggle(init);
    }

    /**
     * ON shows the view selected, DISABLE shows it disabled.
     */
    public void toggle(ToggleState state) {
        this.state = state;
        root.setEnabled(state != ToggleState.DISABLE);
        root.setSelected(state == ToggleState.ON);
    }

    public void disable(boolean isDisable) {
        toggle(isDisable ? ToggleState.DISABLE : ToggleState.OFF);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        switch (state) {
            case ON:
                listener.toggleOff(root);
                break;
            case OFF:
                listener.toggleOn(root);
                break;
            default:
                listener.toggleDisable(root);
                break;
        }
    }
}
