package com.brirevan.utils.ui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brirevan.utils.ui";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";

  // GitBranch with origin partial path
  public static final String GitBranch = "origin/master";

  // GitSHA of the latest commit branch
  public static final String GitSHA = "5381a76";

  // The tag part with num of git-commits according to branch
  public static final String GitTag = "v2.4.6_utils-storage-4-g" + GitSHA;

  // Jenkins job name
  public static final String JenkinsName = "AL_Utils";

  // Jenkins Revision
  public static final String JenkinsRevision = "22";
}
