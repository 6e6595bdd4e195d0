package com.cyrelin.business;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows the tab pages of MainActivityGroup: each tab index keeps the decor view of its child
 * activity in the container, and only the current one is visible.
 */
public class ActivityGroupManager {

    private FrameLayout container;
    private final SparseArray<View> views = new SparseArray<>();

    public void setContainer(FrameLayout container) {
        this.container = container;
    }

    /**
     * Puts decorView into the container under index (replacing an older view of that tab) and
     * hides the other tabs' views.
     */
    public void showContainer(int index, View decorView) {
        View old = views.get(index);
        if (old != null && old != decorView) {
            container.removeView(old);
        }
        if (decorView.getParent() != container) {
            if (decorView.getParent() != null) {
                ((ViewGroup) decorView.getParent()).removeView(decorView);
            }
            container.addView(decorView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        views.put(index, decorView);
        for (int i = 0; i < views.size(); i++) {
            View view = views.valueAt(i);
            view.setVisibility(views.keyAt(i) == index ? View.VISIBLE : View.GONE);
        }
    }
}
