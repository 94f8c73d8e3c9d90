/*
 * Callback told about every task status change; it receives the task itself.
 */
package com.tencent.klevin.download.apkdownloader;

public interface DownloadListener {

    void onStatusChanged(DownloadTask task);
}
