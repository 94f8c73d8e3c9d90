/*
 * start either queues a task or resumes a paused one, and download streams the file into the apk
 * directory on the task executor. Every status change goes through setStatus, which notifies all
 * listeners on the thread that made the change. A per-run token in running decides which download
 * may finish: pause removes the token and a new start replaces it, so an older loop exits after
 * its next read. When a download completes, GlobalConfig decides whether a notification is shown
 * and whether the installer is launched.
 */
package com.tencent.klevin.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.tencent.klevin.KlevinEnvironment;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.base.log.SdkLog;
import com.tencent.klevin.base.router.IModuleLike;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.component.network.NetworkManager;
import com.tencent.klevin.core.model.ApkInfo;
import com.tencent.klevin.download.apkdownloader.DownloadListener;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.apkdownloader.DownloadTask;
import com.tencent.klevin.download.apkdownloader.GlobalConfig;
import com.tencent.klevin.download.apkdownloader.IDownloadManager;
import com.tencent.klevin.utils.DownloadTrackUtils;
import com.tencent.klevin.utils.FileProvider;
import com.tencent.klevin.utils.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * apk 下载模块：在后台把任务下载到 apk 目录，完成后按 GlobalConfig 发通知、拉起安装。
 * 暂停即停止当前下载，继续时重新下载。
 */
public class ApkDownloadLike implements IModuleLike, IDownloadManager {
    private static final String TAG = "KLEVINSDK_download";
    private static final String CHANNEL_ID = "klevin_download";

    private Context context;
    private GlobalConfig config;
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private final List<DownloadTask> tasks = new CopyOnWriteArrayList<>();
    /** 正在下载的任务 -> 本次下载的标记，暂停或重新开始后旧的下载自行退出 */
    private final Map<DownloadTask, Object> running = new ConcurrentHashMap<>();

    @Override
    public void onStart() {
        ServiceRouter.getInstance().register(IDownloadManager.class, this);
    }

    @Override
    public void init(Context context, GlobalConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    @Override
    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    @Override
    public void start(DownloadTask task) {
        // A paused task is already in tasks, so it moves to START without being added again. Any
        // other task is appended and starts at NONE, so starting an unpaused task twice lists it
        // twice.
        if (task.status == DownloadStatus.PAUSE) {
            setStatus(task, DownloadStatus.START);
        } else {
            tasks.add(task);
            setStatus(task, DownloadStatus.NONE);
        }
        download(task);
    }

    @Override
    public void pause(DownloadTask task) {
        // Only a task with a live run can be paused. Pausing twice, or after completion or
        // failure, changes nothing because the token is already gone.
        if (running.remove(task) != null) {
            setStatus(task, DownloadStatus.PAUSE);
        }
    }

    @Override
    public void onPackageAdded(String packageName) {
        // Iterating the copy-on-write list works on a snapshot, so removing from the list inside
        // the loop is allowed.
        for (DownloadTask task : tasks) {
            ApkInfo apkInfo = DownloadTrackUtils.getApkInfo(task.adInfo);
            // Only tasks that finished downloading or whose installer was launched are matched.
            // The task leaves the list before listeners hear INSTALLED.
            if (apkInfo != null && packageName.equals(apkInfo.getPackageName())
                    && (task.status == DownloadStatus.COMPLETE || task.status == DownloadStatus.INSTALL)) {
                tasks.remove(task);
                setStatus(task, DownloadStatus.INSTALLED);
            }
        }
    }

    private void setStatus(DownloadTask task, DownloadStatus status) {
        task.status = status;
        for (DownloadListener listener : listeners) {
            listener.onStatusChanged(task);
        }
    }

    private void download(final DownloadTask task) {
        // A fresh object for each run. An identity comparison against this token tells a stale run
        // from the current one.
        final Object run = new Object();
        running.put(task, run);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The file name is the hex hash of the URL, so the same URL always writes the same
                // file and a restart overwrites it. Example: a URL hashing to 255 gives ff.apk,
                // and one hashing to -1 gives ffffffff.apk.
                File file = new File(KlevinEnvironment.getInstance().getApkDir(),
                        Integer.toHexString(task.url.hashCode()) + ".apk");
                try (InputStream in = NetworkManager.open(task.url, null);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        // Checked after every read. If a pause removed the token or a restart
                        // replaced it, this run stops writing and returns.
                        if (running.get(task) != run) {
                            return;
                        }
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    SdkLog.error(TAG, "download failed: " + task.url + " " + e.getMessage());
                    // The task is failed only if this run is still current. A stale run that
                    // errors after a pause or restart leaves the task alone.
                    if (running.remove(task, run)) {
                        tasks.remove(task);
                        setStatus(task, DownloadStatus.FAILED);
                    }
                    return;
                }
                // A pause that lands after the last read but before this point still wins, and the
                // task stays paused.
                if (!running.remove(task, run)) {
                    return;
                }
                try {
                    // The file is attached before COMPLETE is announced, so listeners and install
                    // can use it.
                    task.file = file;
                    setStatus(task, DownloadStatus.COMPLETE);
                    if (config.isNotificationEnabled()) {
                        notifyComplete(task);
                    }
                    if (config.isAutoInstallEnabled()) {
                        install(task);
                    }
                } catch (Throwable t) {
                    // Errors from the notification or the install are reported, and the task keeps
                    // its last status.
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    private void notifyComplete(DownloadTask task) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Android O and later need a channel. Creating the same channel ID on later completions
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The notification ID is the URL hash, so a repeat download of the same URL replaces its
        // earlier notification.
        manager.notify(task.url.hashCode(), builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(task.file.getName())
                .setContentText("下载完成")
                .build());
    }

    private void install(DownloadTask task) {
        // The file is exposed through a content URI whose authority is the host package name
        // followed by .klevin.fileProvider.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".klevin.fileProvider", task.file);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // FLAG_ACTIVITY_NEW_TASK is needed because the installer is started from the application
        // context, not an Activity.
        context.startActivity(intent);
        // INSTALL only means the installer was launched. onPackageAdded later moves the task to
        // INSTALLED.
        setStatus(task, DownloadStatus.INSTALL);
    }
}
