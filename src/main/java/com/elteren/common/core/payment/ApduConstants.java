/*
 * Holds ISO 7816 instruction bytes for EMV card commands as signed Java bytes, so -92 is 0xA4.
 */
package com.elteren.common.core.payment;

public class ApduConstants {
    public static final byte INS_SELECT = -92;
    public static final byte INS_GET_PROCESSING_OPTIONS = -88;
    public static final byte INS_READ_RECORD = -78;
    public static final byte INS_COMPUTE_CRYPTOGRAPHIC_CHECKSUM = 42;
    public static final byte INS_GENERATE_AC = -82;

    private ApduConstants() {

    }
}
