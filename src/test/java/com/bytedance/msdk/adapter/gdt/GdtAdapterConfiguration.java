/*
 * Its static initializer always throws NoClassDefFoundError, so any attempt to load the class
 * fails with a linkage error.
 */
package com.bytedance.msdk.adapter.gdt;

/** An adapter package on the class path whose configuration class fails to link. */
public class GdtAdapterConfiguration {
    static {
        // The guard keeps the initializer compilable, because one that can never complete normally
        // is rejected.
        if (true) {
            throw new NoClassDefFoundError("com/qq/e/comm/managers/GDTAdSdk");
        }
    }
}
