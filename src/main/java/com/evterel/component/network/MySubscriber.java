/*
 * Adapts an Rx subscription to listener callbacks. onStart may open a progress dialog, onCompleted
 * and onError close it, and onError turns the failure into a message. ApiException keeps the
 * server's text, while every other error becomes the generic network error string. A plain
 * NoErrSubscriberListener gets no error callback.
 */
package com.evterel.component.network;

import android.app.ProgressDialog;
import android.content.Context;

import com.evterel.component.R;
import com.evterel.component.utils.ToastUtil;

import rx.Subscriber;

/**
 * Shows a loading dialog while it runs when asked, toasts the error message when asked and hands
 * it to a HaveErrSubscriberListener.
 */
public class MySubscriber<T> extends Subscriber<T> {

    private final Context context;
    private final boolean showLoading;
    private final boolean showErrorMessage;
    private final NoErrSubscriberListener<T> listener;
    /**
     * Set only when showLoading is true, so it stays null otherwise.
     */
    private ProgressDialog dialog;

    public MySubscriber(Context context, boolean showLoading, boolean showErrorMessage, NoErrSubscriberListener<T> listener) {
        this.context = context;
        this.showLoading = showLoading;
        this.showErrorMessage = showErrorMessage;
        this.listener = listener;
    }

    @Override
    public void onStart() {
        if (showLoading) {
            // onStart runs on the subscribing thread when the subscription begins, so the context
            // must be able to show a dialog window, such as an activity.
            dialog = ProgressDialog.show(context, null, context.getString(R.string.component_loading));
        }
    }

    @Override
    public void onCompleted() {
        dismiss();
    }

    @Override
    public void onError(Throwable e) {
        dismiss();
        // Example: a server answer with a non-zero code arrives as ApiException and shows its own
        // message; a timeout shows component_net_error.
        String message = e instanceof ApiException ? e.getMessage() : context.getString(R.string.component_net_error);
        if (showErrorMessage) {
            ToastUtil.showMessage(context, message);
        }
        // Checked by type, so only HaveErrSubscriberListener implementations hear about errors.
        if (listener instanceof HaveErrSubscriberListener) {
            ((HaveErrSubscriberListener<T>) listener).onError(message);
        }
    }

    @Override
    public void onNext(T t) {
        listener.onNext(t);
    }

    private void dismiss() {
        // Covers the case where no dialog was opened.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
