/*
 * Null-tolerant accessors for the apk data and install-tracking URLs of an ad.
 */
package com.tencent.klevin.utils;

import com.tencent.klevin.core.model.AdInfo;
import com.tencent.klevin.core.model.ApkInfo;

import java.util.Collections;
import java.util.List;

public class DownloadTrackUtils {

    public static ApkInfo getApkInfo(AdInfo adInfo) {
        return adInfo == null ? null : adInfo.getApkInfo();
    }

    public static List<String> getInstallTrackUrls(AdInfo adInfo) {
        // Both a null ad and a missing list give an empty list rather than null, so callers can
        // iterate without checks; that empty list is immutable.
        if (adInfo == null || adInfo.getInstallTrackUrls() == null) {
            return Collections.emptyList();
        }
        return adInfo.getInstallTrackUrls();
    }
}
