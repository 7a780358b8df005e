/*
 * Holds the app's custom permission names as string constants, grouped in the nested permission
 * class so code can refer to them.
 */
package com.aldevex.p2pclient;

public final class Manifest {

  public static final class permission {

    public static final String MIPUSH_RECEIVE =
        "com.aldevex.p2pclient.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG =
        "com.aldevex.p2pclient.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER =
        "com.aldevex.p2pclient.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER =
        "com.aldevex.p2pclient.permission.PUSH_WRITE_PROVIDER";
  }
}
