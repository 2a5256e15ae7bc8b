/*
 * Holds the app's custom permission names as compile-time string constants inside a nested
 * permission class, so code can refer to them by field name.
 */
package com.dorralix.huoyun.driver;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.dorralix.huoyun.driver.permission.C2D_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.dorralix.huoyun.driver.permission.MIPUSH_RECEIVE";
    public static final String permission = "com.dorralix.huoyun.driver.permission";
  }
}
