package cz.muni.fi.xklinec.whiteboxAES;

/**
 * Stand-in for u2c8 of the whitebox AES library (cz.muni.fi.xklinec.whiteboxAES, not served by any
 * reachable registry): its static setup call, which WhiteboxService makes before each iF is made.
 * Written from that caller only.
 */
public class u2c8 {
    /**
     * AES rounds that the next iF is set up for: 10, 12 or 14 for a 16-, 24- or 32-byte key.
     */
    static int rounds = 10;

    /**
     * Sets the AES round count for the iF instances made after this call. The three flags have no
     * counterpart in this stand-in (its tables are plain keys) and are not read.
     */
    public static void ˊ(boolean firstFlag, int rounds, boolean secondFlag, boolean thirdFlag) {
        u2c8.rounds = rounds;
    }
}
