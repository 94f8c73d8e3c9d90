/*
 * Holds the promoted apk's package name and its download-complete tracking URL. The download
 * module matches the package name against install broadcasts.
 */
package com.tencent.klevin.core.model;

/** 广告推广的 apk */
public class ApkInfo {
    private final String packageName;
    private final String downloadCompleteUrl;

    public ApkInfo(String packageName, String downloadCompleteUrl) {
        this.packageName = packageName;
        this.downloadCompleteUrl = downloadCompleteUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    /** 下载完成的监测 URL，宏 {DOWNLOAD_EVENT_TYPE} 填入事件名 */
    public String getDownloadCompleteUrl() {
        return downloadCompleteUrl;
    }
}
