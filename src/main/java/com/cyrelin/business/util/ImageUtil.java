package com.cyrelin.business.util;

import android.graphics.Bitmap;

import com.cyrelin.business.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * The middle square of the bitmap, scaled down so its edge is at most edgeLength.
     */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
        if (bitmap == null || edgeLength <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int shortSide = Math.min(width, height);
        Bitmap scaled = bitmap;
        if (shortSide > edgeLength) {
            int scaledWidth = width * edgeLength / shortSide;
            int scaledHeight = height * edgeLength / shortSide;
            scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            width = scaledWidth;
            height = scaledHeight;
            shortSide = edgeLength;
        }
        return Bitmap.createBitmap(scaled, (width - shortSide) / 2, (height - shortSide) / 2, shortSide, shortSide);
    }

    /**
     * Writes the bitmap as JPEG to the app's cache folder under the given name and returns the
     * file, or null if it could not be written.
     */
    public static File SaveBitmap(String name, Bitmap bitmap) {
        File file = new File(MainApplication.getContext().getCacheDir(), name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
