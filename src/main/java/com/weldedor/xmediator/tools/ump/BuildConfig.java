package com.weldedor.xmediator.tools.ump;

// @formatter:off
/**
 * Automatically generated file. Do not modify!
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.weldedor.xmediator.tools.ump";
  public static final String BUILD_TYPE = "release";
  public static final String MEDIATOR_NAME = "XMediator";
  public static final String UMP_SDK_VERSION = "3.2.0";
  public static final String UMP_TOOL_VERSION = "3.2.0.1";
  public static final String VERSION_NAME = "3.2.0.1";
}
