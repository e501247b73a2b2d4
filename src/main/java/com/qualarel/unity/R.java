package com.qualarel.unity;

// @formatter:off
/**
 * Automatically generated file. Do not modify!
 **/
public final class R {
  private R() {}
  public static final class id {
    private id() {}
    public static int native_share_app_icon = 0x7f0a0340;
    public static int native_share_app_name = 0x7f0a0341;
    public static int native_share_grid_view_holder = 0x7f0a0342;
  }
  public static final class layout {
    private layout() {}
    public static int native_share_custom_dialog_holder = 0x7f0d00ff;
    public static int native_share_grid_element = 0x7f0d0100;
    public static int native_share_grid_view = 0x7f0d0101;
  }
  public static final class style {
    private style() {}
    public static int Theme_NativeShareTransparent = 0x7f1302a3;
  }
}
