/*
 * Reports whether a class can be loaded by name. Any Throwable counts as absent, including linkage
 * errors.
 */
package com.tencent.klevin.utils;

public class ClassUtils {

    public static boolean isClassExist(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
