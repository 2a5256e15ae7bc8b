/*
 * Listener that MySubscriber also hands the error text to, after any toast.
 */
package com.evterel.component.network;

public interface HaveErrSubscriberListener<T> extends NoErrSubscriberListener<T> {
    void onError(String message);
}
