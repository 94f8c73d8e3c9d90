/*
 * Contract for the apk download manager. It is configured through init, takes listeners, and
 * drives tasks with start and pause; installs reported by the system come in through
 * onPackageAdded, which moves matching tasks to INSTALLED.
 */
package com.tencent.klevin.download.apkdownloader;

import android.content.Context;

/**
 * apk 下载管理。每次状态变化都回调给监听器：
 * start 为新任务 NONE、暂停后继续 START；pause 为 PAUSE；下载完成 COMPLETE（失败 FAILED）；
 * 自动安装拉起后 INSTALL；onPackageAdded 收到任务的包名后 INSTALLED。
 */
public interface IDownloadManager {

    void init(Context context, GlobalConfig config);

    void addListener(DownloadListener listener);

    void start(DownloadTask task);

    void pause(DownloadTask task);

    /** 系统安装了 packageName 的应用 */
    void onPackageAdded(String packageName);
}
