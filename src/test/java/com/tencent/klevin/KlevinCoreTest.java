/*
 * End-to-end Robolectric tests of KlevinCore against a test server whose URL reaches the SDK
 * through the klevin.server system property. Rejected inits come first, then a successful init
 * that checks the config, the init report, apk cleanup, the file log level and the download
 * manager. A repeat init follows, then features that need an initialized SDK. Helpers drain the
 * main looper until a condition holds, filter the server's events by request id, and read the SDK
 * log file once a config update has landed.
 */
package com.tencent.klevin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.tencent.klevin.base.log.SdkLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.component.network.NetworkManager;
import com.tencent.klevin.core.config.ConfigUpdater;
import com.tencent.klevin.core.error.ErrorCode;
import com.tencent.klevin.core.model.AdInfo;
import com.tencent.klevin.core.model.ApkInfo;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.apkdownloader.DownloadTask;
import com.tencent.klevin.download.apkdownloader.IDownloadManager;
import com.tencent.klevin.listener.InitializationListener;
import com.tencent.klevin.utils.FileProvider;
import com.tencent.klevin.utils.FileUtils;

import adserver.AdServerStandIn;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * KlevinCore and its singletons keep their state for the JVM's life: the rejections run before
 * the first init, and each later test builds on it.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KlevinCoreTest {
    private static AdServerStandIn server;
    /**
     * Counts ConfigUpdater notifications across all tests. Tests compare against a value read just
     * before their init, so increments from earlier tests do not matter.
     */
    private static final AtomicInteger configUpdates = new AtomicInteger();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new test object for each method, so each test sees only the init outcomes it
     * caused.
     */
    private final List<String> results = new ArrayList<>();
    private final InitializationListener listener = new InitializationListener() {
        @Override public void onSuccess() { results.add("success"); }
        @Override public void onError(int code, String message) { results.add("error " + code); }
    };

    @BeforeClass
    public static void startServer() throws IOException {
        server = new AdServerStandIn();
        // Set before any init so that every SDK request goes to the test server.
        System.setProperty("klevin.server", server.url());
        // Registered once for the whole class, so the listener outlives individual tests.
        ConfigUpdater.getInstance().addListener(new ConfigUpdater.Listener() {
            @Override public void onConfigUpdated() {
                configUpdates.incrementAndGet();
            }
        });
    }

    @AfterClass
    public static void stopServer() throws IOException {
        System.clearProperty("klevin.server");
        server.shutdown();
    }

    private static KlevinConfig config(String appId) {
        // testEnv and debugMode are on in every config; only the appId varies.
        return new KlevinConfig.Builder().appId(appId).testEnv(true).debugMode(true).build();
    }

    /**
     * Registers the authority <package>.klevin.fileProvider with the shadow package manager, so
     * FileProvider.getUriForFile resolves it when the installer is launched.
     */
    private void declareFileProvider() {
        ProviderInfo info = new ProviderInfo();
        info.authority = app.getPackageName() + ".klevin.fileProvider";
        info.name = FileProvider.class.getName();
        info.packageName = app.getPackageName();
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
    }

    /**
     * Polls for up to timeoutMillis, draining the main looper between checks so posted callbacks
     * run; background threads make progress during the 20 ms sleeps. The final assertion fails the
     * test on timeout.
     */
    static void idleMainUntil(long timeoutMillis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.met() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.met());
    }

    /** The names of the events reported for that request, sorted: reports are posted in parallel. */
    private static List<String> eventsOf(String requestId) {
        List<String> names = new ArrayList<>();
        for (JSONObject event : server.events()) {
            if (requestId.equals(event.optString("request_id"))) {
                names.add(event.optString("event"));
            }
        }
        Collections.sort(names);
        return names;
    }

    /** Waits for the config fetched by an init to reach ConfigUpdater, then logs one line a level. */
    private static String logLinesAfterConfigUpdate(final int updatesBefore) throws Exception {
        // Waits until the count exceeds the value read before init, so the level from the newly
        // fetched config is in force when the three lines are logged.
        idleMainUntil(5000, new Condition() {
            @Override public boolean met() {
                return configUpdates.get() > updatesBefore;
            }
        });
        SdkLog.debug("test", "debug line");
        SdkLog.info("test", "info line");
        SdkLog.error("test", "error line");
        // The log file accumulates across tests, which is why later checks count occurrences
        // instead of only testing presence.
        File logFile = new File(KlevinEnvironment.getInstance().getKlevinDir(), "klevin.log");
        return new String(Files.readAllBytes(logFile.toPath()), "UTF-8");
    }

    interface Condition {
        boolean met() throws Exception;
    }

    @Test
    public void a_rejectedInitsSetNothingUp() throws Exception {
        // Before any init, the setter is refused.
        assertFalse(KlevinCore.getInstance().setPersonalizeEnabled(true));

        // An init from a thread other than the main one is rejected; join lets its callback land
        // in results before the next calls.
        Thread worker = new Thread(new Runnable() {
            @Override public void run() {
                KlevinCore.getInstance().init(app, config("30008"), listener);
            }
        });
        worker.start();
        worker.join();
        // A null context and a null config give the general init error, and an empty appId gives
        // the config error.
        KlevinCore.getInstance().init(null, config("30008"), listener);
        KlevinCore.getInstance().init(app, null, listener);
        KlevinCore.getInstance().init(app, config(""), listener);
        // With a valid config but no file provider declared yet, init still fails with the config
        // error.
        KlevinCore.getInstance().init(app, config("30008"), listener);

        int error = ErrorCode.SDK_INIT_ERROR.code;
        int configError = ErrorCode.SDK_INIT_CONFIG_ERROR.code;
        // Codes appear in the same order as the calls, and each rejected call reports exactly
        // once.
        assertEquals(Arrays.asList("error " + error, "error " + error, "error " + error,
                "error " + configError, "error " + configError), results);
        // No failed init leaves the environment initialized or holding a config.
        assertFalse(KlevinEnvironment.getInstance().isInitialized());
        assertNull(KlevinEnvironment.getInstance().getConfig());
    }

    @Test
    public void b_initSetsUpTheSdkAndReports() throws Exception {
        declareFileProvider();
        final File apkDir = KlevinEnvironment.getInstance().getApkDir();
        // Five stale apks, old0 the oldest, with modification times one second apart. The
        // assertions below expect only the two newest to survive init.
        for (int i = 0; i < 5; i++) {
            File apk = new File(apkDir, "old" + i + ".apk");
            assertTrue(apk.createNewFile());
            assertTrue(apk.setLastModified(1_600_000_000_000L + i * 1000L));
        }
        KlevinConfig config = config("30008");
        // The server now issues INFO as the file log level, so the debug line must be kept out of
        // the log file.
        server.setConfig("file_log_level", String.valueOf(Log.INFO));
        int updatesBefore = configUpdates.get();

        KlevinCore.getInstance().init(app, config, listener);

        assertEquals(Arrays.asList("success"), results);
        assertTrue(KlevinEnvironment.getInstance().isInitialized());
        assertSame(config, KlevinEnvironment.getInstance().getConfig());
        // init_complete reaches the server asynchronously, and awaitEvent waits up to 5 s for it.
        JSONObject report = server.awaitEvent("init_complete", 5000);
        assertEquals(0, report.getInt("code"));
        assertEquals("30008", report.getString("app_id"));
        // The directory is polled rather than checked once, which leaves time for the cleanup to
        // finish.
        idleMainUntil(5000, new Condition() {
            @Override public boolean met() {
                return apkDir.list().length == 2;
            }
        });
        // The TreeSet sorts the names because File.list returns them in no fixed order.
        assertEquals(Arrays.asList("old3.apk", "old4.apk"), new ArrayList<>(new TreeSet<>(Arrays.asList(apkDir.list()))));
        String log = logLinesAfterConfigUpdate(updatesBefore);
        assertFalse(log.contains("debug line"));
        assertTrue(log.contains("info line"));

        // The download manager that init set up, with the app tracker telling it of the install.
        server.serveFile("/apk/game.apk", new byte[16 * 1024]);
        final DownloadTask task = apkTask("/apk/game.apk", "req-1");
        // This is the manager that init registered with ServiceRouter.
        IDownloadManager manager = ServiceRouter.getInstance().getService(IDownloadManager.class);

        // start followed at once by pause; the status is already PAUSE when pause returns. The
        // second start resumes, which is why both download_pause and download_resume are expected.
        manager.start(task);
        manager.pause(task);
        assertEquals(DownloadStatus.PAUSE, task.status);
        manager.start(task);
        // INSTALL means the download completed and the installer was launched, which needs the
        // provider declared above.
        idleMainUntil(5000, new Condition() {
            @Override public boolean met() {
                return task.status == DownloadStatus.INSTALL;
            }
        });
        // The started activity is typed as a package archive, matching what FileProvider.getType
        // gives for an .apk; the length check confirms the whole 16 KiB body was written.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(16 * 1024, task.file.length());
        // The package name matches the task's ApkInfo, which is what ends the lifecycle with
        // install_complete.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        idleMainUntil(5000, new Condition() {
            @Override public boolean met() {
                // Waits both for the last event and for enough hits that every tracking request
                // has arrived; the set comparison below ignores repeated paths.
                return server.eventNames().contains("install_complete") && server.hits().size() >= 5;
            }
        });
        // Sorted event names for req-1: start, pause, resume, completion, install launch and
        // install success, each reported once.
        assertEquals(Arrays.asList("download_complete", "download_pause", "download_resume", "download_start",
                "install_complete", "start_install"), eventsOf("req-1"));
        // Macros are replaced with event names: one download tracking hit on completion and two
        // install tracking hits carrying different events, plus the apk itself.
        assertEquals(new TreeSet<>(Arrays.asList("/apk/game.apk", "/track/done?e=ad_apk_download_complete",
                "/track/install?e=ad_apk_install_background", "/track/install?e=ad_apk_install_succ")),
                new TreeSet<>(server.hits()));
        // Exactly one notification is posted over the whole download.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void c_repeatInitSwapsTheConfigAndFetchesItAgain() throws Exception {
        // Robolectric sets up a fresh application for each test, so the provider has to be
        // declared again.
        declareFileProvider();
        KlevinConfig other = config("30009");
        // The level is ERROR now, so of this test's lines only the error line should reach the
        // file.
        server.setConfig("file_log_level", String.valueOf(Log.ERROR));
        int updatesBefore = configUpdates.get();
        KlevinCore.getInstance().init(app, other, listener);
        // A second init on an already initialized SDK still succeeds and takes the new config.
        assertEquals(Arrays.asList("success"), results);
        assertSame(other, KlevinEnvironment.getInstance().getConfig());
        String log = logLinesAfterConfigUpdate(updatesBefore);
        // Exactly one info line is present, the one written in the previous test; this test's info
        // line was filtered out.
        assertEquals(1, log.split("info line", -1).length - 1);
        assertTrue(log.contains("error line"));
    }

    @Test
    public void d_personalizeAndThrowablesAfterInit() throws Exception {
        // After init the setter is accepted and changes the live config.
        assertTrue(KlevinCore.getInstance().setPersonalizeEnabled(false));
        assertFalse(KlevinEnvironment.getInstance().getConfig().isPersonalizeEnabled());

        // Both entry points report as sdk_exception, so the server should see two such events.
        KlevinCore.getInstance().reportThrowable(new IllegalStateException("core boom"));
        KlevinManager.reportException(new IllegalArgumentException("manager boom"));
        idleMainUntil(5000, new Condition() {
            @Override public boolean met() {
                return Collections.frequency(server.eventNames(), "sdk_exception") == 2;
            }
        });
    }

    @Test
    public void e_directoriesAreMadeAgainOnceDeleted() {
        KlevinEnvironment env = KlevinEnvironment.getInstance();
        // The apk directory sits directly under the SDK root.
        assertEquals(env.getKlevinDir(), env.getApkDir().getParentFile());
        // Each getter recreates its directory on demand, so directories deleted from disk exist
        // again on the next call.
        for (File dir : new File[] {env.getApkDir(), env.getAdDir(), env.getInteractiveDir(),
                env.getAdmobWebCacheDir(), env.getAdmobWebDatabaseDir(), env.getKlevinExternalDir()}) {
            assertTrue(FileUtils.delete(dir));
        }
        assertTrue(env.getApkDir().isDirectory());
        assertTrue(env.getAdDir().isDirectory());
        assertTrue(env.getInteractiveDir().isDirectory());
        assertTrue(env.getAdmobWebCacheDir().isDirectory());
        assertTrue(env.getAdmobWebDatabaseDir().isDirectory());
        assertTrue(env.getKlevinExternalDir().isDirectory());
    }

    @Test
    public void f_networkStepsOfAnImageRequestAreLogged() throws Exception {
        server.serveFile("/img/banner.jpg", new byte[] {1, 2, 3});
        // The request's steps are logged under network_track; the text after the last ] is the
        // step name.
        NetworkManager.request(server.url() + "/img/banner.jpg", null);
        StringBuilder steps = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("network_track")) {
            steps.append(item.msg.substring(item.msg.lastIndexOf(']') + 1)).append(' ');
        }
        // The sequence must start with callStart and end with the start of the response headers
        // and body; the steps in between are not checked.
        assertTrue(steps.toString(), steps.toString().startsWith("callStart "));
        assertTrue(steps.toString(), steps.toString().endsWith("responseHeadersStart responseBodyStart "));
    }

    @Test
    public void g_failedDownloadEndsWithoutComplete() throws Exception {
        // The server serves nothing at this path, so the download fails.
        final DownloadTask task = apkTask("/apk/missing.apk", "req-2");
        ServiceRouter.getInstance().getService(IDownloadManager.class).start(task);
        idleMainUntil(5000, new Condition() {
            @Override public boolean met() {
                // The start event reaches the server asynchronously, so the FAILED status alone is
                // not enough to stop waiting.
                return task.status == DownloadStatus.FAILED && eventsOf("req-2").contains("download_start");
            }
        });
        // Only download_start is reported: a failed download gives no completion event and leaves
        // file unset.
        assertEquals(Arrays.asList("download_start"), eventsOf("req-2"));
        assertNull(task.file);
    }

    private static DownloadTask apkTask(String path, String requestId) {
        // ApkInfo carries the package name that install detection matches and the download
        // tracking URL; the ad's install tracking list holds one URL. Both URLs hold macros that
        // TrackingManager replaces with event names.
        AdInfo adInfo = new AdInfo(new ApkInfo("com.example.game", server.url() + "/track/done?e={DOWNLOAD_EVENT_TYPE}"),
                Arrays.asList(server.url() + "/track/install?e={INSTALL_EVENT_TYPE}"));
        DownloadTask task = new DownloadTask(server.url() + path, adInfo);
        // The requestId lets eventsOf match the server's events to this task.
        task.extras.put("requestId", requestId);
        return task;
    }
}
