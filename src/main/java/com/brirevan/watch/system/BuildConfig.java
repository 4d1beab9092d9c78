package com.brirevan.watch.system;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.brirevan.watch.system";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from build type: release
  public static final String LIBRARY_PACKAGE_NAME = "com.brirevan.watch.system";

  public static final String GitSHA = "591d3d6";
  public static final String GitTag = "v1.2.4_wearswitch-4-g591d3d6";
  public static final String GitBranch = "origin/master";

  public static final String JenkinsName = "AL_System";
  public static final String JenkinsRevision = "26";
}
