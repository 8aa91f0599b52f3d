/*
 * Thin wrappers over android.util.Log. LOGE fills a String.format template, so a bare % in format
 * makes String.format throw.
 */
package com.fentazo.auctions.util;

import android.util.Log;

public class LogUtil {

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGE(String tag, Throwable throwable, String format, Object... args) {
        Log.e(tag, String.format(format, args), throwable);
    }
}
