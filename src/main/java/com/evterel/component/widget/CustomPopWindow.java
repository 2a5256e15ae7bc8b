/*
 * Wraps a PopupWindow that a builder sets up step by step. setView and size apply at once, and
 * create adds focus, dismissal on an outside touch and a white background before wrapping it. The
 * wrapper then shows it below an anchor or dismisses it, and getPopupWindow exposes it for further
 * changes.
 */
package com.evterel.component.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow built in steps; it closes on a touch outside.
 */
public class CustomPopWindow {

    private final PopupWindow popupWindow;

    private CustomPopWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        popupWindow.showAsDropDown(anchor, xOff, yOff);
        // Returns this so the show call can be chained onto create().
        return this;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public static class PopupWindowBuilder {

        private final PopupWindow popupWindow;

        public PopupWindowBuilder(Context context) {
            popupWindow = new PopupWindow(context);
        }

        public PopupWindowBuilder setView(View view) {
            popupWindow.setContentView(view);
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
            return this;
        }

        public CustomPopWindow create() {
            // On older Android versions a PopupWindow closes on an outside touch only when it has
            // a background, so one is set below. Focusable also lets the back key close it.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
            return new CustomPopWindow(popupWindow);
        }
    }
}
