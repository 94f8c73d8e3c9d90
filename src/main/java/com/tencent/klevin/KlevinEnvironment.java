/*
 * Holds the process-wide SDK state: the application context, the active KlevinConfig, the
 * initialized flag and the SDK's working directories. KlevinCore fills in the context and config
 * through setup, swaps the config with setConfig and sets the flag after a successful init. Each
 * directory getter builds its folder lazily under the "klevin" folder, the internal one for most
 * and the external one for getKlevinExternalDir. A getter builds the folder again if it was
 * deleted since the last call. When no context was set, getContext falls back to the current
 * Application, found by reflection.
 */
package com.tencent.klevin;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.tencent.klevin.utils.FileUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Single shared instance reached through getInstance.
 */
public class KlevinEnvironment {
    /**
     * Set by setup, or filled in lazily by getContext when setup has not run.
     */
    private Context appContext;
    private KlevinConfig config;
    private File klevinExternalDir;
    private File klevinCacheDir;
    private File adDir;
    private File apkDir;
    private File interactiveDir;
    private File admobWebCacheDir;
    private File admobWebDatabaseDir;

    /**
     * Guarded by the instance lock; only markInitialized sets it, and nothing in this class clears
     * it.
     */
    private boolean initialized = false;

    /**
     * Calls ActivityThread.currentApplication by reflection. Each reflective failure is printed
     * and leads to a null return.
     */
    private Context getCurrentApplication() {
        Context context = null;
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getMethod("currentApplication");
            context = (Application) method.invoke(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return context;
    }

    /**
     * Replaces both the context and the config under the instance lock, which getConfig and
     * setConfig share.
     */
    public synchronized void setup(Context context, KlevinConfig config) {
        this.appContext = context;
        this.config = config;
    }

    private KlevinEnvironment() { }

    public static KlevinEnvironment getInstance() {
        return KlevinEnvironment.InstanceHolder.instance;
    }

    /**
     * The cached File is reused only while the directory still exists; otherwise the path is built
     * again under getKlevinDir and the directory is created.
     */
    public File getApkDir() {
        if (apkDir == null || !apkDir.exists()) {
            File klevinDir = getKlevinDir();
            apkDir = new File(klevinDir, "apk");
            if (!apkDir.exists()) {
                apkDir.mkdirs();
            }
        }
        return apkDir;
    }

    public File getAdDir() {
        if (adDir == null || !adDir.exists()) {
            File klevinDir = getKlevinDir();
            adDir = new File(klevinDir, "ad");
            if (!adDir.exists()) {
                adDir.mkdirs();
            }
        }
        return adDir;
    }

    /**
     * Unlike the other getters, this one is based on FileUtils' external directory, not on
     * getKlevinDir.
     */
    public File getKlevinExternalDir() {
        if (klevinExternalDir == null || !klevinExternalDir.exists()) {
            File externalDir = FileUtils.getExternalDir(getContext());
            klevinExternalDir = new File(externalDir, "klevin");
            if (!klevinExternalDir.exists()) {
                klevinExternalDir.mkdirs();
            }
        }
        return klevinExternalDir;
    }

    public File getInteractiveDir() {
        if (interactiveDir == null || !interactiveDir.exists()) {
            File internalDir = getKlevinDir();
            interactiveDir = new File(internalDir, "interactive");
            if (!interactiveDir.exists()) {
                interactiveDir.mkdirs();
            }
        }
        return interactiveDir;
    }

    /**
     * Root for the apk, ad, interactive and web cache folders. Its path comes from FileUtils'
     * internal directory for the current context.
     */
    public File getKlevinDir() {
        if (klevinCacheDir == null || !klevinCacheDir.exists()) {
            File internalDir = FileUtils.getInternalDir(getContext());
            klevinCacheDir = new File(internalDir, "klevin");
            if (!klevinCacheDir.exists()) {
                klevinCacheDir.mkdirs();
            }
        }
        return klevinCacheDir;
    }

    /**
     * Double-checked lazy fill: the reflective lookup runs only while appContext is null, and only
     * inside the lock.
     */
    public Context getContext() {
        if (appContext == null) {
            synchronized (this) {
                if (appContext == null) {
                    appContext = getCurrentApplication();
                }
            }
        }

        // It can still return null; callers such as getKlevinDir then pass null into FileUtils.
        if (appContext == null) {
            Log.e("KLEVINSDK", "context is null, U should init sdk first");
        }
        return appContext;
    }

    public synchronized KlevinConfig getConfig() {
        return config;
    }

    public synchronized void setConfig(KlevinConfig config) {
        this.config = config;
    }

    public File getAdmobWebCacheDir() {
        if (admobWebCacheDir == null || !admobWebCacheDir.exists()) {
            File klevinDir = getKlevinDir();
            admobWebCacheDir = new File(klevinDir, "admobwebcache");
            if (!admobWebCacheDir.exists()) {
                admobWebCacheDir.mkdirs();
            }
        }
        return admobWebCacheDir;
    }

    public File getAdmobWebDatabaseDir() {
        if (admobWebDatabaseDir == null || !admobWebDatabaseDir.exists()) {
            File klevinDir = getKlevinDir();
            admobWebDatabaseDir = new File(klevinDir, "admobwebdatabase");
            if (!admobWebDatabaseDir.exists()) {
                admobWebDatabaseDir.mkdirs();
            }
        }
        return admobWebDatabaseDir;
    }

    /**
     * Returns a boxed Boolean, which KlevinCore unboxes in its if test.
     */
    public synchronized Boolean isInitialized() {
        return initialized;
    }

    public synchronized void markInitialized() {
        this.initialized = true;
    }

    /**
     * Holder idiom: the instance is built lazily and thread-safely when getInstance first runs.
     */
    private static class InstanceHolder {
        private static final KlevinEnvironment instance = new KlevinEnvironment();
    }
}
