package com.elteren.common.remotemanagement;

import com.elteren.common.crypto.MMPPCryptoException;

/**
 * Task that does nothing on execute and reports the string given at construction as its result,
 * null included.
 */
public class StringResultActivationTask implements CMSActivationTask {

    final String value;
    final CMSService service;

    private static final byte[] ENCODED_BYTES = {89, 102, -88, -62, 2, -3, 7, -13, 10, -10, 6, -1, -11, 13};
    private static int byteKey = 223;

    public StringResultActivationTask(CMSService service, String value) {
        this.service = service;
        this.value = value;
    }

    @Override
    public void execute() throws MMPPCryptoException {
    }

    @Override
    public Object getResult() {
        return value;
    }

    @Override
    public String getJobId() {
        // One key, taken from table entry 11, feeds the length, the start index and the first byte
        // together.
        byte key = (byte) (ENCODED_BYTES[11] + 1);
        return decodeBytes(key, key, key).intern();
    }

    // Decodes an obfuscated string from the encoded byte table.
    private static String decodeBytes(byte lengthKey, int indexKey, byte valueKey) {
        int index = 2 * indexKey + 4;
        int current = 80 - 4 * valueKey;
        int position = 0;
        // A lengthKey of 3 gives 11 - 9 = 2 bytes. A lengthKey of 4 gives -1 and a
        // NegativeArraySizeException.
        int length = 11 - 3 * lengthKey;
        byte[] source = ENCODED_BYTES;
        byte[] result = new byte[length];
        int last = length - 1;
        int previous = 0;
        int delta = 0;
        boolean advance = false;
        if (source == null) {
            previous = current;
            delta = index;
            advance = true;
        }
        while (true) {
            if (advance) {
                index++;
                current = previous + delta;
            }
            result[position] = (byte) current;
            if (position == last) {
                return new String(result, 0);
            }
            previous = current;
            position++;
            // Deltas are read at index before it is incremented, so entries index through index +
            // length - 2 must exist in the 14-entry table.
            delta = source[index];
            advance = true;
        }
    }
}
