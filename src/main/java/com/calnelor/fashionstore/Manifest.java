/*
 * Exposes the app's MIPUSH_RECEIVE permission name as a string constant.
 */
package com.calnelor.fashionstore;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.calnelor.fashionstore.permission.MIPUSH_RECEIVE";
  }
}
