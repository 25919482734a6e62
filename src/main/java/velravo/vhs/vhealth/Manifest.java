/*
 * Holds the app's custom permission name as a string constant.
 */
package velravo.vhs.vhealth;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "velravo.vhs.healthrun.permission.JPUSH_MESSAGE";
  }
}
