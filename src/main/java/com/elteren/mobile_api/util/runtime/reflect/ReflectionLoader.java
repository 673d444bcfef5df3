package com.elteren.mobile_api.util.runtime.reflect;

/**
 * Loads a class by its name.
 */
public final class ReflectionLoader {

    private ReflectionLoader() {
    }

    public static Class<?> loadClass(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }
}
