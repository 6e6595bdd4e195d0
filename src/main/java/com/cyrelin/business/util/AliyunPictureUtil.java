package com.cyrelin.business.util;

import android.text.TextUtils;

/**
 * Thumbnails of images on the image host: a resize request is appended to the image URL.
 */
public class AliyunPictureUtil {

    private static final int THUMB_WIDTH = 200;

    /** The URL of a thumbnail of the image; no URL gives null, which Picasso shows as no image. */
    public static String loadThumb(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return url + thumbWidth(THUMB_WIDTH);
    }

    /** The suffix that resizes to the given width, e.g. "?x-oss-process=image/resize,w_100". */
    public static String thumbWidth(int width) {
        return "?x-oss-process=image/resize,w_" + width;
    }

    /** The suffix that resizes to the given height. */
    public static String thumbHeight(int height) {
        return "?x-oss-process=image/resize,h_" + height;
    }
}
