package crc.carsapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "crc.carsapp.ky";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ky";
  public static final int VERSION_CODE = 1604251134;
  public static final String VERSION_NAME = "4.1.0";
}
