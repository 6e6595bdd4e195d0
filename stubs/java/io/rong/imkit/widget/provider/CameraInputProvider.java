/*
 * Stand-in for CameraInputProvider of RongCloud IMKit 2.x (not served here): the "camera" input
 * extension.
 */
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class CameraInputProvider extends InputProvider.ExtendProvider {
    public CameraInputProvider(RongContext context) {
        super(context);
    }
}
