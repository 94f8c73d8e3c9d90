package com.tencent.klevin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.tencent.klevin.component.network.NetworkManager;
import com.tencent.klevin.core.error.ErrorCode;
import com.tencent.klevin.listener.InitializationListener;
import com.tencent.klevin.utils.FileProvider;
import com.tencent.klevin.utils.FileUtils;

import adserver.AdServerStandIn;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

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

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    private final InitializationListener listener = new InitializationListener() {
        @Override public void onSuccess() { results.add("success"); }
        @Override public void onError(int code, String message) { results.add("error " + code); }
    };

    @BeforeClass
    public static void startServer() throws IOException {
        server = new AdServerStandIn();
        System.setProperty("klevin.server", server.url());
    }

    @AfterClass
    public static void stopServer() throws IOException {
        System.clearProperty("klevin.server");
        server.shutdown();
    }

    private static KlevinConfig config(String appId) {
        return new KlevinConfig.Builder().appId(appId).testEnv(true).debugMode(true).build();
    }

    private void declareFileProvider() {
        ProviderInfo info = new ProviderInfo();
        info.authority = app.getPackageName() + ".klevin.fileProvider";
        info.name = FileProvider.class.getName();
        info.packageName = app.getPackageName();
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
    }

    static void idleMainUntil(long timeoutMillis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.met() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.met());
    }

    interface Condition {
        boolean met() throws Exception;
    }

    @Test
    public void a_rejectedInitsSetNothingUp() throws Exception {
        assertFalse(KlevinCore.getInstance().setPersonalizeEnabled(true));

        Thread worker = new Thread(new Runnable() {
            @Override public void run() {
                KlevinCore.getInstance().init(app, config("30008"), listener);
            }
        });
        worker.start();
        worker.join();
        KlevinCore.getInstance().init(null, config("30008"), listener);
        KlevinCore.getInstance().init(app, null, listener);
        KlevinCore.getInstance().init(app, config(""), listener);
        KlevinCore.getInstance().init(app, config("30008"), listener);

        int error = ErrorCode.SDK_INIT_ERROR.code;
        int configError = ErrorCode.SDK_INIT_CONFIG_ERROR.code;
        assertEquals(Arrays.asList("error " + error, "error " + error, "error " + error,
                "error " + configError, "error " + configError), results);
        assertFalse(KlevinEnvironment.getInstance().isInitialized());
        assertEquals(null, KlevinEnvironment.getInstance().getConfig());
    }

    @Test
    public void b_initSetsUpTheSdkAndReports() throws Exception {
        declareFileProvider();
        final File apkDir = KlevinEnvironment.getInstance().getApkDir();
        for (int i = 0; i < 5; i++) {
            File apk = new File(apkDir, "old" + i + ".apk");
            assertTrue(apk.createNewFile());
            assertTrue(apk.setLastModified(1_600_000_000_000L + i * 1000L));
        }
        KlevinConfig config = config("30008");

        KlevinCore.getInstance().init(app, config, listener);

        assertEquals(Arrays.asList("success"), results);
        assertTrue(KlevinEnvironment.getInstance().isInitialized());
        assertSame(config, KlevinEnvironment.getInstance().getConfig());
        JSONObject report = server.awaitEvent("init_complete", 5000);
        assertEquals(0, report.getInt("code"));
        assertEquals("30008", report.getString("app_id"));
        idleMainUntil(5000, new Condition() {
            @Override public boolean met() {
                return apkDir.list().length == 2;
            }
        });
        assertEquals(Arrays.asList("old3.apk", "old4.apk"), new ArrayList<>(new TreeSet<>(Arrays.asList(apkDir.list()))));
    }

    @Test
    public void c_repeatInitSwapsTheConfig() {
        declareFileProvider();
        KlevinConfig other = config("30009");
        KlevinCore.getInstance().init(app, other, listener);
        assertEquals(Arrays.asList("success"), results);
        assertSame(other, KlevinEnvironment.getInstance().getConfig());
    }

    @Test
    public void d_personalizeAndThrowablesAfterInit() throws Exception {
        assertTrue(KlevinCore.getInstance().setPersonalizeEnabled(false));
        assertFalse(KlevinEnvironment.getInstance().getConfig().isPersonalizeEnabled());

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
        assertEquals(env.getKlevinDir(), env.getApkDir().getParentFile());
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
        NetworkManager.request(server.url() + "/img/banner.jpg", null);
        StringBuilder steps = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("network_track")) {
            steps.append(item.msg.substring(item.msg.lastIndexOf(']') + 1)).append(' ');
        }
        assertTrue(steps.toString(), steps.toString().startsWith("callStart "));
        assertTrue(steps.toString(), steps.toString().endsWith("responseHeadersStart responseBodyStart "));
    }
}
