package com.app.security;

import java.lang.reflect.Method;

final class ReflectionInvoker {

    /**
     * Calls the static method of that name declared by type that takes one parameter which arg
     * fits, and returns its result. An exception thrown by that method comes out wrapped in
     * InvocationTargetException; no such method gives NoSuchMethodException.
     */
    static Object invoke(String method, Class<?> type, Object arg) throws Exception {
        for (Method candidate : type.getDeclaredMethods()) {
            Class<?>[] parameters = candidate.getParameterTypes();
            if (candidate.getName().equals(method) && parameters.length == 1 && parameters[0].isInstance(arg)) {
                candidate.setAccessible(true);
                return candidate.invoke(null, arg);
            }
        }
        throw new NoSuchMethodException(method);
    }
}
