package com.evterel.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.common.R;

/**
 * A confirmation dialog of three parts: an image, a hint and one button.
 */
public class ThreeDialog extends Dialog {

    public interface OnDialogButtonClick {
        void onClick(ThreeDialog dialog);
    }

    public ThreeDialog(Context context) {
        super(context, R.style.Dialog);
    }

    public static class Builder {

        private Context context;
        private String hintText;
        private int hintImage;
        private String buttonText;
        private OnDialogButtonClick buttonClick;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setHintText(String hintText) {
            this.hintText = hintText;
            return this;
        }

        public Builder setHintImage(int hintImage) {
            this.hintImage = hintImage;
            return this;
        }

        public Builder setDialogButton(String buttonText, OnDialogButtonClick buttonClick) {
            this.buttonText = buttonText;
            this.buttonClick = buttonClick;
            return this;
        }

        public ThreeDialog create() {
            ThreeDialog dialog = new ThreeDialog(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_three, null);
            ImageView image = layout.findViewById(R.id.dialog_hint_image);
            image.setImageResource(hintImage);
            TextView text = layout.findViewById(R.id.dialog_hint_text);
            text.setText(hintText);
            Button button = layout.findViewById(R.id.dialog_button);
            button.setText(buttonText);
            button.setOnClickListener(v -> buttonClick.onClick(dialog));
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
