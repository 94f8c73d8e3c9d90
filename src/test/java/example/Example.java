package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;

import app.adapter.registry.AdapterRegistry;

import com.bytedance.msdk.api.v2.ad.custom.init.GMCustomAdapterConfiguration;
import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinCore;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.core.model.AdInfo;
import com.tencent.klevin.core.model.ApkInfo;
import com.tencent.klevin.download.apkdownloader.DownloadListener;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.apkdownloader.DownloadTask;
import com.tencent.klevin.download.apkdownloader.IDownloadManager;
import com.tencent.klevin.listener.InitializationListener;
import com.tencent.klevin.utils.FileProvider;

import adserver.AdServerStandIn;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.util.DeviceIdLog;
import com.belmeno.mgpa.deviceid.util.RomUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mediation.sdk.core.internal.util.IntListSorter;

/** The host app: calls each part's main job and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // Wrapped in an ArrayList because the sort reorders this list itself; with 300, 120, 250
        // the next print shows [120, 250, 300].
        List<Integer> prices = new ArrayList<>(Arrays.asList(300, 120, 250));
        IntListSorter.sort(prices);
        System.out.println("price list sorted: " + prices);

        // Each of the three channels prints with its own prefix, so the output shows which channel
        // a DeviceIdLog call reached.
        DeviceIdLog.setLogTool(new IDeviceIDGetter.LogTool() {
            @Override public void error(String msg) { System.out.println("host log error: " + msg); }
            @Override public void debug(String msg) { System.out.println("host log debug: " + msg); }
            @Override public void print(String msg) { System.out.println("host log print: " + msg); }
        });
        // Brand and manufacturer are both fixed to OnePlus before the vendor checks below, which
        // print their answers for that one device.
        RomUtils.setOsTool(new IDeviceIDGetter.OSTool() {
            @Override public String getBrand() { return "OnePlus"; }
            @Override public String getManufacturer() { return "OnePlus"; }
        });
        System.out.println("device OnePlus/OnePlus: isOppo=" + RomUtils.isOppo() + " isXiaomi="
                + RomUtils.isXiaomi() + " isHuawei=" + RomUtils.isHuawei());
        DeviceIdLog.info("vendor checks done");

        Context context = RuntimeEnvironment.getApplication();
        AdapterRegistry registry = new AdapterRegistry();
        // With info {slot=banner_1}, this adapter's token is "myadn-banner_1@" followed by the
        // application's package name.
        registry.registerCustomAdapter("myadn", new GMCustomAdapterConfiguration() {
            @Override public String getBiddingToken(Context context, Map<String, Object> info) {
                return "myadn-" + info.get("slot") + "@" + context.getPackageName();
            }
            @Override public String getSdkInfo(Context context, Map<String, Object> info) {
                return "{\"sdk\":\"myadn\",\"version\":\"1.0\"}";
            }
        });
        Map<String, Object> info = new HashMap<>();
        info.put("slot", "banner_1");
        // Only myadn is registered in this registry, so klevin's answers come from whatever the
        // registry does for an ADN with no custom adapter.
        for (String adn : new String[] {"myadn", "klevin"}) {
            System.out.println(adn + " token map: " + registry.getBiddingTokenMap(context, info, adn));
            System.out.println(adn + " token: " + registry.getBiddingToken(context, info, adn));
        }

        // The ad server is the stand-in on this machine; the app's merged manifest declares the provider.
        AdServerStandIn server = new AdServerStandIn();
        // Set before KlevinCore init is called; url() has no trailing slash, so every path
        // appended to it below starts with "/".
        System.setProperty("klevin.server", server.url());
        // Registers the provider with Robolectric's package manager, so lookups by the authority
        // "<package>.klevin.fileProvider" resolve to FileProvider during the test.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = context.getPackageName() + ".klevin.fileProvider";
        provider.name = FileProvider.class.getName();
        provider.packageName = context.getPackageName();
        shadowOf(context.getPackageManager()).addOrUpdateProvider(provider);

        KlevinConfig config = new KlevinConfig.Builder().appId("30008").testEnv(true).build();
        // The listener only prints; init is checked through the server, which waits up to 5000 ms
        // for an init_complete report and prints null if none came.
        KlevinCore.getInstance().init(context, config, new InitializationListener() {
            @Override public void onSuccess() { System.out.println("klevin init: onSuccess"); }
            @Override public void onError(int code, String message) {
                System.out.println("klevin init: onError " + code + " " + message);
            }
        });
        System.out.println("server received: " + server.awaitEvent("init_complete", 5000));

        // One APK download, started by the SDK's own download manager, installed by the system.
        server.serveFile("/apk/game.apk", new byte[8 * 1024]);
        // The served 8 KiB goes out at 1024 bytes per 20 ms, about 160 ms in all. The tracking
        // URLs keep their {...} placeholders as written here. The server records each request to
        // them with its query.
        AdInfo adInfo = new AdInfo(new ApkInfo("com.example.game", server.url() + "/track/done?e={DOWNLOAD_EVENT_TYPE}"),
                Arrays.asList(server.url() + "/track/install?e={INSTALL_EVENT_TYPE}"));
        final DownloadTask task = new DownloadTask(server.url() + "/apk/game.apk", adInfo);
        task.extras.put("requestId", "example-request");
        // The manager comes from the SDK's own ServiceRouter, so the download runs through the SDK
        // rather than through test code.
        IDownloadManager downloads = ServiceRouter.getInstance().getService(IDownloadManager.class);
        // Added before start, so the listener can print every status the task passes through from
        // the first.
        downloads.addListener(new DownloadListener() {
            @Override public void onStatusChanged(DownloadTask changed) {
                System.out.println("host sees download status: " + changed.status);
            }
        });
        downloads.start(task);
        // There is no time limit: the loop ends only once the task reaches INSTALL or FAILED, and
        // the steps after it run in either case.
        while (task.status != DownloadStatus.INSTALL && task.status != DownloadStatus.FAILED) {
            Thread.sleep(20);
        }
        // The package name in the URI matches the ApkInfo above, so the broadcast stands for the
        // system installing that same APK.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        // Robolectric delivers broadcasts on the main looper, so it must be idled before any
        // receiver sees PACKAGE_ADDED.
        shadowOf(Looper.getMainLooper()).idle();
        // The returned event is not used; the call only waits, up to 5000 ms, for install_complete
        // to arrive.
        server.awaitEvent("install_complete", 5000);
        // Gives requests still in flight 200 ms to reach the server before its lists are printed
        // and it is shut down.
        Thread.sleep(200);
        System.out.println("server received events: " + server.eventNames());
        System.out.println("server tracking hits: " + server.hits());
        server.shutdown();
    }
}
