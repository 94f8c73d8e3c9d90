/*
 * Every call goes through log, which makes two separate choices. Logcat output happens always for
 * error and sdkInfo, and only in debug mode for the other levels. File output depends only on the
 * level compared with fileLogLevel. File writes are serialized, and each one opens the file,
 * appends one timestamped line and closes it.
 */
package com.tencent.klevin.base.log;

import android.util.Log;

import com.tencent.klevin.KlevinEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK 日志：debug 模式下才输出 verbose/debug/info/warn，error 与 sdkInfo 总是输出；
 * 级别不低于文件日志级别的行同时写入 klevin 目录下的 klevin.log。
 */
public class SdkLog {
    private static final String LOG_FILE = "klevin.log";

    private static volatile boolean debugMode = false;
    // 默认不写文件，由配置项 file_log_level 打开
    private static volatile int fileLogLevel = Integer.MAX_VALUE;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** level 为 android.util.Log 的级别数值，无法解析时保持原值 */
    public static void setFileLogLevel(String level) {
        try {
            // Example: the input " 5" is trimmed and sets the level to Log.WARN, so warn and error
            // lines reach the file. Null or non-numeric input throws, is caught, and leaves the
            // old level.
            fileLogLevel = Integer.parseInt(level.trim());
        } catch (Exception e) {
            Log.w("KLEVINSDK_log", "invalid file log level: " + level);
        }
    }

    public static void sdkInfo(String tag, String msg) {
        log(Log.INFO, tag, msg, true);
    }

    public static void verbose(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, debugMode);
    }

    public static void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg, debugMode);
    }

    public static void info(String tag, String msg) {
        log(Log.INFO, tag, msg, debugMode);
    }

    public static void warn(String tag, String msg) {
        log(Log.WARN, tag, msg, debugMode);
    }

    public static void error(String tag, String msg) {
        log(Log.ERROR, tag, msg, true);
    }

    public static void error(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(t), true);
    }

    private static void log(int level, String tag, String msg, boolean toLogcat) {
        if (toLogcat) {
            Log.println(level, tag, msg);
        }
        // File output ignores debugMode, so with a low file level even debug lines hidden from
        // logcat are written.
        if (level >= fileLogLevel) {
            writeFile(level, tag, msg);
        }
    }

    /**
     * Synchronized so that lines from different threads do not interleave in the file.
     */
    private static synchronized void writeFile(int level, String tag, String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // The file is opened in append mode and closed after each line. A write failure is
        // reported only to logcat.
        try (Writer writer = new FileWriter(new File(KlevinEnvironment.getInstance().getKlevinDir(), LOG_FILE), true)) {
            writer.write(time + " " + level + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e("KLEVINSDK_log", "write log file failed", e);
        }
    }
}
