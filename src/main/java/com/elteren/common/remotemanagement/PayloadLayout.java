package com.elteren.common.remotemanagement;

import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * Splits a payload of exactly 54 bytes into three back-to-back parts: bytes 0-13, 14-45 and 46-53
 * (14 + 32 + 8 = 54).
 */
public class PayloadLayout {
    public static final int TOTAL_LENGTH = 54;
    public static final int FIRST_LENGTH = 14;
    public static final int SECOND_LENGTH = 32;
    public static final int THIRD_LENGTH = 8;
    public static final int START_OFFSET = 0;

    private transient ApduCommand first;
    private transient ApduCommand second;
    private transient ApduCommand third;


    /**
     * Instantiates a new payload layout.
     *
     * @param payload the payload
     */
    public PayloadLayout(ApduCommand payload) {
        // Null or any other length is rejected, so none of the three slices can run past the end.
        if (payload == null || payload.getLength() != TOTAL_LENGTH) {
            throw new IllegalArgumentException();
        }
        this.first = payload.copyOfRange(START_OFFSET,
                START_OFFSET + FIRST_LENGTH);
        // The start offsets come from the lengths: second covers 14 up to 46, and third covers 46
        // up to 54.
        this.second = payload.copyOfRange(FIRST_LENGTH,
                FIRST_LENGTH + SECOND_LENGTH);
        this.third = payload.copyOfRange(FIRST_LENGTH + SECOND_LENGTH,
                TOTAL_LENGTH);
    }


    /**
     * Gets the first.
     *
     * @return the first
     */
    public ApduCommand getFirst() {
        return first;
    }

    /**
     * Gets the second.
     *
     * @return the second
     */
    public ApduCommand getSecond() {
        return second;
    }

    /**
     * Gets the third.
     *
     * @return the third
     */
    public ApduCommand getThird() {
        return third;
    }
}
