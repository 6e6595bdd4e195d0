/*
 * Stand-in for PercentRelativeLayout of percent-support-extends (com.zhy), which is not served
 * here. The app's layouts use it only as a RelativeLayout; percentage attributes are not read.
 */
package com.zhy.android.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
