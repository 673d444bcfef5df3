/*
 * Validates server certificate chains in three steps: the received certificates are reordered by
 * following issuer links confirmed by signature checks, the result is checked by the delegate
 * trust manager, and the chain is then accepted only if a byte array computed from one
 * certificate's public key equals a stored 128-bit pin. Pins can be given as hex strings, long
 * pairs or int quadruples, and every form is stored as a two-long buffer, so the three constructor
 * families differ only in parsing. Client chains are always refused. Names used in reflective
 * calls and in exception messages are built at run time by decryptString from a shared static byte
 * table.
 */
package com.valdelia.trust;

import java.lang.reflect.Array;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.LongBuffer;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

public class PinningTrustManager implements X509TrustManager {

    private final X509TrustManager delegate;
    /**
     * Each entry holds exactly two longs, and its position is left at 2 after the puts;
     * checkServerTrusted rewinds it before every comparison.
     */
    private final LongBuffer[] pins;

    public PinningTrustManager(String[] pins) {
        this(pins, (KeyStore) null);
    }

    public PinningTrustManager(String[] pins, KeyStore store) {
        this(pins, trustManagerFor(store));
    }

    public PinningTrustManager(String[] pins, X509TrustManager delegate) {
        this.pins = new LongBuffer[pins.length];

        this.delegate = delegate;

        long mostSignificantBits;
        long leastSignificantBits;

        // Each hex pin is split into two 64-bit halves
        for (int i = 0; i < this.pins.length; i++) {
            // Lower-cases the pin and strips whatever matches a decoded regular expression. At
            // least 16 characters must remain, or substring throws.
            String pin = pins[i].toLowerCase().replaceAll(decryptString((short) 145, (byte) (encodedData[257] - 1), (byte) encodedData[10]), "");
            // BigInteger.longValue keeps the low 64 bits, so a half with its top bit set still
            // fits: "ffffffffffffffff" becomes -1. The second half takes every remaining
            // character, so a longer string gives a wider value that is truncated the same way.
            mostSignificantBits = new BigInteger(pin.substring(0, 16), 16).longValue();
            leastSignificantBits = new BigInteger(pin.substring(16), 16).longValue();
            this.pins[i] = LongBuffer.allocate(2).put(mostSignificantBits).put(leastSignificantBits);
        }
    }

    public PinningTrustManager(long[] pins) {
        this(pins, (KeyStore) null);
    }

    public PinningTrustManager(long[] pins, KeyStore store) {
        this(pins, trustManagerFor(store));
    }

    public PinningTrustManager(long[] pins, X509TrustManager delegate) {
        this.delegate = delegate;
        // Longs are taken in pairs, first as the high half, so an odd trailing element is ignored:
        // five longs give two pins.
        this.pins = new LongBuffer[pins.length / 2];
        int slot = 0;
        for (int i = 0; i < this.pins.length; i++) {
            this.pins[i] = LongBuffer.allocate(2).put(pins[slot++]).put(pins[slot++]);
        }
    }

    public PinningTrustManager(int[] pins) {
        this(pins, (KeyStore) null);
    }

    public PinningTrustManager(int[] pins, KeyStore store) {
        this(pins, trustManagerFor(store));
    }

    public PinningTrustManager(int[] pins, X509TrustManager delegate) {
        this.delegate = delegate;
        // Four ints make one pin. In each pair the low int is masked with 0xFFFFFFFFL to stop sign
        // extension, so {1, -1} combine to 0x00000001FFFFFFFF. Leftover ints past a multiple of
        // four are ignored.
        this.pins = new LongBuffer[pins.length / 4];
        int slot = 0;
        for (int i = 0; i < this.pins.length; i++) {
            this.pins[i] = LongBuffer.allocate(2)
                    .put(((long) pins[slot++]) << 32 | pins[slot++] & 0xFFFFFFFFL)
                    .put(((long) pins[slot++]) << 32 | pins[slot++] & 0xFFFFFFFFL);
        }
    }

    private static X509TrustManager trustManagerFor(KeyStore store) {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

            // Initialising with a null KeyStore makes the factory use the platform's default
            // trusted certificates.
            if (store == null) {
                trustManagerFactory.init((KeyStore) null);
            } else {
                // The key store may only hold trusted certificates, no key entries
                try {
                    Enumeration<String> enumeration = store.aliases();
                    while (enumeration.hasMoreElements()) {
                        if (store.isKeyEntry(enumeration.nextElement())) {
                            throw new IllegalArgumentException(decryptString((short) 119, (byte) encodedData[10], (byte) encodedData[4]));
                        }
                    }
                } catch (Exception t) {
                    throw new IllegalArgumentException(decryptString((short) 220, (byte) -encodedData[59], (byte) encodedData[46]));
                }
                trustManagerFactory.init(store);
            }

            // The first trust manager the factory returns is cast to X509TrustManager.
            return (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        } catch (Exception t) {
            throw new IllegalArgumentException(decryptString((short) encodedData[98], (byte) -encodedData[11], (byte) encodedData[9]));
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        byte s = encodedData[46];
        // Client authentication is never accepted; every call throws.
        throw new CertificateException(decryptString((short) 180, (byte) (s + 1), (byte) -encodedData[11]));
    }

    /**
     * Accepts the chain only if the hash of one of its public keys equals a pinned value.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        // The delegate sees the rebuilt chain rather than the received array, so certificates that
        // are not linked from the first one by a verified signature are not passed to it.
        chain = buildChain(chain);
        delegate.checkServerTrusted(chain, authType);

        try {
            for (X509Certificate certificate : chain) {
                String alg = decryptString((short) encodedData[10], (byte) (encodedData[10] | 0x3c), (byte) encodedData[6]);
                Object digest;
                try {
                    // Loads a class by a decoded name and calls one of its static methods with the
                    // decoded algorithm name to get the object that produces the compared bytes.
                    digest = Class.forName(decryptString((short) 145, (byte) -encodedData[27], (byte) (encodedData[7] - 1)))
                            .getMethod(decryptString((short) encodedData[192], (byte) encodedData[98], (byte) 45), String.class)
                            .invoke(null, new Object[]{alg});
                } catch (Throwable t) {
                    // Reflection wraps exceptions thrown by the called method, so their cause is
                    // rethrown. The outer handler then catches it, and the call ends with the
                    // CertificateException at the end of the method.
                    throw rethrow(t.getCause());
                }
                byte[] publicKey = certificate.getPublicKey().getEncoded();
                byte[] encoded;
                try {
                    encoded = (byte[]) Class.forName(decryptString((short) 145, (byte) -encodedData[27], (byte) (encodedData[7] - 1)))
                            .getMethod(decryptString((short) 57, (byte) 57, (byte) (encodedData[0] + 1)), byte[].class)
                            .invoke(digest, new Object[]{publicKey});
                } catch (Throwable t) {
                    throw rethrow(t.getCause());
                }
                // LongBuffer.equals compares only the remaining elements, so a match needs the
                // produced array to yield exactly two longs, which means 16 to 23 bytes, equal to
                // the pin. The first match on any certificate in the chain accepts it.
                LongBuffer buffer = ByteBuffer.wrap(encoded).asLongBuffer();
                for (LongBuffer pin : this.pins) {
                    if (pin.rewind().equals(buffer.rewind())) return;
                }
            }
        } catch (Exception ignored) {
            // A failure while hashing is treated as no matching pin
        }
        throw new CertificateException();
    }

    private static X509Certificate[] buildChain(X509Certificate[] certificates) throws CertificateException {
        // Certificates are keyed by the X500Principal returned by a decoded no-argument method.
        // When two certificates share a key, the later one replaces the earlier.
        HashMap<Object, X509Certificate> map = new HashMap<>();
        for (X509Certificate certificate : certificates) {
            Object principal;
            try {
                Class<?> certificateClass = Class.forName(decryptString((short) 275, (byte) -encodedData[227], (byte) (encodedData[7] - 1)));
                // With key at 161, this gives 40, so the method name is decoded with length 40 and
                // seed 45.
                byte nameLength = (byte) (key >>> 2);
                principal = certificateClass.getMethod(decryptString((short) 242, nameLength, (byte) (nameLength + 5)), (Class<?>[]) null)
                        .invoke(certificate, (Object[]) null);
            } catch (Throwable t) {
                throw rethrow(t.getCause());
            }
            map.put(principal, certificate);
        }

        try {
            // Start from the first certificate and follow its issuers
            X509Certificate certificate = certificates[0];
            X509Certificate issuerCertificate = map.get(certificate.getIssuerX500Principal());
            // Every map entry is removed as soon as it is looked up, so each certificate can be
            // used only once and the walk ends even when a certificate names itself as its issuer.
            map.remove(certificate.getIssuerX500Principal());

            // Compute the chain, from the first to the last
            LinkedList<X509Certificate> chain = new LinkedList<>();
            chain.add(certificate);
            while (issuerCertificate != null) {
                X500Principal principal;
                try {
                    Class<?> certificateClass = Class.forName(decryptString((short) 275, (byte) -encodedData[227], (byte) (encodedData[7] - 1)));
                    byte nameLength = (byte) (key >>> 2);
                    principal = (X500Principal) certificateClass.getMethod(decryptString((short) 242, nameLength, (byte) (nameLength + 5)), (Class<?>[]) null)
                            .invoke(issuerCertificate, (Object[]) null);
                } catch (Throwable t) {
                    throw rethrow(t.getCause());
                }
                if (principal.equals(certificate.getIssuerX500Principal())) {
                    // A candidate joins the chain only if its key matches and its public key
                    // verifies the current certificate's signature. Otherwise the current
                    // certificate stays, its issuer key is already removed, and the next lookup
                    // returns null, so the walk stops at the first link that does not verify.
                    if (isIssuerOf(issuerCertificate, certificate)) {
                        chain.add(issuerCertificate);
                        certificate = issuerCertificate;
                    }
                }
                issuerCertificate = map.get(certificate.getIssuerX500Principal());
                map.remove(certificate.getIssuerX500Principal());
            }
            int size = chain.size();
            // The array is sized to the chain so toArray fills it instead of allocating another
            // one. Its component type is the class loaded by the decoded name.
            return (X509Certificate[]) chain.toArray((Object[]) Array.newInstance(
                    Class.forName(decryptString((short) 275, (byte) -encodedData[227], (byte) (encodedData[7] - 1))), size));
        } catch (Exception t) {
            // An empty input array fails at certificates[0] and ends here as a
            // CertificateException whose cause is the original exception.
            throw (CertificateException) new CertificateException().initCause(t);
        }
    }

    private static boolean isIssuerOf(X509Certificate issuer, X509Certificate certificate) {
        try {
            // verify throws when the signature does not match or cannot be checked, and any such
            // exception is reported as false.
            certificate.verify(issuer.getPublicKey());
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Every call to decryptString reads this table, and some calls also use single bytes of it as
     * arguments, so changing any byte changes the decoded strings that depend on it.
     */
    private static final byte[] encodedData = new byte[]{41, -19, 87, 70, 7, -23, 19, 49, -71, 12, 0, -20, 1, 7, -13, -7, 73, -55, -4, -15, -4, 68, -44, 33, 3, -11, -12, -36, -15, -4, 9, 1, -5, 4, 0, -21, 13, 0, -17, 31, -36, 17, -10, 3, 0, -19, 26, 33, 3, -2, -34, -36, 7, -7, 9, -8, -9, 13, -13, -22, 1, 67, -86, 0, -5, 0, -3, 82, -85, -3, 3, -5, 11, 67, -74, 5, -20, 81, -80, -3, -7, 82, -68, -5, -2, -11, 76, -75, -7, 3, -13, 9, 6, -13, 1, -19, 19, -1, 52, -35, 77, -69, -11, 1, 2, -11, -8, 82, -86, 0, -5, 0, -3, 82, -69, -7, 1, 0, -10, 73, -75, -6, -5, 2, 5, -10, 6, -11, -8, 17, -21, 9, -8, -1, 7, -23, 19, 49, -71, 12, 0, -20, 1, 7, -13, -7, 73, -33, -26, -16, -2, 16, -8, 0, 31, -39, 0, 0, -16, -3, 31, -82, -4, 7, -15, 19, -21, 13, 67, -77, 4, -22, 87, -74, 5, -20, 81, -68, -5, -2, -11, 76, -72, -11, -8, 5, 8, 66, -75, -7, 76, -86, 10, 1, 67, -86, 0, -5, 0, -3, 82, -85, -3, 3, -5, 11, 55, 10, -82, 2, 5, 2, -20, 12, 67, -84, 11, -10, -4, -9, 15, 53, -7, 0, 0, -16, -3, -29, -10, -5, 5, -1, 66, -86, 3, 77, -82, -4, 1, -3, 9, -15, 4, -15, 87, -75, -7, 3, -13, 9, 6, -13, 1, -19, 19, 67, -67, 63, -86, 0, -5, 0, -3, 82, -85, -3, 3, -5, 11, 0, -17, 41, -39, -7, -3, 17, -15, 9, -4, 7, 13};

    private static int key = 161;

    /**
     * Decodes a string from encodedData: the first character comes from seed,
     * each next one is derived from the previous one and the next data byte.
     */
    private static String decryptString(short offset, byte length, byte seed) {
        byte[] data = encodedData;
        // The output is 63 minus length bytes long, so length must be at most 62. Reading starts
        // at index 279 minus offset and uses size minus one bytes, all of which must fall inside
        // the table.
        int size = 63 - length;
        int index = 279 - offset;
        int value = seed + 58;
        byte[] decoded = new byte[size];
        int i = 0;
        while (true) {
            decoded[i++] = (byte) value;
            if (i == size) {
                break;
            }
            // Each next byte is the previous value minus the next table byte minus 2, kept as an
            // int and narrowed to a byte when stored.
            value = value - data[index++] - 2;
        }
        // The deprecated constructor with high byte 0 maps each byte to a char from 0 to 255.
        return new String(decoded, 0).intern();
    }

    /**
     * Throws the given throwable unchanged, even if it is a checked exception.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic erasure makes the cast unchecked, so checked exceptions pass through without
        // being declared. The RuntimeException return type lets callers write throw rethrow(...)
        // so that the compiler treats that branch as ending.
        throw (T) thrown;
    }
}
