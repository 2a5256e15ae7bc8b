package com.evterel.component.result;

/**
 * The JSON of every server answer; code 0 is success.
 */
public class EmResult<T> {
    public int code;
    public String message;
    public T data;
    public int count;

    public T getData() {
        return data;
    }

    public int getCount() {
        return count;
    }
}
