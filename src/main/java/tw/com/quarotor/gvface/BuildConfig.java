package tw.com.quarotor.gvface;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "tw.com.quarotor.gvsmartretail";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gv_smart_retail";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "1.0.0";
  public static final String GRADLE_BUILD_DATE = "20201113";
  public static final String FLURRYAGENT_KEY = "YOUR_FLURRY_API_KEY";
  public static final boolean IS_DEV_MODE = true;
  public static final boolean IS_HIDE_NOTIFICATION_FUNCTION = true;
}
