/*
 * Bundles an aberrant type, a message and ids; the boxed Long ids may be null.
 */
package com.evterel.common.entity;

public class PostException {
    public Long aberrantTypeId;
    public String aberrantMessage;
    public String orderId;
    public Long companyId;
    public Long userId;

}
