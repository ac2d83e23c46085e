/*
 * Caps an amount field at two digits after the first decimal point by trimming the text after
 * every edit.
 */
package com.renrenia.rain.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 功能：金额输入框最多两位小数
 */
public class EditTextUtil {

    public static void setPricePoint(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int point = s.toString().indexOf(".");
                // Example: in "12.345" the point is at index 2 with three digits after it, so
                // indices 5 onward are deleted, leaving "12.34"; the delete fires the watcher
                // again, which then finds nothing to trim.
                if (point >= 0 && s.length() - point - 1 > 2) {
                    s.delete(point + 3, s.length());
                }
            }
        });
    }
}
