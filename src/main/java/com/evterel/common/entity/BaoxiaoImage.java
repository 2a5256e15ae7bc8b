/*
 * Holds one image URL; it is Serializable so it can travel inside a BaoxiaoItem.
 */
package com.evterel.common.entity;

import java.io.Serializable;

public class BaoxiaoImage implements Serializable {
    public String urlAddr;
}
