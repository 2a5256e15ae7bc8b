/*
 * Single-line text view whose marquee runs without input focus.
 */
package com.evterel.component.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A one-line marquee that scrolls without focus.
 */
public class ForcedTextView extends AppCompatTextView {

    public ForcedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee forever.
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        // TextView runs the marquee only on a focused view, so reporting focus all the time starts
        // and keeps the scroll.
        return true;
    }
}
