/*
 * Minimal listener that MySubscriber passes each emitted item to; errors are not reported to it.
 */
package com.evterel.component.network;

public interface NoErrSubscriberListener<T> {
    void onNext(T t);
}
