/*
 * Holds the app-specific C2D_MESSAGE permission string as a code constant.
 */
package de.zenletra.appframework.dev;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.oscard.app.permission.C2D_MESSAGE";
  }
}
