/*
 * Lifecycle states of an apk download task, from NONE through to INSTALLED.
 */
package com.tencent.klevin.download.apkdownloader;

public enum DownloadStatus {
    NONE, START, PAUSE, COMPLETE, FAILED, INSTALL, INSTALLED
}
