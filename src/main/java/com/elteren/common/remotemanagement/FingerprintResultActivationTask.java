package com.elteren.common.remotemanagement;

import com.elteren.common.crypto.MMPPCryptoException;
import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * Task with no work whose result is the hex form of the fingerprint given at construction. A null
 * fingerprint makes getResult throw.
 */
public class FingerprintResultActivationTask implements CMSActivationTask {

    final ApduCommand fingerprint;
    final CMSService service;

    private static final byte[] ENCODED_BYTES = {127, -54, 66, 24, 1, 7, -7, 15, -15};
    private static int byteKey = 104;

    public FingerprintResultActivationTask(CMSService service, ApduCommand fingerprint) {
        this.service = service;
        this.fingerprint = fingerprint;
    }

    @Override
    public void execute() throws MMPPCryptoException {
    }

    @Override
    public Object getResult() {
        return fingerprint.getHexString();
    }

    @Override
    public String getJobId() {
        byte key = (byte) (ENCODED_BYTES[4] - 1);
        // The length, the first byte and the start index all derive from table entry 4, so editing
        // that entry changes the whole id.
        return decodeBytes(key, (byte) key, (byte) -ENCODED_BYTES[4]).intern();
    }

    // Decodes an obfuscated string from the encoded byte table.
    private static String decodeBytes(byte lengthKey, int valueKey, short indexKey) {
        int index = indexKey;
        int position = -1;
        index += 4;
        byte[] source = ENCODED_BYTES;
        int value = 68 - 2 * valueKey;
        // Length must be at least 1, since result[0] is written before the bounds check. Deltas
        // are read from indexKey + 5 through indexKey + length + 3, which must lie inside the
        // 9-entry table.
        int length = 4 * lengthKey + 6;
        byte[] result = new byte[length];
        int last = length - 1;
        int previous = 0;
        int delta = 0;
        boolean advance = false;
        if (source == null) {
            previous = last;
            delta = value;
            advance = true;
        }
        while (true) {
            if (advance) {
                value = previous + delta;
            }
            position++;
            result[position] = (byte) value;
            if (position == last) {
                return new String(result, 0);
            }
            previous = value;
            index++;
            delta = source[index];
            advance = true;
        }
    }
}
