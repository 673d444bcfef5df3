/*
 * Computes integer check results for the running Android app, each formed by XOR-ing bits into a
 * caller-supplied base value, with the no-argument overloads passing 0. Every class, method and
 * field name used is rebuilt at call time by decodeString from the shared encodedData table and
 * then resolved through reflection. getDebugFlagFromInfo reads a bit from an ApplicationInfo,
 * computeDebugFlag runs a CheckMask through ReflectionInvoker, and verifyCertificates compares an
 * object built from a decoded string against objects derived from each element of a looked-up
 * array. The methods share only static state and need no call order.
 */
package com.app.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DebugFlagChecker {
    /**
     * Source table for decodeString, which reads it as successive deltas in a running sum;
     * individual entries are also read directly and passed as lengths, positions and start values,
     * so editing or reordering any entry changes every decoded name that depends on it.
     */
    private static final byte[] encodedData = {48, -67, -59, 71, -2, 9, -9, 13, -17, 19, -15, -34, 34, 13, 2, -11, -3, 3, -6, -2,
            19, -15, -9, 21, -21, -51, 69, -14, -2, 18, -3, -9, 11, 5, -75, 53, 2, 13, 2, -70, 42, -35, -5, 9, 10, 34,
            13, 2, -11, -3, 3, -6, -2, 19, -15, 13, -10, 14, -3, -6, -5, -54, 53, 12, -1, 6, -15, 9, 6, -70, 21, 44, -1,
            6, -15, 19, -4, -2, 15, -33, 34, -19, 8, -5, -2, 17, -28, -35, -5, 0, 32, 34, -9, 5, -11, 6, 7, -15, 11, -9,
            21, -21, 23, -74, 69, -14, -2, 18, -3, -9, 11, 5, -75, 51, 20, -1, -12, -58, 74, -67, -5, 0, -2, 42, -35,
            -5, 0, 32, 34, -9, 5, -11, 6, 7, -15, 11, -9, 21, -21, -51, 69, -14, -2, 18, -3, -9, 11, 5, -75, 53, 2, 13,
            2, -70, 21, 34, 13, 2, -11, -3, 3, -6, -2, 19, -15, -31, 27, 2, 17, -5, 3, 7, -42, 7, -5, 9, 13, -10, 14,
            -3, -6, -5, -54, 53, 12, -1, 6, -15, 9, 6, -70, 66, -3, -63, 34, 17, 2, 8, -10, 6, -2, -24, 20, 13, -13, 6,
            -2, 13, 13, -10, 14, -3, -6, -5, -54, 53, 12, -1, 6, -15, 9, 6, -70, 66, -3, -63, 34, 17, 2, 8, -10, 6, -2,
            -28, 37, -8, 9, -10, -2, 7, -13, 19, 1, -3, -13, 14, 13, -10, 14, -3, -6, -5, -54, 65, 4, -69, 22, 33, -3,
            19, -14, 10, -47, 33, -3, 19, -14, 0, -2, 13, -47, 44, -1, 0, -9, -2, 17, -15, -1, -2, 15, -36, 17, 2, 8,
            -10, 6, -2, -28, 37, -8, 9, -2, 15, -51, 47, 0, -4, -3, -6, -2, 19, -11, 6, -1, -37, 37, -8, 9, 11, -17, 4,
            45, -10, 14, -3, -6, -5, -68, 36, 33, -3, 19, -14, -59, 35, -18, 4, 45, -10, 14, -3, -6, -5, -56, 23, -6,
            24, -2, -5, -45, 55, -5, -15, -36, 49, 0, -17, 24, -2, 15, -36, 17, 2, 8, -10, 6, -2, -24, 20, 13, -13, 6,
            -2, 13, -2, 15, -36, 17, 2, 8, -10, 6, -2, -23, 19, 12, -8, -2, 15, -43, 37, 5, 1, -19, 13, -11, 2, 13, -10,
            14, -3, -6, -5, -54, 53, 12, -1, 6, -15, 9, 6, -70, 66, -3, -63, 37, 22, -2, 7, -13, 19, 1, -3, -13};
    /**
     * Not final and passed as the position argument at one lookup, so assigning it changes which
     * table offset that class name is decoded from.
     */
    private static int seed = 212;

    public static int getDebugFlag(Context context) {
        return getDebugFlagFromInfo(context, 0);
    }

    public static int getDebugFlagFromInfo(Context context, int baseFlag) {
        try {
            ApplicationInfo info;
            try {
                // Method.invoke wraps exceptions thrown by the called method in an
                // InvocationTargetException; rethrowing getCause() hands the caller the underlying
                // exception instead.
                info = (ApplicationInfo) Class.forName(decodeString((byte) encodedData[29], 333, 30))
                        .getMethod(decodeString((byte) encodedData[7], 96, (byte) encodedData[319]), (Class<?>[]) null)
                        .invoke(context, (Object[]) null);
            } catch (Throwable th) {
                throw th.getCause();
            }
            // 2 is ApplicationInfo.FLAG_DEBUGGABLE
            return baseFlag ^ info.flags & 2;
        } catch (Throwable th) {
            // Unlike the other checks, any failure here reaches the caller as an exception rather
            // than being folded into the result.
            throw rethrow(th);
        }
    }

    public static int computeDebugFlag() {
        return computeDebugFlag(0);
    }

    // Returns baseFlag ^ 2 on failure, baseFlag when the check reports nothing, else baseFlag ^ 1.
    public static int computeDebugFlag(int baseFlag) {
        CheckMask signatureCollector;
        try {
            signatureCollector = new CheckMask();
            byte b = (byte) encodedData[57];
            // (b ^ 0x71) | (b & 0x71) equals b | 0x71, so this just sets those bits on the
            // sign-extended byte.
            short s = (short) (b ^ 0x71 | b & 0x71);
            // A null result would fail when unboxed to Boolean with a NullPointerException, which
            // the catch below turns into baseFlag ^ 2.
            if ((Boolean) ReflectionInvoker.invoke(decodeString(b, s, (byte) (s & 0xa6)),
                    Class.forName(decodeString((byte) encodedData[32], 142, 30)), signatureCollector)) {
                return baseFlag ^ 1;
            }
            // Reached only when the invoked check returned false; whether CheckMask collected any
            // entries then decides between baseFlag and baseFlag ^ 1.
            if (signatureCollector.entries.isEmpty()) {
                return baseFlag;
            }
        } catch (Exception unused) {
            return baseFlag ^ 2;
        }
        return baseFlag ^ 1;
    }

    public static int verifyCertificates(Context context) {
        return verifyCertificates(context, 0);
    }

    // Returns baseFlag ^ 1 when one of the app's entries matches the expected value, else baseFlag.
    public static int verifyCertificates(Context context, int baseFlag) {
        String encoded;
        try {
            byte b = encodedData[166];
            // (b & -1) + (b | -1) is b + (-1), so the length argument is the table byte minus one.
            encoded = decodeString((byte) ((b & -1) + (b | -1)), 79, (byte) encodedData[89]);
        } catch (Throwable th) {
            // If the expected string cannot even be decoded, the check silently reports no match.
            return baseFlag;
        }
        try {
            Object expected;
            try {
                byte b = (byte) encodedData[257];
                // (b ^ 0x100) | (b & 0x100) equals b | 0x100.
                expected = Class.forName(decodeString(b, (short) (b ^ 0x100 | b & 0x100), 39))
                        .getDeclaredConstructor(String.class).newInstance(encoded);
            } catch (Throwable th) {
                throw th.getCause();
            }
            // The same lookup runs twice; only the second result is used.
            try {
                Class.forName(decodeString((byte) encodedData[29], 333, 30))
                        .getMethod(decodeString((byte) encodedData[63], 39, (byte) encodedData[319]), (Class<?>[]) null)
                        .invoke(context, (Object[]) null);
            } catch (Throwable th) {
                throw th.getCause();
            }
            Object service;
            try {
                service = Class.forName(decodeString((byte) encodedData[29], 333, 30))
                        .getMethod(decodeString((byte) encodedData[63], 39, (byte) encodedData[319]), (Class<?>[]) null)
                        .invoke(context, (Object[]) null);
            } catch (Throwable th) {
                throw th.getCause();
            }
            Object name;
            try {
                name = Class.forName(decodeString((byte) encodedData[29], 333, 30))
                        .getMethod(decodeString((byte) encodedData[5], (short) encodedData[102], (byte) encodedData[319]),
                                (Class<?>[]) null)
                        .invoke(context, (Object[]) null);
            } catch (Throwable th) {
                throw th.getCause();
            }
            Object details;
            try {
                // The position comes from the mutable seed field rather than a constant.
                Class<?> serviceClass = Class.forName(decodeString((byte) -encodedData[86], (short) seed, 30));
                byte b = (byte) encodedData[5];
                // The service object from the second lookup is the receiver, with the name from
                // the third lookup and the constant 64 as arguments.
                details = serviceClass.getMethod(decodeString(b, (short) (b | 0x64), (byte) encodedData[319]),
                        String.class, int.class).invoke(service, name, 64);
            } catch (Throwable th) {
                throw th.getCause();
            }
            Class<?> detailsClass = Class.forName(decodeString((byte) (encodedData[337] + 1), 180, 30));
            byte b = (byte) encodedData[33];
            Object[] items = (Object[]) detailsClass.getField(decodeString(b, (short) (b | 0x92), (byte) encodedData[0]))
                    .get(details);
            // An empty array skips the loop and returns baseFlag; the first element whose derived
            // value equals expected returns at once, so later elements are never processed.
            for (Object item : items) {
                byte b1 = (byte) encodedData[89];
                String factoryType = decodeString(b1, (short) (b1 ^ 0xd8 | b1 & 0xd8), (byte) encodedData[23]);
                Object factory;
                try {
                    byte b2 = (byte) encodedData[90];
                    factory = Class.forName(decodeString(b2, (short) (b2 ^ 0xdc | b2 & 0xdc), 39))
                            .getMethod(decodeString((byte) encodedData[65], (short) encodedData[44], (byte) encodedData[319]),
                                    String.class)
                            .invoke(null, factoryType);
                } catch (Throwable th) {
                    throw th.getCause();
                }
                byte[] bytes;
                try {
                    byte b2 = (byte) encodedData[102];
                    short s2 = (short) encodedData[89];
                    Class<?> itemClass = Class.forName(decodeString(b2, s2, (byte) (s2 ^ 0x1e | s2 & 0x1e)));
                    byte b3 = (byte) encodedData[65];
                    short s3 = (short) encodedData[345];
                    bytes = (byte[]) itemClass.getMethod(decodeString(b3, s3, (byte) s3), (Class<?>[]) null)
                            .invoke(item, (Object[]) null);
                } catch (Throwable th) {
                    throw th.getCause();
                }
                ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                Object generated;
                try {
                    byte b2 = (byte) encodedData[90];
                    // The element's bytes are fed to the factory through an in-memory stream, and
                    // the returned object is the input to the next lookup.
                    generated = Class.forName(decodeString(b2, (short) (b2 ^ 0xdc | b2 & 0xdc), 39))
                            .getMethod(decodeString((byte) encodedData[57], 384, (byte) encodedData[319]), InputStream.class)
                            .invoke(factory, stream);
                } catch (Throwable th) {
                    throw th.getCause();
                }
                Object actual;
                try {
                    byte b2 = (byte) encodedData[29];
                    actual = Class.forName(decodeString(29, 366, 39))
                            .getMethod(decodeString(b2, (short) (b2 | 0x125), (byte) encodedData[319]), (Class<?>[]) null)
                            .invoke(generated, (Object[]) null);
                } catch (Throwable th) {
                    throw th.getCause();
                }
                // Matching relies on the expected object's equals implementation.
                if (expected.equals(actual)) {
                    return baseFlag ^ 1;
                }
            }
            return baseFlag;
        } catch (Throwable th) {
            return baseFlag;
        }
    }

    // Builds a string of (lengthOffset + 5) bytes: starts at initial + 67 and adds the
    // table bytes from index (388 - position) onwards as a running sum.
    private static String decodeString(int lengthOffset, int position, int initial) {
        // lengthOffset must be at least -4: a negative length throws when the array is created,
        // and length 0 throws on the first write. The table must also hold length - 1 bytes
        // starting at index 388 - position.
        int length = lengthOffset + 5;
        byte[] data = encodedData;
        int value = initial + 67;
        int index = 0;
        // Example: position 333 starts reading at index 55, and with lengthOffset 0 the five
        // output bytes use table indexes 55 through 58.
        int pos = 388 - position;
        byte[] out = new byte[length];
        int last = length - 1;
        while (true) {
            out[index] = (byte) value;
            if (index == last) {
                // The String(byte[], int hibyte) constructor maps each byte to a char with that
                // high byte, so hibyte 0 yields chars 0 to 255; intern() returns the canonical
                // instance for equal strings.
                return new String(out, 0).intern();
            }
            index++;
            value = value + data[pos];
            pos++;
        }
    }

    /**
     * The unchecked cast to T is erased, so checked exceptions pass through without a throws
     * clause; the RuntimeException return type lets callers write throw rethrow(th) so the
     * compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

}
