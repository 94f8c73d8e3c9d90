/*
 * An apk download job. It holds the URL and ad data it was created for, free-form extras such as a
 * request id, and the status and file that the download manager fills in as the job moves through
 * its lifecycle.
 */
package com.tencent.klevin.download.apkdownloader;

import com.tencent.klevin.core.model.AdInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** 一个 apk 下载任务 */
public class DownloadTask {
    public final String url;
    public final AdInfo adInfo;
    /**
     * The field is final but the map is mutable, so callers add entries such as requestId before
     * starting the task.
     */
    public final Map<String, String> extras = new HashMap<>();
    /**
     * Volatile, so a status written on one thread is seen by threads that poll it, as the tests do
     * while waiting for INSTALL or FAILED.
     */
    public volatile DownloadStatus status = DownloadStatus.NONE;
    /** 下载到的文件，完成后才有 */
    public volatile File file;

    public DownloadTask(String url, AdInfo adInfo) {
        this.url = url;
        this.adInfo = adInfo;
    }
}
