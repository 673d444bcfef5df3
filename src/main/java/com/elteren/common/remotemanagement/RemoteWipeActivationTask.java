package com.elteren.common.remotemanagement;

import app.whitebox.ByteUtils;

/**
 * Task whose execute writes a marker line to the log. Its result is always null.
 */
public class RemoteWipeActivationTask implements CMSActivationTask {

    final CMSService service;

    private static final byte[] ENCODED_BYTES;
    private static int byteKey;
    private static int predicateSeed = 0;
    private static int predicateState = 1;

    static {
        ENCODED_BYTES = new byte[]{60, -108, 71, -125, -13, 14, -14, 15, -7, 3, -15};
        byteKey = 38;
    }

    public RemoteWipeActivationTask(CMSService service) {
        this.service = service;
    }

    @Override
    public void execute() {
        ByteUtils.logMessage("", "-----REMOTE WIPE-----");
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
    private static String decodeBytes(short valueKey, short indexKey, int lengthKey) {
        // With all keys 0 the result is 8 bytes from start index 3. Deltas are read from indices 4
        // through 10, the full 11-entry table.
        int position = 0;
        int value = 4 * valueKey + 82;
        byte[] source = ENCODED_BYTES;
        int index = 3 - 2 * indexKey;
        int length = 8 - 2 * lengthKey;
        byte[] result = new byte[length];
        int last = length - 1;
        int previous = 0;
        int delta = 0;
        if (source == null) {
            previous = index;
            delta = last;
            int counter = predicateSeed + 45;
            predicateState = counter % 128;
            value = previous + delta;
        }
        while (true) {
            result[position] = (byte) value;
            if (position == last) {
                return new String(result, 0);
            }
            previous = value;
            index++;
            delta = source[index];
            position++;
            int counter = predicateSeed + 89;
            predicateState = counter % 128;
            // Each byte is the previous byte plus the next entry, wrapped to 8 bits when stored.
            value = previous + delta;
        }
    }
}
