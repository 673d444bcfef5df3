package com.elteren.common.keystore;

import android.content.Context;

import app.whitebox.WhiteboxService;

import java.nio.charset.Charset;

/**
 * Encrypts text to bytes and back with the whitebox AES ciphers that WhiteboxService keeps for the
 * whole process: the first cipher encrypts, the second decrypts. Text is taken as UTF-8 and padded
 * PKCS#7-style to whole 16-byte blocks, so what encrypt returns decrypt turns back into the same
 * text.
 */
public class TextCodec {

    private static final int BLOCK_SIZE = 16;
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static TextCodec instance;

    private TextCodec() {
    }

    /**
     * The ciphers are static in WhiteboxService, so one codec serves every caller; the context is
     * not needed to reach them.
     */
    public static synchronized TextCodec getInstance(Context context) {
        if (instance == null) {
            instance = new TextCodec();
        }
        return instance;
    }

    public byte[] encrypt(String text) {
        byte[] data = text.getBytes(UTF_8);
        // Always 1 to 16 pad bytes, each holding the pad length.
        int padLength = BLOCK_SIZE - (data.length % BLOCK_SIZE);
        byte[] padded = new byte[data.length + padLength];
        System.arraycopy(data, 0, padded, 0, data.length);
        for (int i = data.length; i < padded.length; i++) {
            padded[i] = (byte) padLength;
        }
        return WhiteboxService.getFirstCipher().crypt(padded);
    }

    public String decrypt(byte[] encrypted) {
        byte[] padded = WhiteboxService.getSecondCipher().crypt(encrypted);
        int padLength = padded[padded.length - 1] & 0xFF;
        if (padLength < 1 || padLength > BLOCK_SIZE) {
            throw new IllegalArgumentException("bad padding");
        }
        for (int i = padded.length - padLength; i < padded.length; i++) {
            if ((padded[i] & 0xFF) != padLength) {
                throw new IllegalArgumentException("bad padding");
            }
        }
        return new String(padded, 0, padded.length - padLength, UTF_8);
    }
}
