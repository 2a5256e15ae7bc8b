package com.evterel.component.network;

import com.evterel.component.result.EmResult;

import rx.functions.Func1;

/**
 * Maps an answer to its data; a non-zero code becomes an ApiException.
 */
public class HttpResultFunc<T> implements Func1<EmResult<T>, T> {
    @Override
    public T call(EmResult<T> result) {
        if (result.code != 0) {
            throw new ApiException(result.message);
        }
        return result.data;
    }
}
