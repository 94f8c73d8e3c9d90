/*
 * Turns a Throwable into one EventReporter event at the error level. Every other argument is
 * fixed, so calls differ only in the exception text and its stack.
 */
package com.tencent.klevin.utils;

import android.util.Log;

import com.tencent.klevin.component.report.EventReporter;

public class ExceptionReporter {

    /** 以 sdk_exception 事件上报，msg 为异常本身，extra 为堆栈 */
    public static void report(Throwable t) {
        EventReporter.report("exception", "", "sdk_exception", -1, String.valueOf(t),
                Log.getStackTraceString(t), 0, "", "error", null, 0);
    }
}
