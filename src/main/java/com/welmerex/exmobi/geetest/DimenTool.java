/*
 * Reads the display's width and height in pixels from the context's resources, for use only within
 * this package.
 */
package com.welmerex.exmobi.geetest;

import android.content.Context;

class DimenTool {

    /**
     * 获取屏幕宽度，单位像素
     */
    static int getWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度，单位像素
     */
    static int getHeightPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

}
