/*
 * Holds the app's JPush message permission name as a string constant.
 */
package com.fenrinix.autorescue;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.fenrinix.autorescue.permission.JPUSH_MESSAGE";
  }
}
