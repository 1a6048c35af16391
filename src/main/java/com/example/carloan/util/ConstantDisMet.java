/*
 * Keeps the screen's pixel width and height in static fields. Both stay 0 until init reads them
 * from the context's display metrics.
 */
package com.example.carloan.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸，init之后可用
 */
public class ConstantDisMet {
    public static int screenWidth;

    public static int screenHeight;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
}
