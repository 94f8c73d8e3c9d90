/*
 * Sends log messages either to an injected LogTool or, when none is set, to android.util.Log under
 * the fixed tag DeviceID.
 */
package com.belmeno.mgpa.deviceid.util;

import android.util.Log;

import com.belmeno.mgpa.deviceid.IDeviceIDGetter;

public class DeviceIdLog {
    /**
     * Once set, every message goes here with the tag prepended to the text.
     */
    private static IDeviceIDGetter.LogTool logTool = null;
    private static final String LOG_TAG = "DeviceID";

    public static void setLogTool(IDeviceIDGetter.LogTool tool) {
        logTool = tool;
    }

    public static void error(String str) {
        if (logTool != null) {
            logTool.error(String.format("%s: %s", LOG_TAG, str));
        } else {
            Log.e(LOG_TAG, str);
        }
    }
    public static void errorWithStack(String str, Throwable throwable) {
        if (logTool != null) {
            logTool.error(String.format("%s: %s\n%s", LOG_TAG, str, Log.getStackTraceString(throwable)));
            // In this branch the stack trace is also printed to standard error, besides the copy
            // embedded in the message.
            throwable.printStackTrace();
        } else {
            Log.e(LOG_TAG, str, throwable);
        }
    }
    public static void debug(String str , Object... args) {
        // Formatting happens before the branch, so a literal percent sign in str must be written
        // as %% or String.format throws.
        str = String.format(str, args);
        if (logTool != null) {
            logTool.debug(String.format("%s: %s", LOG_TAG, str));
        } else {
            Log.d(LOG_TAG, str);
        }
    }

    public static void info(String str) {
        if (logTool != null) {
            logTool.print(String.format("%s: %s", LOG_TAG, str));
        } else {
            Log.i(LOG_TAG, str);
        }
    }
}
