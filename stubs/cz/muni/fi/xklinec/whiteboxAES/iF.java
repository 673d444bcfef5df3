package cz.muni.fi.xklinec.whiteboxAES;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for iF of the whitebox AES library (cz.muni.fi.xklinec.whiteboxAES, not served by any
 * reachable registry): an AES cipher built from a table file. Written from its callers
 * (WhiteboxService, the SDK's TextCodec). Its table is the plainest working form of one: the AES
 * key as hex text (the assets ent and det), where the real library holds whitebox lookup tables.
 */
public class iF {
    private final byte[] key;
    private final String name;
    private final int rounds;
    private Cipher cipher;

    /**
     * Reads the key from table; name only labels errors. Takes the round count that the last
     * u2c8 call set.
     */
    public iF(InputStream table, String name) throws IOException {
        String hex = new String(table.readAllBytes(), StandardCharsets.US_ASCII).trim();
        if (hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]*")) {
            throw new IOException("table " + name + " is not a hex key");
        }
        this.key = new byte[hex.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        this.name = name;
        this.rounds = u2c8.rounds;
    }

    /**
     * Sets the direction: 1 to encrypt, 2 to decrypt. A key whose length does not give the
     * configured number of rounds (key words + 6) is rejected.
     */
    public void ˊ(int mode) throws InvalidKeyException {
        if (key.length / 4 + 6 != rounds) {
            throw new InvalidKeyException("table " + name + " holds no key for " + rounds + " rounds");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            this.cipher = cipher;
        } catch (InvalidKeyException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encrypts or decrypts data, whole 16-byte blocks only (ECB, no padding: the caller pads),
     * in the direction that ˊ(int) set.
     */
    public byte[] crypt(byte[] data) {
        try {
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
