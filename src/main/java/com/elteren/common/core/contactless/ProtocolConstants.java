/*
 * Shared numeric and byte constants for the contactless package. Several names do not describe
 * their values: the STATUS_CODE constants hold two-byte values, and the FLAG constants hold small
 * bytes.
 */
package com.elteren.common.core.contactless;

/**
 * Protocol constants.
 */
public class ProtocolConstants {

    public static final byte[] DEFAULT_BYTES_A = {0x00, 0x03, 0x00, 0x00, 0x00, 0x00};
    public static final short STATUS_CODE_A = (short) 0x9F27;
    public static final byte FLAG_ONE = 1;
    public static final int LENGTH_128_B = 128;
    public static final int INDEX_ZERO = 0;
    /**
     * Stored as a short, so the value is 255 rather than the signed byte -1.
     */
    public static final short MAX_UNSIGNED_BYTE = 0xFF;
    public static final byte FLAG_FOUR = 4;
    public static final byte FLAG_TWO = 2;
    public static final short STATUS_CODE_B = (short) 0x9F61;
    public static final byte FLAG_TWO_B = 2;
    public static final short STATUS_CODE_C = (short) 0x9F60;
    public static final byte FLAG_TWO_C = 2;
    public static final short STATUS_CODE_D = (short) 0x9F10;
    public static final byte[] DEFAULT_BYTES_B = {0, 0, 0, 0, 0, 0};
    public static final short STATUS_CODE_E = (short) 0x9F36;
    public static final int COUNT_FIVE = 5;
    public static final byte FLAG_TWO_D = 0x02;
    public static final short STATUS_CODE_F = (short) 0xDF4B;
    public static final int COUNT_THREE = 3;
    /**
     * StatusFlagUpdater uses this as the upper limit on rowCount × length; for example, 5×3 passes
     * and 4×4 is rejected.
     */
    public static final int COUNT_FIFTEEN = 15;
    public static final int COUNT_THREE_B = 3;
    public static final int LENGTH_160 = 160;
    public static final int LENGTH_32 = 32;
    public static final int LENGTH_128 = 128;
    public static final int COUNT_SIX = 6;

}
