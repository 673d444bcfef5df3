package com.app.security;

final class ReflectionInvoker {

    /**
     * Calls the public method of that name that type declares or inherits, taking no parameter,
     * on arg (ignored when the method is static), and returns its result.
     */
    static Object invoke(String method, Class<?> type, Object arg) throws Exception {
        return type.getMethod(method).invoke(arg);
    }
}
