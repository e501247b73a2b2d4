// Stand-in for the AppLovin SDK's zone banner display error codes.
package com.applovin.adview;

public enum AppLovinAdViewDisplayErrorCode { UNSPECIFIED }
