/*
 * Android service that keeps two process-wide cipher objects in static fields, loading each from
 * the app asset "ent" or "det" only while its field is null. Both onCreate and onStartCommand run
 * that loading, so repeated starts reuse the existing objects. onDestroy clears both fields, so
 * the next creation loads them again. A static initializer fills the byte table that the private
 * decoder reads to build the message prefix logged when loading fails.
 */
package app.whitebox;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elteren.sdk.hce.ByteUtils;

import cz.muni.fi.xklinec.whiteboxAES.iF;
import cz.muni.fi.xklinec.whiteboxAES.u2c8;

import java.io.IOException;
import java.security.InvalidKeyException;

public class WhiteboxService extends Service {
    // control-flow counters
    private static int branchState = 0;
    private static int branchSeed = 1;
    /**
     * Static, so the loaded object outlives any one service instance and is shared with callers of
     * the static getters.
     */
    public static iF firstCipher = null;
    public static iF secondCipher = null;
    private static byte[] keyBytes;
    private static int keyMask;

    static {
        // Runs once at class load, before any instance exists, so keyBytes is set before the catch
        // block in initCiphers can read it.
        initKeys();
    }

    public void onCreate() {
        initCiphers();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        initCiphers();
        // Asks the system to recreate the service after it is killed, which runs initCiphers
        // again.
        return START_STICKY;
    }

    public static void setSecondCipher(iF cipher){
        secondCipher = cipher;
    }
    public static void setFirstCipher(iF cipher){
        firstCipher = cipher;
    }
    public static iF getSecondCipher(){
        return secondCipher;
    }
    public static iF getFirstCipher(){
        return firstCipher;
    }

    private void initCiphers(){
        try {
            if (getFirstCipher() == null) {
                u2c8.ˊ(true, 10, true, true);
                // If opening the asset or the constructor throws, the field stays null, so the
                // next onCreate or onStartCommand retries this load.
                setFirstCipher(new iF(getResources().getAssets().open("ent"), "ent"));
                getFirstCipher().ˊ(1);
            }

            if (getSecondCipher() == null) {
                u2c8.ˊ(true, 10, true, true);
                setSecondCipher(new iF(getResources().getAssets().open("det"), "det"));
                getSecondCipher().ˊ(2);
            }
        }
        catch (InvalidKeyException | IOException e){
            // All three decoder arguments derive from keyBytes[11]: that value minus one sets both
            // the start value and the length factor, and its negation sets the index offset.
            ByteUtils.logDebug("WhiteboxCrypto", decodeKeyString((byte) (keyBytes[11] - 1),(byte) (keyBytes[11] - 1),(byte)-keyBytes[11]).intern() + e);
        }
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
        setFirstCipher(null);
        setSecondCipher(null);
        super.onDestroy();
    }

    /**
     * Produces 4*i+11 bytes. The first is 2*k+69, and each following byte subtracts the next table
     * entry, reading from index i2+5 onward; each byte then becomes a char with a zero high byte.
     */
    private static String decodeKeyString(int k, short i, int i2) {
        byte[] table = keyBytes;
        int value = 2 * k + 69;
        i2 += 4;
        int pos = 0;
        byte[] bArr = new byte[4 * i + 11];
        int last = bArr.length - 1;
        if (table == null) {
            value = value - last;
        }
        while (true) {
            i2++;
            bArr[pos] = (byte) value;
            if (pos++ == last) {
                break;
            }
            branchSeed = (branchState + 73) % 128;
            value = value - table[i2];
            branchSeed = (branchState + 65) % 128;
        }
        return new String(bArr, 0);
    }

    private static void initKeys() {
        keyBytes = new byte[]{(byte) 116, (byte) 85, (byte) -58, (byte) 2, (byte) -51, (byte) 21, (byte) -2, (byte) -11, (byte) -4, (byte) 11, (byte) -6, (byte) 1, (byte) 52, (byte) 26};
        keyMask = 165;
    }

}
