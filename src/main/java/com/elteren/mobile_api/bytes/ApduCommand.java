package com.elteren.mobile_api.bytes;

import java.io.Serializable;

/**
 * A byte string: command and response APDUs, keys, cryptograms and data objects.
 */
public interface ApduCommand extends Serializable {

    byte[] getBytes();

    byte getByte(int index);

    void setByte(int index, byte value);

    int getLength();

    String getHexString();

    String getString();

    ApduCommand clone();

    ApduCommand append(ApduCommand other);

    ApduCommand appendByte(byte value);

    ApduCommand copyOfRange(int from, int to);

    ApduCommand bitWiseAnd(ApduCommand mask);

    boolean isEqual(ApduCommand other);

    void fill(byte value);

    void copyBytes(ApduCommand src, int srcOffset, int destOffset, int length);

    void setShort(int index, short value);

    void setBytes(byte[] bytes);

    void clear();
}
