/*
 * Shows a toast with the given text and duration in one call.
 */
package com.renrenia.rain.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 功能：提示
 */
public class ToastUtil {

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
