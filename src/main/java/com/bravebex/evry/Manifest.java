/*
 * Holds the app's single custom permission name as a compile-time string constant.
 */
package com.bravebex.evry;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.evryapp.browser.permission.C2D_MESSAGE";
  }
}
