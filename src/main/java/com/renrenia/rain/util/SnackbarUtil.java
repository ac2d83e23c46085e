/*
 * Shows a snackbar with a "关闭" action and a fixed background colour. When clicked, the action
 * dismisses whatever snackbar the static field holds at that moment, which is the one made most
 * recently.
 */
package com.renrenia.rain.util;

import android.support.design.widget.Snackbar;
import android.view.View;

public class SnackbarUtil {
    public static Snackbar snackbar;

    public static void showSnackbar(View view, String toastText, int duration) {

        snackbar = Snackbar.make(view, toastText, duration);
        snackbar.setAction("关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.getView().setBackgroundColor(0xfff44336);
        snackbar.show();
    }
}
