package uni.UNI8E7A3D8;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uni.UNI8E7A3D8";
  public static final String OAK = "YOUR_OAK_KEY";
  public static final String BUILD_TYPE = "release";
  public static final String UTSVersion = "38453741334438";
  public static final String VERSION_NAME = "0.0.41";
  public static final int VERSION_CODE = 184;
}
