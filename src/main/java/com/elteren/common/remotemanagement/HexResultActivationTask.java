package com.elteren.common.remotemanagement;

import com.elteren.common.crypto.MMPPCryptoException;
import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * Task with no work whose result is the hex form of the command given at construction.
 */
public class HexResultActivationTask implements CMSActivationTask {

    final ApduCommand fingerprint;
    final CMSService service;

    private static final byte[] ENCODED_BYTES;
    private static int byteKey;
    private static int flowCounter = 0;
    private static int flowState = 1;

    static {
        ENCODED_BYTES = new byte[]{107, -92, -29, -23, 3, -1, -2, -10, 10, -9};
        byteKey = 138;
    }

    public HexResultActivationTask(CMSService service, ApduCommand fingerprint) {
        this.service = service;
        this.fingerprint = fingerprint;
    }

    @Override
    public void execute() throws MMPPCryptoException {
    }

    @Override
    public Object getResult() {
        // fingerprint is never checked, so a null one makes this throw a NullPointerException.
        return fingerprint.getHexString();
    }

    @Override
    public String getJobId() {
        // All three keys come from table entry 5, so that entry sets the length, the start index
        // and the first byte of the id together.
        byte key = (byte) (ENCODED_BYTES[5] + 1);
        return decodeBytes(key, key, key).intern();
    }

    // Decodes an obfuscated string from the encoded byte table.
    private static String decodeBytes(int lengthKey, short valueKey, int indexKey) {
        byte[] source = ENCODED_BYTES;
        int index = 4 - 2 * indexKey;
        int value = 4 * valueKey + 83;
        int position = 0;
        // Length grows by 4 per key step: key 0 gives 7 and key 1 gives 11. Key -2 gives -1 and a
        // NegativeArraySizeException.
        int length = 4 * lengthKey + 7;
        byte[] result = new byte[length];
        int previous = 0;
        int delta = 0;
        boolean advance = false;
        if (source == null) {
            previous = length;
            delta = index;
            int counter = flowState + 73;
            flowCounter = counter % 128;
            if (counter % 2 != 0) {
                index++;
                value = previous + delta - 1;
            } else {
                advance = true;
            }
        }
        while (true) {
            if (advance) {
                index++;
                // Each later byte is the previous byte plus the next entry minus one. Entries from
                // index through index + length - 2 must lie within the 10-entry table.
                value = previous + delta - 1;
                int counter = flowCounter + 119;
                flowState = counter % 128;
            }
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
