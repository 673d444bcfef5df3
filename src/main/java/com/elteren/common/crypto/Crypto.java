package com.elteren.common.crypto;

import com.elteren.mobile_api.bytes.ApduCommand;

import javax.crypto.SecretKey;

/**
 * The SDK's cryptographic operations. The implementation is set with setInstance when the SDK
 * starts.
 */
public abstract class Crypto {

    private static Crypto instance;

    public static Crypto getInstance() {
        return instance;
    }

    public static void setInstance(Crypto crypto) {
        instance = crypto;
    }

    /** Returns length random bytes. */
    public abstract ApduCommand generateRandom(int length);

    /** MAC of data under key. */
    public abstract ApduCommand computeMac(ApduCommand data, ApduCommand key) throws MMPPCryptoException;

    /** MAC of data under key, as used for the magstripe CVC3 (flag set by the caller). */
    public abstract ApduCommand computeMac(ApduCommand data, ApduCommand key, boolean flag) throws MMPPCryptoException;

    /** Hash of data for the signed dynamic application data. */
    public abstract ApduCommand signData(ApduCommand data) throws MMPPCryptoException;

    /** Length in bytes of the ICC private key given by its CRT components. */
    public abstract int computeSignatureLength(ApduCommand p, ApduCommand q, ApduCommand dp, ApduCommand dq,
            ApduCommand a) throws MMPPCryptoException;

    /** Encrypts the block with the ICC private key. */
    public abstract ApduCommand encryptBlock(ApduCommand data) throws MMPPCryptoException;

    /** Digest of data. */
    public abstract ApduCommand digest(ApduCommand data) throws MMPPCryptoException;

    /** Seals a command for storage. */
    public abstract ApduCommand sealCommand(ApduCommand data) throws MMPPCryptoException;

    /** Encrypts (encrypt true) or decrypts (encrypt false) data with key. */
    public abstract byte[] transform(byte[] data, SecretKey key, boolean encrypt);

    /** Hash of a raw card profile. */
    public abstract ApduCommand computeCpHash(ApduCommand cardProfile) throws MMPPCryptoException;

    /** MAC of a remote management payload. */
    public abstract ApduCommand mac(ApduCommand data) throws MMPPCryptoException;

    /** Combines left and right into key material. */
    public abstract ApduCommand combine(ApduCommand left, ApduCommand right) throws MMPPCryptoException;
}
