/*
 * Holds five ApduCommand card fields, a closed flag and a KeySet helper, with plain accessors.
 * clear passes each of the five fields in turn to a static method loaded by reflection from a
 * class whose name decodeText builds from encodedTable. It then sets closed to false and wipes the
 * helper. clear does not null the five fields, so the getters still return the same objects
 * afterwards.
 */
package com.elteren.common.core.transaction;

import com.elteren.common.core.payment.KeySet;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;

public class SecureBuffer {

    /**
     * Starts false and is false again after a successful clear.
     */
    private boolean closed;
    /**
     * clear calls helper.wipe(), so after setHelper(null) clear throws NullPointerException.
     */
    private KeySet helper = new KeySet();
    private ApduCommand track2EquivalentData;
    private ApduCommand pan;
    private ApduCommand panSequenceNumber;
    private ApduCommand aip;
    private ApduCommand expiryDate;
    private static int tableKey = 141;

    public ApduCommand getTrack2EquivalentData() {
        return track2EquivalentData;
    }

    public void setTrack2EquivalentData(ApduCommand track2EquivalentData) {
        this.track2EquivalentData = track2EquivalentData;
    }

    public ApduCommand getPan() {
        return pan;
    }

    public void setPan(ApduCommand pan) {
        this.pan = pan;
    }

    public ApduCommand getPanSequenceNumber() {
        return panSequenceNumber;
    }

    public void setPanSequenceNumber(ApduCommand panSequenceNumber) {
        this.panSequenceNumber = panSequenceNumber;
    }

    public ApduCommand getAip() {
        return aip;
    }

    public void setAip(ApduCommand aip) {
        this.aip = aip;
    }

    public ApduCommand getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(ApduCommand expiryDate) {
        this.expiryDate = expiryDate;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public KeySet getHelper() {
        return helper;
    }

    public void setHelper(KeySet helper) {
        this.helper = helper;
    }

    public void clear() throws Throwable {
        // Commands go out in the order AIP, expiry date, PAN, PAN sequence number, track 2 data; a
        // failure stops the rest and skips the resets below.
        ApduCommand first = aip;
        try {
            Object[] args = {first};
            // The method is named by the single character U+02CE. It must be public and static and
            // take one ApduCommand, because invoke gets a null target.
            ReflectionLoader.loadClass(decodeText(0, 0, (short) 0))
                    .getMethod("\u02ce", ApduCommand.class).invoke(null, args);
        } catch (Throwable e) {
            // Unwraps InvocationTargetException so the caller sees the invoked method's own
            // exception.
            throw e.getCause();
        }
        ApduCommand second = expiryDate;
        try {
            Object[] args = {second};
            // The name is decoded and the class looked up again on each call; all five calls pass
            // the same arguments, so they reach the same class and method.
            ReflectionLoader.loadClass(decodeText(0, 0, (short) 0))
                    .getMethod("\u02ce", ApduCommand.class).invoke(null, args);
        } catch (Throwable e) {
            throw e.getCause();
        }
        ApduCommand third = pan;
        try {
            Object[] args = {third};
            ReflectionLoader.loadClass(decodeText(0, 0, (short) 0))
                    .getMethod("\u02ce", ApduCommand.class).invoke(null, args);
        } catch (Throwable e) {
            throw e.getCause();
        }
        ApduCommand fourth = panSequenceNumber;
        try {
            Object[] args = {fourth};
            ReflectionLoader.loadClass(decodeText(0, 0, (short) 0))
                    .getMethod("\u02ce", ApduCommand.class).invoke(null, args);
        } catch (Throwable e) {
            throw e.getCause();
        }
        ApduCommand fifth = track2EquivalentData;
        try {
            Object[] args = {fifth};
            ReflectionLoader.loadClass(decodeText(0, 0, (short) 0))
                    .getMethod("\u02ce", ApduCommand.class).invoke(null, args);
        } catch (Throwable e) {
            throw e.getCause();
        }
        closed = false;
        helper.wipe();
    }

    // Each character is the previous one minus the next table entry plus 2520.
    private static String decodeText(int first, int second, short third) {
        // first lowers the starting character by 3 per step, second shortens the result by 4
        // characters, and third moves the starting offset back by 2. clear passes (0, 0, 0): 34
        // characters starting from 99, with deltas from entries 4 through 36, the last entry.
        int current = 99 - 3 * first;
        int position = 0;
        int last = 34 - 4 * second;
        int tableIndex = 3 - 2 * third;
        short[] table = encodedTable;
        char[] chars = new char[last];
        last--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (table == null) {
            previous = tableIndex;
            delta = current;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                // Incremented before the delta is read below, so the first delta comes from the
                // entry after the starting offset.
                tableIndex++;
                chars[position] = (char) current;
                // last is length minus one, and the old position is compared, so the return
                // follows the final slot.
                if (position++ == last) {
                    return new String(chars);
                }
                previous = current;
                delta = table[tableIndex];
            }
            current = previous - delta + 2520;
            emit = true;
        }
    }

    /**
     * Filled during class initialisation, which finishes before clear or decodeText can run.
     */
    private static final short encodedTable[] = {
        2, -5, 47, -72, 2508, 2522, 2583, 2457, 2532, 2513, 2519, 2515, 2530, 2506, 2537, 2518, 
        2508, 2522, 2511, 2533, 2507, 2541, 2571, 2457, 2518, 2533, 2513, 2517, 2527, 2526, 
        2518, 2505, 2527, 2579, 2463, 2577, -2583
    };

}
