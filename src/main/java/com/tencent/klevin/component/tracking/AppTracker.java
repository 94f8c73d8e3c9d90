/*
 * Registers one receiver on the application context for package-added broadcasts. Each installed
 * package name is passed to the download manager found through the service router.
 */
package com.tencent.klevin.component.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.download.apkdownloader.IDownloadManager;

/**
 * 监听系统的应用安装广播，告诉下载管理哪个包装好了。
 */
public class AppTracker {

    public static void init(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // These broadcasts carry a package: URI, and the filter matches them only because this
        // scheme is declared. getSchemeSpecificPart then yields the bare package name.
        filter.addDataScheme("package");
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    IDownloadManager downloadManager = ServiceRouter.getInstance().getService(IDownloadManager.class);
                    // If no download manager is registered yet, the broadcast is ignored.
                    if (downloadManager != null && intent.getData() != null) {
                        downloadManager.onPackageAdded(intent.getData().getSchemeSpecificPart());
                    }
                } catch (Throwable t) {
                    // Any error is reported instead of escaping the receiver.
                    KlevinManager.reportException(t);
                }
            }
        }, filter);
    }
}
