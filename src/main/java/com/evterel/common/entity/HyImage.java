/*
 * Holds one image URL, set through the constructor, for the HyOrder image lists.
 */
package com.evterel.common.entity;

import java.io.Serializable;

public class HyImage implements Serializable{
    public String urlAddr;

    public HyImage(String urlAddr) {
        this.urlAddr = urlAddr;
    }
}
