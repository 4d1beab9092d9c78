/*
 * Declares the string name of the custom READ_DNS permission.
 */
package org.brirevan.sportpk;

public final class Manifest {
  public static final class permission {
    public static final String READ_DNS="org.brirevan.sportpk.permission.READ_DNS";
  }
}
