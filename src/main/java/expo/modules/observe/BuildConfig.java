package expo.modules.observe;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "expo.modules.observe";

  public static final String BUILD_TYPE = "release";

  public static final String EXPO_OBSERVE_VERSION = "57.0.20";
}
