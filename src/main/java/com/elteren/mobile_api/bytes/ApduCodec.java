package com.elteren.mobile_api.bytes;

/**
 * Creates ApduCommand values. The implementation is set with setInstance when the SDK starts.
 */
public abstract class ApduCodec {

    private static ApduCodec instance;

    public static ApduCodec getInstance() {
        return instance;
    }

    public static void setInstance(ApduCodec codec) {
        instance = codec;
    }

    /** Two bytes, big-endian, from the low 16 bits of code (status word or tag). */
    public abstract ApduCommand createFromCode(int code);

    /** A zeroed command of length bytes. */
    public abstract ApduCommand createOfLength(int length);

    /** The bytes written in hex. */
    public abstract ApduCommand decode(String hex);

    /** The bytes of text. */
    public abstract ApduCommand fromString(String text);

    /** The hex text of value. */
    public abstract String toHex(int value);

    /** A command holding the first length bytes of bytes. */
    public abstract ApduCommand fromBytes(byte[] bytes, int length);

    /** A copy of command. */
    public abstract ApduCommand copyOf(ApduCommand command);

    /** Re-encodes a hex string. */
    public abstract String reencode(String hex);
}
