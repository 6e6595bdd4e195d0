/*
 * Stand-in for ImageInputProvider of RongCloud IMKit 2.x (not served here): the "picture" input
 * extension.
 */
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class ImageInputProvider extends InputProvider.ExtendProvider {
    public ImageInputProvider(RongContext context) {
        super(context);
    }
}
