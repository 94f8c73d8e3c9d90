/*
 * Loads a class by name and builds it through its no-argument constructor, after checking that
 * neither argument is null.
 */
package com.bytedance.msdk.adapter.util;

import java.lang.reflect.Constructor;

public class Reflection {

    /**
     * 按类名加载，确认是 superclass 的子类，再用无参构造函数实例化。
     */
    public static <T> T instantiateClassWithEmptyConstructor(String className, Class<T> superclass)
            throws Exception {
        Preconditions.checkNotNull(className);
        Preconditions.checkNotNull(superclass);
        // Throws ClassNotFoundException when the class is absent and ClassCastException when it
        // does not extend superclass.
        Class<? extends T> clazz = Class.forName(className).asSubclass(superclass);
        Constructor<? extends T> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
