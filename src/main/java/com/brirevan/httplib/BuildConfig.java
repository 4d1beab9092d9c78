package com.brirevan.httplib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.brirevan.httplib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final int IMSDK_VERSION_CODE = 102;
  // Build origin
  public static final String JenkinsRevision = "94";
  public static final String GitBranch = "origin/master";
  public static final String GitSHA = "0646b1d";
  public static final String GitTag = "v4.2.2_http-watch-2-g0646b1d";
  public static final String JenkinsName = "AL_Http";
  public static final String LIBRARY_PACKAGE_NAME = "com.brirevan.httplib";
}
