package com.welredor.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.welredor.android";

  public static final boolean ENABLE_METRIC_DATETIME = true;
}
