package com.evterel.component.network;

import com.evterel.component.result.EmResult;

import java.util.List;

import rx.functions.Func1;

/**
 * Filter form of HttpResultFunc for list answers: passes the whole answer (data and count) on,
 * a non-zero code becomes an ApiException.
 */
public class ListResultFunc<T> implements Func1<EmResult<List<T>>, Boolean> {
    @Override
    public Boolean call(EmResult<List<T>> result) {
        if (result.code != 0) {
            throw new ApiException(result.message);
        }
        return true;
    }
}
