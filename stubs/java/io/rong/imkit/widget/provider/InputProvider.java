/*
 * Stand-in for InputProvider of RongCloud IMKit 2.x (not served here): a plug-in of the
 * conversation screen's input area. The app hands extension providers to RongIM, but this
 * stand-in's conversation screen has no input area to show them in.
 */
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {
    protected InputProvider(RongContext context) {
    }

    public abstract static class ExtendProvider extends InputProvider {
        protected ExtendProvider(RongContext context) {
            super(context);
        }
    }
}
