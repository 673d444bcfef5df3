package com.elteren.mobile_api.bytes;

import app.whitebox.ByteUtils;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * ApduCommand over a plain byte array; append grows it in place.
 */
public class DefaultByteArrayImpl implements ApduCommand {

    private static final long serialVersionUID = 1L;

    private byte[] data;

    public DefaultByteArrayImpl(byte[] bytes) {
        data = bytes.clone();
    }

    public DefaultByteArrayImpl(String hex) {
        data = ByteUtils.parseHexString(hex);
    }

    @Override
    public byte[] getBytes() {
        return data;
    }

    @Override
    public byte getByte(int index) {
        return data[index];
    }

    @Override
    public void setByte(int index, byte value) {
        data[index] = value;
    }

    @Override
    public int getLength() {
        return data.length;
    }

    @Override
    public String getHexString() {
        return ByteUtils.toHex(data);
    }

    @Override
    public String getString() {
        return new String(data, Charset.forName("UTF-8"));
    }

    @Override
    public ApduCommand clone() {
        return new DefaultByteArrayImpl(data);
    }

    @Override
    public ApduCommand append(ApduCommand other) {
        byte[] tail = other.getBytes();
        byte[] joined = Arrays.copyOf(data, data.length + tail.length);
        System.arraycopy(tail, 0, joined, data.length, tail.length);
        data = joined;
        return this;
    }

    @Override
    public ApduCommand appendByte(byte value) {
        data = Arrays.copyOf(data, data.length + 1);
        data[data.length - 1] = value;
        return this;
    }

    @Override
    public ApduCommand copyOfRange(int from, int to) {
        return new DefaultByteArrayImpl(Arrays.copyOfRange(data, from, to));
    }

    @Override
    public ApduCommand bitWiseAnd(ApduCommand mask) {
        byte[] result = new byte[Math.min(data.length, mask.getLength())];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (data[i] & mask.getByte(i));
        }
        return new DefaultByteArrayImpl(result);
    }

    @Override
    public boolean isEqual(ApduCommand other) {
        return other != null && Arrays.equals(data, other.getBytes());
    }

    @Override
    public void fill(byte value) {
        Arrays.fill(data, value);
    }

    @Override
    public void copyBytes(ApduCommand src, int srcOffset, int destOffset, int length) {
        System.arraycopy(src.getBytes(), srcOffset, data, destOffset, length);
    }

    @Override
    public void setShort(int index, short value) {
        data[index] = (byte) (value >> 8);
        data[index + 1] = (byte) value;
    }

    @Override
    public void setBytes(byte[] bytes) {
        data = bytes.clone();
    }

    @Override
    public void clear() {
        Arrays.fill(data, (byte) 0);
    }
}
