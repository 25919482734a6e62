package velravo.vhs.vhealth;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
