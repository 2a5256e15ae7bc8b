/*
 * Adds no behavior of its own to AppCompatButton; the single constructor hands the context and XML
 * attributes straight to the superclass.
 */
package com.evterel.component.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The form screens' submit button.
 */
public class LoadingButton extends AppCompatButton {
    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
