/*
 * Holds four byte buffers for one payment: a master key, a MAC key, a nonce and an IV. They come
 * either from the four-argument constructor or from generateKeys, which fills only the ones still
 * null. The no-argument constructor leaves all four null until generateKeys or setMasterKey runs.
 * wipe later hands each buffer to a static method found by reflection.
 */
package com.elteren.common.core.payment;

import com.elteren.mobile_api.bytes.ApduCodec;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;
import com.elteren.common.crypto.Crypto;

public class CryptoSession {
    private ApduCommand masterKey;
    private ApduCommand macKey;
    private ApduCommand nonce;
    private ApduCommand iv;

    /**
     * Table read by decode; with the zero arguments that wipe passes, entries 4 through 36 are
     * used.
     */
    private static final short[] ENCODED = {37, -70, -85, 46, -2508, -2522, -2583, -2457, -2532, -2513, -2519, -2515, -2530,
            -2506, -2537, -2518, -2508, -2522, -2511, -2533, -2507, -2541, -2571, -2457, -2518, -2533, -2513, -2517,
            -2527, -2526, -2518, -2505, -2527, -2579, -2463, -2577, 2583};
    private static int decodeSeed = 25;
    
    public CryptoSession(ApduCommand masterKey, ApduCommand macKey, ApduCommand nonce, ApduCommand iv) {
        this.masterKey = masterKey;
        this.macKey = macKey;
        this.nonce = nonce;
        this.iv = iv;
    }

    public CryptoSession() {
    }
    
    /**
     * Because only null fields are filled, values from the constructor or setMasterKey survive.
     * Each key gets 16 random bytes and the IV gets 8, while the nonce is a one-byte buffer from
     * ApduCodec.createOfLength rather than from the random source.
     */
    public void generateKeys() {
        ApduCodec codec = ApduCodec.getInstance();
        if(masterKey == null) masterKey = Crypto.getInstance().generateRandom(16);
        if (macKey == null) macKey = Crypto.getInstance().generateRandom(16);
        if (iv == null) iv = Crypto.getInstance().generateRandom(8);
        if (nonce == null) nonce = codec.createOfLength(1);
    }
    
    public ApduCommand getMacKey() {
        return macKey;
    }
    
    public ApduCommand getIv() {
        return iv;
    }
    
    public ApduCommand getNonce() {
        return nonce;
    }

    public ApduCommand getMasterKey() {
        return masterKey;
    }

    public void setMasterKey(ApduCommand masterKey) {
        this.masterKey = masterKey;
    }

    public void wipe() {
        try {
            try {
                ReflectionLoader.loadClass(decode(0, 0, 0)).getMethod("\u02ce", ApduCommand.class).invoke(null, masterKey);
            } catch (Throwable e) {
                throw e.getCause();
            }
            try {
                ReflectionLoader.loadClass(decode(0, 0, 0)).getMethod("\u02ce", ApduCommand.class).invoke(null, macKey);
            } catch (Throwable e) {
                throw e.getCause();
            }
            try {
                ReflectionLoader.loadClass(decode(0, 0, 0)).getMethod("\u02ce", ApduCommand.class).invoke(null, nonce);
            } catch (Throwable e) {
                throw e.getCause();
            }
            try {
                ReflectionLoader.loadClass(decode(0, 0, 0)).getMethod("\u02ce", ApduCommand.class).invoke(null, iv);
            } catch (Throwable e) {
                throw e.getCause();
            }
        } catch (Throwable error) {
            // Re-raises the throwable unchanged, checked or not, even though wipe declares no
            // exceptions.
            throw sneakyThrow(error);
        }
    }

    // Rebuilds an obfuscated string from the ENCODED table.
    private static String decode(int offset, int lengthFactor, int start) {
        int position = -1;
        int dataIndex = 4 - 4 * offset;
        // Output length is 34 plus four per unit of lengthFactor; it is then lowered by one so it
        // marks the last slot.
        int lastIndex = 4 * lengthFactor;
        lastIndex += 34;
        int value = 99 - 2 * start;
        short[] data = ENCODED;
        char[] chars = new char[lastIndex];
        lastIndex--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (data == null) {
            previous = dataIndex;
            delta = value;
            emit = false;
        } else {
            emit = true;
        }
        // Alternates between two phases: emit the current value as a char, then compute the next
        // value. With offset 0 this gives chars[k+1] = chars[k] + ENCODED[4+k] + 2520, and it
        // returns after the 34th char, which used entry 36.
        while (true) {
            if (emit) {
                position++;
                chars[position] = (char) value;
                if (position == lastIndex) {
                    return new String(chars);
                }
                previous = value;
                delta = data[dataIndex];
                emit = false;
                continue;
            }
            dataIndex++;
            value = previous + delta + 2520;
            emit = true;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the argument itself is thrown; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
