/*
 * Holds an ad's apk details and its install tracking URLs exactly as they were passed to the
 * constructor.
 */
package com.tencent.klevin.core.model;

import java.util.List;

/** 一条广告中下载与安装用到的信息 */
public class AdInfo {
    private final ApkInfo apkInfo;
    /**
     * Stored and returned as given; the list is not copied here.
     */
    private final List<String> installTrackUrls;

    public AdInfo(ApkInfo apkInfo, List<String> installTrackUrls) {
        this.apkInfo = apkInfo;
        this.installTrackUrls = installTrackUrls;
    }

    public ApkInfo getApkInfo() {
        return apkInfo;
    }

    /** 安装的监测 URL，宏 {INSTALL_EVENT_TYPE} 填入事件名 */
    public List<String> getInstallTrackUrls() {
        return installTrackUrls;
    }
}
