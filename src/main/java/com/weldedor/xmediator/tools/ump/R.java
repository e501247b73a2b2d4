package com.weldedor.xmediator.tools.ump;

// @formatter:off
/**
 * Automatically generated file. Do not modify!
 **/
public final class R {
  private R() {}
}
