/*
 * An EditText subclass that adds nothing; its only constructor takes layout attributes.
 */
package com.renrenia.rain.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 功能：输入框
 */
public class EditTextView extends EditText {

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
