/*
 * Holds the app's custom permission name as a constant for code that refers to it.
 */
package com.solnelix.android;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.solnelix.android.permission.JPUSH_MESSAGE";
  }
}
