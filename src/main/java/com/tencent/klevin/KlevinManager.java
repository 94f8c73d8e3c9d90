/*
 * Passes a throwable to the KlevinCore instance for reporting.
 */
package com.tencent.klevin;

public class KlevinManager {

    public static void reportException(Throwable t) {
        KlevinCore.getInstance().reportThrowable(t);
    }
}
