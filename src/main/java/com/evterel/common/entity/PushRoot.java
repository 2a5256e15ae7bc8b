/*
 * Wraps a typed payload with its type tag and a newly built PushHead.
 */
package com.evterel.common.entity;

public class PushRoot<T> {
    public PushHead head;
    public String type;
    public T data;

    public PushRoot(String type, T data) {
        this.head = new PushHead();
        this.type = type;
        this.data = data;
    }

}
