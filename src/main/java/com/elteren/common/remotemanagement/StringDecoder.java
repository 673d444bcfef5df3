/*
 * Rebuilds six fixed strings at run time from the static byte table. Each getter forms three small
 * arguments from table entries, constants or encodedLength and passes them to decode, which
 * expands them byte by byte through running differences. Each call decodes again from the table.
 */
package com.elteren.common.remotemanagement;

public class StringDecoder {

    private static int decodeIndex = 0;
    private static String cacheOne;
    /**
     * decodeStep stays 1 in this class, so each difference read sets decodeIndex to (1 + 89) % 128
     * = 90.
     */
    private static int decodeStep = 1;
    private static String cacheTwo;
    private static String cacheThree;
    private static String cacheFour;
    private static String cacheFive;
    private static String cacheSix;


    private static final byte[] ENCODED_BYTES = new byte[]{83, -12, -46,
            -17, -48, -13, 9, 60, -61, 1, -3, 13, 5, -1, 8, 4, -17, 13, -4, 3, 65, -48, -18,
            3, 14, 5, -7, -4, 13, 8, 4, -17, 17, -48, -13, 9, 60, -65, 15, -10, -2, 18, -12,
            1, 41, -32, 15, -5, -1, 9, 36, -35, 5, 4, -6, -18, 3, 14, 5, -7, -4, 13, 8, 4,
            -17, 13, -4, 3, 45, -42, 13, 1, -8, -4, 40, -1, 17, -6, -25, -8,
            2, 0, 18, -11, 43, -25, 1, -7, -4, 13, 5, -1, 6, -11, 4, -15, 16, 22, -32, 5,
            11, -1, -1, 9, 30, -25};
    /**
     * Read only by getFourthString, where encodedLength - 4 gives 50.
     */
    private static int encodedLength = 54;

    private StringDecoder() {
    }

    public static String getFirstString() {
        // OR-ing with 0xffffff00 and casting back to byte keeps only the low eight bits, so each
        // such argument equals the table entry itself.
        return decode((byte) (0xffffff00 | ENCODED_BYTES[81]),
                (byte) (0xffffff00 | ENCODED_BYTES[24]), (byte) 74);
    }

    public static String getSecondString() {
        return decode((byte) (0xffffff00 | ENCODED_BYTES[19]),
                (byte) (0xffffff00 | ENCODED_BYTES[97]), (byte) 67);
    }

    public static String getThirdString() {
        byte firstArgument = (byte) (0xffffff00 | ENCODED_BYTES[19]);
        byte secondArgument = (byte) (0xffffff00 | ENCODED_BYTES[32]);
        // The third argument is the second with the 0x48 bits set, widened to short.
        return decode(firstArgument, secondArgument, (byte) (secondArgument | 0x48));
    }

    public static String getFourthString() {
        // The minus sign negates the entry as an int before the OR and the cast.
        return decode((byte) (0xffffff00 | ENCODED_BYTES[15]),
                (byte) (0xffffff00 | -ENCODED_BYTES[1]),
                (byte) (encodedLength - 4));
    }

    public static String getFifthString() {
        // Subtraction binds tighter than |, so one is taken from the table entry before the high
        // bits are set.
        return decode((byte) (0xffffff00 | ENCODED_BYTES[104] - 1),
                (byte) (0xffffff00 | ENCODED_BYTES[81]),
                (byte) (0xffffff00 | ENCODED_BYTES[13]));
    }

    public static String getSixthString() {
        byte firstArgument = (byte) (0xffffff00 | ENCODED_BYTES[104] - 1);
        byte secondArgument = (byte) (0xffffff00 | -ENCODED_BYTES[26]);
        // The shift works on the int-promoted byte, and the cast keeps its low eight bits.
        return decode(firstArgument, secondArgument, (byte) (secondArgument << 2));
    }

    // Rebuilds a string from running differences stored in ENCODED_BYTES
    private static String decode(byte globalIndex, int textLength, short textOffset) {
        int offset = textOffset;
        // Offset moves one place before every read, so the first difference comes from textOffset
        // + 5.
        offset += 4;
        byte[] data = ENCODED_BYTES;
        // Output length is 30 - textLength; textLength 10 gives 20 bytes, and textLength above 30
        // makes the array allocation throw NegativeArraySizeException.
        int length = 30 - textLength;
        // The first byte is 105 - 2 * globalIndex; globalIndex 20 gives 65.
        int current = 105 - 2 * globalIndex;
        int index = 0;
        byte[] result = new byte[length];
        // length now holds the last index, where the loop returns.
        length--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        // ENCODED_BYTES is a non-null static array, so emit starts true and the first pass stores
        // the start value.
        if (data == null) {
            previous = offset;
            delta = current;
            emit = false;
        } else {
            emit = true;
        }
        // Passes alternate: an emit pass stores current and reads the next difference, and the
        // pass after it computes the next byte.
        while (true) {
            if (emit) {
                offset++;
                result[index] = (byte) current;
                if (index == length) {
                    // The hibyte constructor with 0 makes each char the byte's low eight bits;
                    // intern returns the pooled instance.
                    return new String(result, 0).intern();
                }
                previous = current;
                index++;
                // Reads run upward from textOffset + 5, so textOffset + 4 + length must stay
                // inside ENCODED_BYTES.
                delta = data[offset];
                int step = decodeStep + 89;
                decodeIndex = step % 128;
                // Both outcomes of this parity test clear emit, so control always goes on to
                // compute the next byte.
                if (step % 2 != 0) {
                    emit = false;
                    continue;
                }
                emit = false;
                continue;
            }
            // Next byte = previous - difference + 2; previous 65 with difference 1 gives 66, and
            // the byte store keeps the low eight bits.
            current = previous + -delta + 2;
            emit = true;
        }
    }
}
