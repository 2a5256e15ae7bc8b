/*
 * Pairs an aberrant id with its reason text, as plain public fields.
 */
package com.evterel.common.entity;

public class ExceptionItem {
    public long aberrantId;
    public String reason;
}
