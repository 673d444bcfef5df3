/*
 * Holds a session key, a MAC key, a data key and a state byte, with plain getters and setters.
 * wipe hands the session, data and MAC keys to a static method found by reflection and then clears
 * the state byte.
 */
package com.elteren.common.core.payment;

import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;

public class KeySet {
    
    private ApduCommand sessionKey;
    
    private ApduCommand macKey;
    
    private ApduCommand dataKey;
    
    /**
     * Reset to 0 by wipe, but only after all three reflective calls have returned.
     */
    private byte state;

    /**
     * Table read by decode; with all-zero arguments, entries 4 through 36 are used.
     */
    private static final short[] ENCODED = {37, -102, -37, 53, 2508, 2522, 2583, 2457, 2532, 2513, 2519, 2515, 2530, 2506,
            2537, 2518, 2508, 2522, 2511, 2533, 2507, 2541, 2571, 2457, 2518, 2533, 2513, 2517, 2527, 2526, 2518, 2505,
            2527, 2579, 2463, 2577, -2583};
    private static int decodeSeed = 99;
    
    public ApduCommand getDataKey() {
        return dataKey;
    }
    
    public void setDataKey(ApduCommand dataKey) {
        this.dataKey = dataKey;
    }
    
    public byte getState() {
        return state;
    }
    
    public void setState(byte state) {
        this.state = state;
    }
    
    public ApduCommand getSessionKey() {
        return sessionKey;
    }
    
    public void setSessionKey(ApduCommand sessionKey) {
        this.sessionKey = sessionKey;
    }
    
    public ApduCommand getMacKey() {
        return macKey;
    }
    
    public void setMacKey(ApduCommand macKey) {
        this.macKey = macKey;
    }
    
    /**
     * Calls go in the order sessionKey, dataKey, macKey. Each catch rethrows the cause of the
     * reflection exception, so a failure skips the keys after it and leaves state unchanged, and
     * the failure reaches the caller through the declared throws Throwable.
     */
    public void wipe() throws Throwable {
        try {
            ReflectionLoader.loadClass(decode(0, (short) 0, 0)).getMethod("\u02ce", ApduCommand.class).invoke(null, sessionKey);
        } catch (Throwable e) {
            throw e.getCause();
        }
        try {
            ReflectionLoader.loadClass(decode(0, (short) 0, 0)).getMethod("\u02ce", ApduCommand.class).invoke(null, dataKey);
        } catch (Throwable e) {
            throw e.getCause();
        }
        try {
            ReflectionLoader.loadClass(decode(0, (short) 0, 0)).getMethod("\u02ce", ApduCommand.class).invoke(null, macKey);
        } catch (Throwable e) {
            throw e.getCause();
        }
        state = 0;
    }

    // Rebuilds an obfuscated string from the ENCODED table.
    private static String decode(int offset, short start, int lengthFactor) {
        int position = 0;
        short[] data = ENCODED;
        // Length is 34 plus four per unit of lengthFactor, so the zero arguments from wipe give 34
        // chars.
        int length = 4 * lengthFactor;
        length += 34;
        int dataIndex = 3 - 4 * offset;
        int value = 99 - 3 * start;
        char[] chars = new char[length];
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (data == null) {
            previous = length;
            delta = dataIndex;
            emit = false;
        } else {
            emit = true;
        }
        // Each step after the first gives chars[k+1] = chars[k] - ENCODED[4+k] + 2520, starting
        // from 99 - 3 * start; it stops when position reaches length.
        while (true) {
            if (emit) {
                chars[position++] = (char) value;
                if (position == length) {
                    return new String(chars);
                }
                previous = value;
                dataIndex++;
                delta = data[dataIndex];
                emit = false;
                continue;
            }
            value = previous - delta + 2520;
            emit = true;
        }
    }
    
}
