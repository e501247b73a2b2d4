/*
 * Holds an app's key, id, name, package name and channel, plus a timeout and a retry count. Each
 * field is set and read on its own with no checks, so an unset string reads as null and an unset
 * int reads as 0.
 */
package com.bytedance.sdk.openadsdk.privacy.info;

public class VersionInfo {

    /**
     * There is a setter but no getter for this field, so the class accepts the value but never
     * hands it back.
     */
    private int retryCount;

    private int timeout;


    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    private String appKey;

    /**
     * Returns a fixed constant rather than a stored field, so no setter exists for it.
     */
    public String getSdkVersion() {
        return "8.2.0.9";
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    private String appName;

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getChannel() {
        return channel;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    private String channel;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    private String packageName;

    private String appId;

}
