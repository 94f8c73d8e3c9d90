/*
 * Runs the SDK's one-time startup and reports how it went. init checks the caller's thread,
 * context, config and file provider, then hands off to the synchronized initSdk. On the first
 * call, initSdk stores the context and config in KlevinEnvironment and starts the modules, with
 * configuration first, then device info, APK downloader and video cache. It then sets up the HTTP
 * client, loggers, tracking and the config-update receiver, marks the environment initialized and
 * reports the result. Later calls only swap the config into the already running services. State is
 * shared through the KlevinEnvironment and ServiceRouter singletons.
 */
package com.tencent.klevin;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.klevin.adapter.NetworkAdapter;
import com.tencent.klevin.adapter.SharedHttpClient;
import com.tencent.klevin.ads.widget.video.KlevinVideoPlayer;
import com.tencent.klevin.base.log.SdkLog;
import com.tencent.klevin.base.router.IModuleLike;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.base.videoplayer.VideoPlayerConfig;
import com.tencent.klevin.base.webview.IWebLogger;
import com.tencent.klevin.base.webview.WebLog;
import com.tencent.klevin.component.lifecycle.AppStateMonitor;
import com.tencent.klevin.component.network.NetworkConfig;
import com.tencent.klevin.component.network.NetworkLogger;
import com.tencent.klevin.component.network.NetworkManager;
import com.tencent.klevin.component.report.EventReporter;
import com.tencent.klevin.component.tracking.AppTracker;
import com.tencent.klevin.core.config.ConfigUpdater;
import com.tencent.klevin.core.error.ErrorCode;
import com.tencent.klevin.core.model.ApkInfo;
import com.tencent.klevin.download.apkdownloader.DownloadListener;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.apkdownloader.DownloadTask;
import com.tencent.klevin.download.apkdownloader.GlobalConfig;
import com.tencent.klevin.download.apkdownloader.IDownloadManager;
import com.tencent.klevin.listener.InitializationListener;
import com.tencent.klevin.service.ConfigService;
import com.tencent.klevin.service.DeviceInfoService;
import com.tencent.klevin.service.VideoCacheService;
import com.tencent.klevin.utils.ClassUtils;
import com.tencent.klevin.utils.DownloadTrackUtils;
import com.tencent.klevin.utils.ExceptionReporter;
import com.tencent.klevin.utils.FileProvider;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.HandlerUtils;
import com.tencent.klevin.utils.LocalBroadcastHelper;
import com.tencent.klevin.utils.TaskExecutor;
import com.tencent.klevin.utils.TrackingManager;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class KlevinCore {
    /**
     * Log tag used for every SDK-level message written by this class.
     */
    private static final String KLEVINSDK_ADS = "KLEVINSDK_ads";

    /**
     * Application context taken from the caller in init; it is kept even when a later check in
     * init fails.
     */
    private Context appContext;
    /**
     * Set by initBuglyInfo from whether the crash-report class is on the classpath; read by
     * reportInitResult to set bit 0x1 of the result code.
     */
    private boolean buglyEnabled = false;
    /**
     * Version string read by loadX5Version; it stays null when the QbSdk class or its method is
     * absent, which leaves bit 0x2 of the init result unset.
     */
    private String x5Version;

    /**
     * Registered only once, through registerConfigReceiver during the first successful init. It
     * reacts to the local config-update broadcast.
     */
    private final BroadcastReceiver configUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The file log level is applied on the broadcast thread, before the main-thread
                // work below.
                ConfigService service = ServiceRouter.getInstance().getService(ConfigService.class);
                if (service != null) {
                    SdkLog.setFileLogLevel(service.getValue("file_log_level"));
                }

                // onConfigUpdated is posted to the main handler, so it runs after this receiver
                // returns, on the main thread.
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ConfigUpdater.getInstance().onConfigUpdated();
                        } catch (Throwable t) {
                            KlevinManager.reportException(t);
                        }
                    }
                });
            } catch (Throwable t) {
                KlevinManager.reportException(t);
            }
        }
    };

    /**
     * Synchronized, so concurrent calls are serialized and a second caller sees the initialized
     * flag set by the first. A call that throws never reaches markInitialized, so a later call
     * takes the full path again and reruns setup.
     */
    private synchronized void initSdk(Context context, KlevinConfig config, InitializationListener callback) {
        long startStamp = System.currentTimeMillis();
        try {
            // Re-initialization path: modules are not started again, and only the new config is
            // pushed into KlevinEnvironment, the device info service and the config service. The
            // callback still gets onSuccess.
            if (KlevinEnvironment.getInstance().isInitialized()) { // 已初始化
                SdkLog.sdkInfo(KLEVINSDK_ADS, "已切换为" + (config.isTestEnv() ? "-测试环境" : "-正式环境"));
                KlevinEnvironment.getInstance().setConfig(config);
                DeviceInfoService deviceInfoService = ServiceRouter.getInstance().getService(DeviceInfoService.class);
                if (deviceInfoService != null) {
                    deviceInfoService.setCustomController(config.getCustomController());
                }
                ConfigService configService = ServiceRouter.getInstance().getService(ConfigService.class);
                if (configService != null) {
                    configService.updateConfig(config);
                }
                if (callback != null) {
                    callback.onSuccess();
                }
                return;
            }

            // setup must come before initModules, because the module init and the directory
            // getters read the context and config stored here.
            KlevinEnvironment.getInstance().setup(context, config);
            SdkLog.sdkInfo(KLEVINSDK_ADS, "开始初始化" + (config.isTestEnv() ? "-当前为测试环境" : "-当前为正式环境"));
            SdkLog.setDebugMode(config.isDebugMode());
            // Runs before the later steps, so services such as ConfigService, VideoCacheService
            // and IDownloadManager are registered before anything else looks them up.
            initModules(context, config);

            AppStateMonitor.getInstance().init(context);
            EventReporter.init(context);
            initHttpClient();
            cleanOldApks();
            registerConfigReceiver(context);

            TrackingManager.getInstance().init(context);
            initAppTracking(context);
            initNetworkClient(context);
            initWebLogger();
            initVideoPlayer();
            initBuglyInfo(context);
            // Must run before reportInitResult, which reads x5Version to build its extra JSON.
            loadX5Version();

            SdkLog.sdkInfo(KLEVINSDK_ADS, "初始化成功");

            // The initialized flag is set only after every step has returned without an exception.
            KlevinEnvironment.getInstance().markInitialized();
            reportInitResult(0, System.currentTimeMillis() - startStamp, "");

            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            // Only Exception is caught here; on failure the result is reported as -1 with the
            // exception message, and the callback gets SDK_INIT_EXCEPTION.
            e.printStackTrace();
            long spend = System.currentTimeMillis() - startStamp;
            reportInitResult(-1, spend, e.getMessage());
            if (callback != null) {
                callback.onError(ErrorCode.SDK_INIT_EXCEPTION.code, ErrorCode.SDK_INIT_EXCEPTION.message);
            }
            SdkLog.sdkInfo(KLEVINSDK_ADS, "初始化错误");
        }
    }

    private void initModules(final Context context, final KlevinConfig config) {
        // Configuration goes first because the other modules may read config values during their
        // own init.
        initConfiguration(context, config); // 优先初始化配置项
        initDeviceInfo(context, config);
        initApkDownloader(context);
        initVideoCache(context);
    }

    private void initAppTracking(Context context) {
        AppTracker.init(context);
    }

    private void registerConfigReceiver(Context context) {
        // Registered on the local broadcast helper, so only broadcasts sent through that helper
        // with this action reach configUpdateReceiver.
        LocalBroadcastHelper.getInstance(context).registerReceiver(configUpdateReceiver,
                new IntentFilter("com.tencent.klevin.config.ACTION_CONFIG_UPDATE"));
    }

    private void initNetworkClient(Context context) {
        NetworkConfig netConfig = new NetworkConfig.Builder()
                .setNetworkAdapter(new NetworkAdapter())
                .setLogger(new KlevinNetworkLogger())
                .build();

        NetworkManager.init(context.getApplicationContext(), netConfig);
    }

    /**
     * Each module is started by loading its entry class by name. If the class is absent or fails
     * to start, the throwable is printed and init goes on, and the null check on the service
     * lookup below skips that service.
     */
    private void initVideoCache(Context context) {
        try {
            IModuleLike videoCache = (IModuleLike) Class.forName("com.tencent.klevin.videocache.VideoCacheLike").newInstance();
            videoCache.onStart();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        VideoCacheService videoCache = ServiceRouter.getInstance().getService(VideoCacheService.class);
        if (videoCache != null) {
            // The video cache is rooted in the ad directory, which getAdDir creates on demand.
            File videoCacheDir = KlevinEnvironment.getInstance().getAdDir();
            videoCache.init(context, videoCacheDir);
        }
    }

    /**
     * Routes the network module's log calls into SdkLog at the matching level.
     */
    private static final class KlevinNetworkLogger implements NetworkLogger {
        @Override public void d(String tag, String msg) { SdkLog.debug(tag, msg); }

        @Override public void e(String tag, String msg) { SdkLog.error(tag, msg); }

        @Override public void w(String tag, String msg) { SdkLog.warn(tag, msg); }

        @Override public void e(String tag, String msg, Throwable tr) { SdkLog.error(tag, msg, tr); }
    }

    private KlevinCore() { }

    private void initHttpClient() {
        // Installs the shared OkHttp client with a 10 s connect and write timeout and a 30 s read
        // timeout. Every listener callback first calls super and then passes its phase name to
        // trackNetworkEvent.
        SharedHttpClient.client = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .eventListener(new EventListener() {
                    @Override
                    public void dnsStart(Call call, String domainName) {
                        super.dnsStart(call, domainName);
                        trackNetworkEvent(call, "dnsStart");
                    }

                    @Override
                    public void callStart(Call call) {
                        super.callStart(call);
                        trackNetworkEvent(call, "callStart");
                    }

                    @Override
                    public void responseBodyStart(Call call) {
                        super.responseBodyStart(call);
                        trackNetworkEvent(call, "responseBodyStart");
                    }

                    @Override
                    public void responseHeadersStart(Call call) {
                        super.responseHeadersStart(call);
                        trackNetworkEvent(call, "responseHeadersStart");
                    }

                    @Override
                    public void secureConnectStart(Call call) {
                        super.secureConnectStart(call);
                        trackNetworkEvent(call, "secureConnectStart");
                    }

                    @Override
                    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
                        super.dnsEnd(call, domainName, inetAddressList);
                        trackNetworkEvent(call, "dnsEnd");
                    }

                    @Override
                    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
                        super.connectStart(call, inetSocketAddress, proxy);
                        trackNetworkEvent(call, "connectStart");
                    }

                    @Override
                    public void secureConnectEnd(Call call, Handshake handshake) {
                        super.secureConnectEnd(call, handshake);
                        trackNetworkEvent(call, "secureConnectEnd");
                    }

                    @Override
                    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
                        super.connectEnd(call, inetSocketAddress, proxy, protocol);
                        trackNetworkEvent(call, "connectEnd");
                    }
                })
                .build();
    }

    /**
     * Installs KlevinVideoPlayer as the player that VideoPlayerConfig hands out.
     */
    private void initVideoPlayer() {
        VideoPlayerConfig.setVideoPlayer(new KlevinVideoPlayer());
    }

    public static KlevinCore getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the single instance is built lazily and thread-safely when getInstance first
     * touches this class.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final KlevinCore instance = new KlevinCore();
    }


    /**
     * The authority is the app package name plus ".klevin.fileProvider". The check passes only
     * when a URI can be built for the APK directory; any exception, such as an undeclared
     * provider, makes it return false.
     */
    private boolean checkFileProvider(Context context) {
        String authority = context.getPackageName() + ".klevin.fileProvider";
        try {
            return FileProvider.getUriForFile(context, authority, KlevinEnvironment.getInstance().getApkDir()) != null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void initBuglyInfo(final Context context) {
        // The class lookup runs on the init thread, while the preferences write is moved to
        // TaskExecutor so disk I/O stays off the caller's thread.
        buglyEnabled = ClassUtils.isClassExist("com.tencent.bugly.crashreport.CrashReport");
        if (buglyEnabled) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Writes a fixed key and value into the "BuglySdkInfos" preferences file;
                        // any failure is sent to KlevinManager.reportException.
                        SharedPreferences sp = context.getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("YOUR_BUGLY_APP_ID", "2.11.0.3");
                        editor.apply();
                    } catch (Throwable t) {
                        KlevinManager.reportException(t);
                    }
                }
            });
        }
    }

    private void initWebLogger() {
        WebLog.setLogger(new KlevinWebLogger());
    }

    /**
     * Adapts the web layer's logger interface to SdkLog. The throwable-only warn logs just the
     * message text, or an empty string for a null throwable.
     */
    private static final class KlevinWebLogger implements IWebLogger {
        @Override
        public void d(String tag, String msg) {
            SdkLog.debug(tag, msg);
        }

        @Override
        public void e(String tag, String msg) {
            SdkLog.error(tag, msg);
        }

        @Override
        public void i(String tag, String msg) {
            SdkLog.info(tag, msg);
        }

        @Override
        public void v(String tag, String msg) {
            SdkLog.verbose(tag, msg);
        }

        @Override
        public void w(String tag, String msg) {
            SdkLog.warn(tag, msg);
        }

        @Override
        public void e(String tag, String msg, Throwable t) {
            SdkLog.error(tag, msg, t);
        }

        @Override
        public void w(String tag, Throwable t) {
            SdkLog.warn(tag, "" + ((t != null) ? t.getMessage() : ""));
        }
    }

    /**
     * Runs on TaskExecutor and trims the APK directory so that old downloads do not pile up.
     */
    private void cleanOldApks() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        File apkDir = KlevinEnvironment.getInstance().getApkDir();
                        if (!apkDir.exists()) {
                            return;
                        }
                        File[] files = apkDir.listFiles();
                        // Nothing is deleted when the directory holds two entries or fewer, or
                        // when listFiles returns null.
                        if (files == null || files.length <= 2) {
                            return;
                        }
                        // The delete budget counts every entry in the directory, though only
                        // ".apk" files can be deleted. For example, 5 APKs and 1 other file give a
                        // budget of 4, so 4 of the 5 APKs go and the newest one stays.
                        int needDelCount = files.length - 2;
                        // The TreeMap orders APKs by last-modified time, oldest first. Two files
                        // with the same timestamp share a key, so only the one put last is kept
                        // and can be deleted in this pass.
                        Map<Long, File> map = new TreeMap<>();
                        for (File file : files) {
                            String name = file.getName();
                            if (name.endsWith(".apk")) {
                                map.put(file.lastModified(), file);
                            }
                        }
                        for (Map.Entry<Long, File> fileEntry : map.entrySet()) {
                            // Stops once the budget is used up; the post-decrement makes it delete
                            // exactly needDelCount files, or fewer if there are fewer APKs.
                            if (needDelCount-- <= 0) {
                                return;
                            }
                            FileUtils.delete(fileEntry.getValue());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
       });
    }

    /**
     * Public entry point. Each failed precondition logs, calls onError once if a callback is given
     * and returns without touching the SDK state.
     */
    public void init(Context context, KlevinConfig config, InitializationListener callback) {
        if (!isMainThread()) {
            Log.e(KLEVINSDK_ADS, "is not main thread!!!");
            if (callback != null) {
                callback.onError(ErrorCode.SDK_INIT_ERROR.code, ErrorCode.SDK_INIT_ERROR.message);
            }
            return;
        }
        if (context == null) {
            Log.e(KLEVINSDK_ADS, "context is null!!!");
            if (callback != null) {
                callback.onError(ErrorCode.SDK_INIT_ERROR.code, ErrorCode.SDK_INIT_ERROR.message);
            }
            return;
        }
        // Stored before the config checks, so a call that later fails still leaves appContext set.
        appContext = context.getApplicationContext();

        if (config == null) {
            Log.e(KLEVINSDK_ADS, "config is null!!!");
            if (callback != null) {
                callback.onError(ErrorCode.SDK_INIT_ERROR.code, ErrorCode.SDK_INIT_ERROR.message);
            }
            return;
        }
        // A config that fails its own validity check against the app context gets
        // SDK_INIT_CONFIG_ERROR, not SDK_INIT_ERROR.
        if (!config.checkValidity(appContext)) {
            Log.e(KLEVINSDK_ADS, "please check config!!!");
            if (callback != null) {
                callback.onError(ErrorCode.SDK_INIT_CONFIG_ERROR.code, ErrorCode.SDK_INIT_CONFIG_ERROR.message);
            }
            return;
        }
        // The FileProvider check is only applied on API 18 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (!checkFileProvider(appContext)) {
                Log.e(KLEVINSDK_ADS, "please check FileProvider!!!");
                if (callback != null) {
                    callback.onError(ErrorCode.SDK_INIT_CONFIG_ERROR.code, ErrorCode.SDK_INIT_CONFIG_ERROR.message);
                }
                return;
            }
        }
        // A null callback is allowed; init still runs, but no result is delivered.
        if (callback == null) {
            Log.w(KLEVINSDK_ADS,"init callback is null, will not cb!");
        }
        initSdk(appContext, config, callback);
    }

    /**
     * True only when the current thread is the thread of the main Looper.
     */
    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * 上报初始化结果
     * @param retCode 初始化结果， 0成功，负数失败
     * @param duration 初始化耗时
     * @param extra 失败信息
     */
    private void reportInitResult(int retCode, long duration, String extra) {
        // For success codes the flags are ORed in: 0x1 when the crash-report class exists and 0x2
        // when an X5 version was read. For example, both present gives 0 | 0x1 | 0x2 = 3. Negative
        // failure codes are sent unchanged with an empty extra string.
        String extraString = "";
        if (retCode >= 0) {
            if (buglyEnabled) {
                retCode = retCode | 0x1;
            }
            if (!TextUtils.isEmpty(x5Version)) {
                retCode = retCode | 0x2;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("x5_version", x5Version);
                    extraString = jsonObject.toString();
                } catch (JSONException e) {
                    extraString = "";
                }
            }
        }

        // The duration is cast from long to int before it is sent.
        EventReporter.report("init", "", "init_complete", retCode,
                extra, extraString, 0, "", "", null, (int) duration);
    }

    private void initDeviceInfo(Context context, KlevinConfig config) {
        try {
            // The device info service is given the config's custom controller, which the re-init
            // path in initSdk later replaces through setCustomController.
            IModuleLike deviceInfoModule = (IModuleLike) Class.forName("com.tencent.klevin.deviceinfo.DeviceInfoLike").newInstance();
            deviceInfoModule.onStart();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        DeviceInfoService deviceInfoService = ServiceRouter.getInstance().getService(DeviceInfoService.class);
        if (deviceInfoService != null) {
            deviceInfoService.init(context, config.getCustomController());
        }
    }

    private void initApkDownloader(Context context) {
        try {
            // The downloader is set up with auto-install and notifications on, and one listener
            // turns status changes into reports.
            IModuleLike download = (IModuleLike) Class.forName("com.tencent.klevin.download.ApkDownloadLike").newInstance();
            download.onStart();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        IDownloadManager downloadManager = ServiceRouter.getInstance().getService(IDownloadManager.class);
        if (downloadManager != null) {
            GlobalConfig globalConfig = new GlobalConfig.Builder()
                    .setAutoInstallEnabled(true)
                    .setNotificationEnabled(true)
                    .build();
            downloadManager.init(context, globalConfig);
            // Maps status changes to events: NONE gives download_start, START gives
            // download_resume, PAUSE gives download_pause, COMPLETE gives download_complete,
            // INSTALL gives start_install and INSTALLED gives install_complete. Any other status
            // reports nothing.
            downloadManager.addListener(new DownloadListener() {
                @Override
                public void onStatusChanged(DownloadTask task) {
                    // requestId stays null when the task has no extras map or no "requestId"
                    // entry.
                    String requestId = null;
                    if (task != null && task.extras != null) {
                        requestId = task.extras.get("requestId");
                    }

                    DownloadStatus status = task.status;
                    if (status == DownloadStatus.NONE) {
                        reportDownloadEvent(requestId, "download_start");
                    } else if (status == DownloadStatus.START) {
                        reportDownloadEvent(requestId, "download_resume");
                    } else if (status == DownloadStatus.PAUSE) {
                        reportDownloadEvent(requestId, "download_pause");
                    } else if (status == DownloadStatus.COMPLETE) {
                        // On completion, the ad's download-complete URL is tracked first when APK
                        // info can be found, and then the event is reported.
                        ApkInfo apkInfo = DownloadTrackUtils.getApkInfo(task.adInfo);
                        if (apkInfo != null) {
                            String downloadCompleteUrl = apkInfo.getDownloadCompleteUrl();
                            TrackingManager.getInstance().track(downloadCompleteUrl, "ad_apk_download_complete", "{DOWNLOAD_EVENT_TYPE}");
                        }

                        reportDownloadEvent(requestId, "download_complete");
                    } else if (status == DownloadStatus.INSTALL) {
                        List<String> installUrls = DownloadTrackUtils.getInstallTrackUrls(task.adInfo);
                        // The install tracking event depends on whether the app is in the
                        // foreground: foreground gives ad_apk_install, background gives
                        // ad_apk_install_background.
                        boolean isAuto = AppStateMonitor.getInstance().isForeground();
                        TrackingManager.getInstance().trackAll(installUrls, isAuto ? "ad_apk_install" : "ad_apk_install_background", "{INSTALL_EVENT_TYPE}");

                        reportDownloadEvent(requestId, "start_install");
                    } else if (status == DownloadStatus.INSTALLED) {
                        List<String> installUrls = DownloadTrackUtils.getInstallTrackUrls(task.adInfo);
                        TrackingManager.getInstance().trackAll(installUrls, "ad_apk_install_succ", "{INSTALL_EVENT_TYPE}");
                        reportDownloadEvent(requestId, "install_complete");
                    }
                }
            });
        }
    }

    private void initConfiguration(Context context, KlevinConfig config) {
        try {
            // The config service gets both the context and the full config here; later config
            // changes reach it through updateConfig in initSdk.
            IModuleLike configuration = (IModuleLike) Class.forName("com.tencent.klevin.config.ConfigurationLike").newInstance();
            configuration.onStart();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        ConfigService configService = ServiceRouter.getInstance().getService(ConfigService.class);
        if (configService != null) {
            configService.init(context, config);
        }
    }

    /**
     * Every download event is reported with a fixed extra JSON that marks the material type as
     * "apk", or with an empty string if building the JSON fails.
     */
    private void reportDownloadEvent(String requestId, String event) {
        String extra = "";
        JSONObject extraObject = new JSONObject();
        try {
            extraObject.put("materital_type", "apk");
            extra = extraObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EventReporter.report("Download", requestId, event, 0, "", extra, 0, "", "error", null, 0);
    }

    private void loadX5Version() {
        try {
            Class clazz = Class.forName("com.tencent.smtt.sdk.QbSdk");
            // getTbsSdkVersion is taken from the class by reflection and invoked with the Class
            // object as receiver, which a static method ignores. Its result is turned into a
            // string with toString.
            Method method = clazz.getDeclaredMethod("getTbsSdkVersion");
            // A missing class or method, or a null return value, lands in the catch below and
            // leaves x5Version unchanged.
            x5Version = method.invoke(clazz).toString();
        } catch (Exception e) {
            String msg = e.getMessage();
            SdkLog.error(KLEVINSDK_ADS, "checkX5Version failed : " + msg);
        }
    }

    private void trackNetworkEvent(Call call, String event) {
        try {
            // Each link in the call, request and url chain is checked before the URL is read, and
            // an empty event name is ignored.
            if (call != null && call.request() != null && call.request().url() != null && !TextUtils.isEmpty(event)) {
                String url = call.request().url().toString();
                // Only calls whose URL ends with the ads endpoint path ("v2/ssp/get_ads_comp"),
                // ".mp4" or ".jpg" are logged. Each log line pairs the URL with the current
                // millisecond time and the phase name.
                if (!TextUtils.isEmpty(url) && (url.endsWith("v2/ssp/get_ads_comp") || url.endsWith(".mp4")
                        || url.endsWith(".jpg"))) {
                    SdkLog.verbose("network_track", "[" + url + "][" + System.currentTimeMillis() + "]" + event);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the throwable's message under the SDK tag and passes the throwable to
     * ExceptionReporter.
     */
    public void reportThrowable(Throwable e) {
        SdkLog.error(KLEVINSDK_ADS, "report throwable: " + e.getMessage());
        ExceptionReporter.report(e);
    }

    /**
     * 设置个人化广告开关
     * @param enable 是否开启
     * @return 配置存在时返回true
     */
    public boolean setPersonalizeEnabled(boolean enable) {
        // Before init has stored a config this returns false and changes nothing.
        KlevinConfig config = KlevinEnvironment.getInstance().getConfig();
        if (config != null) {
            config.setPersonalizeEnabled(enable);
            Log.i(KLEVINSDK_ADS, "setPersonalizeEnabled: " + enable);
            return true;
        }
        return false;
    }
}
