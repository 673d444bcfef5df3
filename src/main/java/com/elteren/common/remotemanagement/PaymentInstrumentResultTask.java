package com.elteren.common.remotemanagement;

import com.elteren.common.request.RestResponseParser;
import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * Task with no work whose result is the paymentInstrumentId field parsed from the payload's bytes.
 */
public class PaymentInstrumentResultTask implements CMSActivationTask {

    final ApduCommand payload;
    final CMSService service;

    private static final byte[] ENCODED_BYTES;
    private static int byteKey;
    private static int predicateState = 0;
    private static int predicateSeed = 1;

    static {
        ENCODED_BYTES = new byte[]{105, 103, 62, -67, -13, 14, 2, -8, -8};
        byteKey = 185;
    }

    public PaymentInstrumentResultTask(CMSService service, ApduCommand payload) {
        this.service = service;
        this.payload = payload;
    }

    @Override
    public void execute() {
    }

    @Override
    public Object getResult() {
        // new String(byte[]) decodes with the platform default charset. A null payload makes this
        // throw a NullPointerException.
        return RestResponseParser.getField(new String(payload.getBytes()),
                "paymentInstrumentId");
    }

    @Override
    public String getJobId() {
        byte key = (byte) 0;
        // With (0, 0, -1) the result is 6 bytes from start index 3. Deltas are read from indices 4
        // through 8, the whole 9-entry table.
        return decodeBytes(key, key, (byte) (key - 1)).intern();
    }

    // Decodes an obfuscated string from the encoded byte table.
    private static String decodeBytes(byte lengthKey, short valueKey, byte indexKey) {
        int index = indexKey;
        int length = 6 - 2 * lengthKey;
        int position = 0;
        index += 4;
        byte[] source = ENCODED_BYTES;
        int value = 82 - 3 * valueKey;
        byte[] result = new byte[length];
        int previous = 0;
        int delta = 0;
        boolean advance = false;
        if (source == null) {
            previous = value;
            delta = length;
            int counter = predicateSeed + 107;
            predicateState = counter % 128;
            if (counter % 2 != 0) {
                value = previous + delta;
            } else {
                advance = true;
            }
        }
        while (true) {
            if (advance) {
                // Each later byte is the previous byte plus the next entry.
                value = previous + delta;
                int counter = predicateSeed + 55;
                predicateState = counter % 128;
            }
            result[position] = (byte) value;
            position++;
            index++;
            if (position == length) {
                return new String(result, 0);
            }
            previous = value;
            delta = source[index];
            advance = true;
        }
    }
}
