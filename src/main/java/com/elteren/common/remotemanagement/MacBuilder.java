package com.elteren.common.remotemanagement;

import com.elteren.common.crypto.Crypto;
import com.elteren.common.crypto.MMPPCryptoException;
import com.elteren.mobile_api.bytes.ApduCodec;
import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * The MAC covers first, second and third joined in that order; set the cipher before computeMac.
 */
public class MacBuilder {
    private transient ApduCommand first;
    private transient ApduCommand second;
    private transient ApduCommand third;
    private transient Crypto cipher;

    /**
     * With first.
     *
     * @param first the first
     * @return the mac builder
     */
    public MacBuilder withFirst(ApduCommand first) {
        this.first = first;
        return this;
    }

    /**
     * With second.
     *
     * @param second the second
     * @return the mac builder
     */
    public MacBuilder withSecond(ApduCommand second) {
        this.second = second;
        return this;
    }

    /**
     * With third.
     *
     * @param third the third
     * @return the mac builder
     */
    public MacBuilder withThird(ApduCommand third) {
        this.third = third;
        return this;
    }

    /**
     * With cipher.
     *
     * @param cipher the cipher
     * @return the mac builder
     */
    public MacBuilder withCipher(Crypto cipher) {
        this.cipher = cipher;
        return this;
    }

    /**
     * Compute mac over first, second and third.
     *
     * @return the mac
     */
    public ApduCommand computeMac() throws MMPPCryptoException {
        // Order matters: parts of 14, 32 and 8 bytes give one 54-byte input, and reordering them
        // changes the MAC.
        ApduCommand payload = ApduCodec.getInstance()
                .copyOf(first)
                .append(second)
                .append(third);
        return cipher.mac(payload);
    }
}
