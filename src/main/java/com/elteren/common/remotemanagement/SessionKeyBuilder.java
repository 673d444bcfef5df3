package com.elteren.common.remotemanagement;

import com.elteren.common.crypto.Crypto;
import com.elteren.common.crypto.MMPPCryptoException;
import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * Set left, right and cipher before deriveKey. An unset cipher fails there with a
 * NullPointerException.
 */
public class SessionKeyBuilder {
    private transient ApduCommand left;
    private transient ApduCommand right;
    private transient Crypto cipher;

    /**
     * Derive key.
     *
     * @return the derived key
     */
    public ApduCommand deriveKey() throws MMPPCryptoException {
        // Left goes first and right second; swapping them changes the input to combine and so the
        // key.
        ApduCommand payload = cipher.combine(getLeft(),
                getRight());
        // the key is the first 16 bytes of the result
        return payload.copyOfRange(0, 16);
    }

    private ApduCommand getLeft() {
        return left;
    }

    /**
     * Left.
     *
     * @param left the left
     * @return the session key builder
     */
    public SessionKeyBuilder setLeft(ApduCommand left) {
        this.left = left;
        return this;
    }

    private ApduCommand getRight() {
        return right;
    }

    /**
     * Right.
     *
     * @param right the right
     * @return the session key builder
     */
    public SessionKeyBuilder setRight(ApduCommand right) {
        this.right = right;
        return this;
    }

    /**
     * Cipher.
     *
     * @param cipher the cipher
     * @return the session key builder
     */
    public SessionKeyBuilder setCipher(Crypto cipher) {
        this.cipher = cipher;
        return this;
    }
}
