/*
 * Process-wide static store for four byte-array keys and two single-byte values, each set from a
 * hex string through ByteUtils.parseWithRadix. The arrays stay null and the bytes stay zero until
 * their setters run. Getters return the stored array itself, so a caller that edits it changes the
 * shared value.
 */
package com.elteren.sdk.hce;

public class CardKeys {
    private static byte[] keyA = null,
            keyB = null,
            keyC = null,
            keyD = null;

    private static byte cardCapabilityInformation = 0x00,
            keyF = 0x00;

    public static byte[] getKeyA() {
        return keyA;
    }

    public static void setKeyA(String keyA) {
        CardKeys.keyA = ByteUtils.parseWithRadix(keyA, "", 16);
    }

    public static byte[] getKeyB() {
        return keyB;
    }

    public static void setKeyB(String keyB) {
        CardKeys.keyB = ByteUtils.parseWithRadix(keyB, "", 16);
    }

    public static byte[] getKeyC() {
        return keyC;
    }

    public static void setKeyC(String keyC) {
        CardKeys.keyC = ByteUtils.parseWithRadix(keyC, "", 16);
    }

    public static byte[] getKeyD() {
        return keyD;
    }

    public static void setKeyD(String keyD) {
        CardKeys.keyD = ByteUtils.parseWithRadix(keyD, "", 16);
    }

    public static byte getCardCapabilityInformation() {
        return cardCapabilityInformation;
    }

    public static void setCardCapabilityInformation(String cardCapabilityInformation) {
        // Only element 0 of the parsed array is kept, so input that parses to two bytes loses the
        // second; an empty parse result throws ArrayIndexOutOfBoundsException.
        CardKeys.cardCapabilityInformation = ByteUtils.parseWithRadix(cardCapabilityInformation, "", 16)[0];
    }

    public static byte getKeyF() {
        return keyF;
    }

    public static void setKeyF(String keyF) {
        // Same single-byte rule as the capability setter: only the first parsed byte is stored.
        CardKeys.keyF = ByteUtils.parseWithRadix(keyF, "", 16)[0];
    }

}
