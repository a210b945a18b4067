package plus.H51F09683;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "plus.H51F09683";
  public static final String BUILD_TYPE = "release";
  public static final String UTSVersion = "33454235444634";
  public static final String OAK = "YOUR_APP_KEY";
  public static final int VERSION_CODE = 570;
  public static final String VERSION_NAME = "5.7.0";
}
