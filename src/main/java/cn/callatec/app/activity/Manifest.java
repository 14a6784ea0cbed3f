/*
 * Holds the name of one custom app permission as a string constant.
 */
package cn.callatec.app.activity;

public final class Manifest {

  public static final class permission {
    public static final String JPUSH_MESSAGE="cn.callatec.app.activity.permission.JPUSH_MESSAGE";
  }
}
