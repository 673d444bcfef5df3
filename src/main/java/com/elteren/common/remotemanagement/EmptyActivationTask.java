package com.elteren.common.remotemanagement;

/**
 * Task with no work and a null result. Only its job id carries data.
 */
public class EmptyActivationTask implements CMSActivationTask {

    final CMSService service;

    private static final byte[] ENCODED_BYTES;
    private static int byteKey;
    private static int flowCounter = 0;
    private static int flowState = 1;

    static {
        ENCODED_BYTES = new byte[]{100, 80, 9, 15, -3, 2, -8, 12, -11, 9, -7, 0, -6, -3, 9};
        byteKey = 176;
    }

    public EmptyActivationTask(CMSService service) {
        this.service = service;
    }

    @Override
    public Object getResult() {
        return null;
    }

    @Override
    public void execute() {
    }

    @Override
    public String getJobId() {
        // All three arguments come from table entry 11, so that entry sets the length, the start
        // index and the first byte of the id.
        byte indexKey = (byte) (ENCODED_BYTES[11] - 1);
        byte valueKey = (byte) ENCODED_BYTES[11];
        return decodeBytes(indexKey, valueKey, valueKey).intern();
    }

    // Decodes an obfuscated string from the encoded byte table.
    private static String decodeBytes(int indexKey, byte valueKey, int lengthKey) {
        // Length must stay at least 1 because result[0] is written before any bounds check. A
        // lengthKey of 4 gives 12 - 12 = 0 and an ArrayIndexOutOfBoundsException.
        int length = 12 - 3 * lengthKey;
        int index = indexKey + 4;
        int value = 3 * valueKey + 80;
        byte[] source = ENCODED_BYTES;
        int position = 0;
        byte[] result = new byte[length];
        int previous = 0;
        int delta = 0;
        boolean advance = false;
        if (source == null) {
            previous = length;
            delta = value;
            advance = true;
        }
        while (true) {
            if (advance) {
                value = previous - delta - 1;
                int counter = flowState + 59;
                flowCounter = counter % 128;
            }
            // index advances before each write, so deltas are read from indexKey + 5 onward.
            index++;
            result[position++] = (byte) value;
            if (position == length) {
                return new String(result, 0);
            }
            previous = value;
            delta = source[index];
            int counter = flowCounter + 3;
            flowState = counter % 128;
            advance = true;
        }
    }
}
