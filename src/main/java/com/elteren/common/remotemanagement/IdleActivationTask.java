package com.elteren.common.remotemanagement;

import com.elteren.common.crypto.MMPPCryptoException;

/**
 * Task with an empty execute and a null result. Only the job id is meaningful.
 */
public class IdleActivationTask implements CMSActivationTask {

    final CMSService service;

    private static final byte[] ENCODED_BYTES = {118, 16, 50, 21, 5, -7, 13, -7, -2, 8, 2, -13, 7, 3, -7, 11, -7, 5};
    private static int byteKey = 237;

    public IdleActivationTask(CMSService service) {
        this.service = service;
    }

    @Override
    public void execute() throws MMPPCryptoException {
    }

    @Override
    public Object getResult() {
        return null;
    }

    @Override
    public String getJobId() {
        byte key = (byte) 0;
        return decodeBytes(key, key, key).intern();
    }

    // Decodes an obfuscated string from the encoded byte table.
    private static String decodeBytes(short indexKey, byte valueKey, byte lengthKey) {
        // With all keys 0 the result is 15 bytes from start index 3. Deltas are read from indices
        // 4 through 17, exactly filling the 18-entry table, so a longer id needs more entries.
        int index = 3 - 3 * indexKey;
        byte[] source = ENCODED_BYTES;
        int value = 67 - 3 * valueKey;
        int length = 3 * lengthKey + 15;
        int position = 0;
        byte[] result = new byte[length];
        int previous = 0;
        int delta = 0;
        boolean advance = false;
        if (source == null) {
            previous = length;
            delta = index;
            advance = true;
        }
        while (true) {
            if (advance) {
                // Each byte is the previous byte plus the next entry, truncated to 8 bits.
                value = previous + delta;
            }
            index++;
            result[position++] = (byte) value;
            if (position == length) {
                return new String(result, 0);
            }
            previous = value;
            delta = source[index];
            advance = true;
        }
    }
}
