/*
 * Supplies the two UserInterfaceListener texts. getSecondText returns whatever the public static
 * nameCache holds. getFirstText rebuilds its text on every call by running decodeBytes over
 * ENCODED_DATA, with arguments read from that same array, and then interns the result. decodeBytes
 * also writes the static stateIndex and stateFlag on its steps, so all calls share those two
 * values.
 */
package com.elteren.common.core;

import com.elteren.common.remotemanagement.UserInterfaceListener;

/**
 * Provides the listener texts; the first one is decoded at runtime
 */
public class StringDecryptor implements UserInterfaceListener {

    private static final byte[] ENCODED_DATA = {
        0x61, 0x26, 0x13, -0xF, -0x16, -0x3, -0x9, -0x5, 
        -0x14, 4, -0x1B, -0x8, 2, -0xC, -1, -0x17, 3, 
        -0x1F, -0x3E, 0x3F, -0x1F, 1, -0xD, -0xF, 
        -0xD, 9, -0x19
    };
    private static int xorKey = 109;
    private static int stateIndex = 0;
    private static int stateFlag = 1;

    /**
     * Public and assignable from anywhere, with no default value.
     */
    public static String versionCache;
    /**
     * Returned by getSecondText exactly as it stands, so it is null until some code assigns it.
     */
    public static String nameCache;

    @Override
    public String getSecondText() {
        return nameCache;
    }

    @Override
    public String getFirstText() {
        // offset and length both take entry 21 minus one, and seed takes entry 14; all three are
        // read again on every call.
        byte offset = (byte) (ENCODED_DATA[21] - 1);
        byte length = offset;
        byte seed = ENCODED_DATA[14];
        // intern makes repeated calls return the same String instance, although the bytes are
        // still decoded each time.
        return decodeBytes(offset, length, seed).intern();
    }

    // Each byte is the previous one plus the next table entry plus 10.
    private static String decodeBytes(int offset, int length, byte seed) {
        int position = 0;
        int index = seed;

        byte[] source = ENCODED_DATA;
        // The output grows by three bytes per unit of length; a length of 0 still gives 24 bytes.
        int size = 3 * length + 24;
        index += 4;

        // Becomes the first output byte: twice the offset plus xorKey, cast to a byte.
        int temp = 2 * offset + xorKey;
        byte[] buffer = new byte[size];

        int prev = 0;
        int cur = 0;
        boolean computeNext;

        if (source == null) {
            prev = size;
            cur = index;
            stateIndex = (stateFlag + 63) % 128;
            if (stateIndex % 2 != 0) {
                temp = prev + cur + 10;
                computeNext = false;
            } else {
                computeNext = true;
            }
        } else {
            computeNext = false;
        }

        while (true) {
            if (computeNext) {
                temp = prev + cur + 10;
                stateFlag = (stateIndex + 5) % 128;
            }
            buffer[position++] = (byte) temp;
            index++;
            if (position == size) {
                // This String constructor puts its second argument in the high eight bits of each
                // char, so with 0 every byte maps to the char with the same unsigned value from 0
                // to 255.
                return new String(buffer, 0);
            }
            prev = temp;
            // index started at seed plus 4 and advances once before each read, so the first delta
            // comes from ENCODED_DATA[seed + 5].
            cur = source[index];
            stateIndex = (stateFlag + 63) % 128;
            computeNext = true;
        }
    }
}
