package com.brirevan.hardware.bluetooth;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brirevan.hardware.bluetooth";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  // Field from build type: release
  public static final String JenkinsName = "AL_Hardware";
  public static final String JenkinsRevision = "11";
  public static final String GitTag = "v2.1.0_audio-record-2-g307a429";
  public static final String GitBranch = "origin/master";
  public static final String GitSHA = "307a429";
}
