/*
 * Rescales a bitmap to an exact width and height with filtering, so its aspect ratio is not kept.
 */
package com.example.carloan.util;

import android.graphics.Bitmap;

/**
 * 图片压缩
 */
public class ImageCompressUtil {

    /**
     * 把图片缩放到给定的宽高
     */
    public static Bitmap compressBySize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
