/*
 * Throws NullPointerException with a fixed message on null and otherwise does nothing.
 */
package com.bytedance.msdk.adapter.util;

public class Preconditions {

    public static void checkNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException("Object can not be null.");
        }
    }
}
