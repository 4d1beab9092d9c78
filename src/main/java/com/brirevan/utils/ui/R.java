package com.brirevan.utils.ui;

/**
 * Utility class to help with Resources at runtime.
 */
public final class R {

  /**
   * Utility class used to get resources.
   */
  public static final class drawable {
    public static final int ic_blur_mask = 2131165338;

    private drawable() {

    }
  }

  /**
   * Utility class used to get resources.
   */
  public static final class string {
    public static final int app_name = 2131558438;

    private string() {

    }
  }

  private R() {

  }
}
