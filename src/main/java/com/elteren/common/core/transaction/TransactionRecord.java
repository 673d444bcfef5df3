/*
 * Holds one record: two ApduCommand keys, a label, a kind, a SimpleDate built from bytes,
 * counters, times and a CardDataType mode. The full constructor turns its byte arrays into
 * ApduCommand values with the codec from ApduCodec.getInstance(), the slot that
 * SdkInitializer.initialize fills, and maps the mode byte to a CardDataType. clear passes both
 * keys to a static method loaded by reflection, then resets the label and the numeric fields.
 * clear leaves keyBundle, mode and the two key references as they were.
 */
package com.elteren.common.core.transaction;

import com.elteren.mobile_api.bytes.ApduCodec;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.g.SimpleDate;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;

public class TransactionRecord {
    private ApduCommand keyA;
    private ApduCommand keyB;
    private String label;
    private int kind;
    private SimpleDate keyBundle;
    private int sequence;
    private long timestamp;
    private int count;
    private int limit;
    private long deadline;
    private CardDataType mode;

    /**
     * Every reference field ends up null and every number zero, the same values the fields hold by
     * default.
     */
    public TransactionRecord() {
        label = null;
        kind = 0;
        keyBundle = null;
        keyA = null;
        sequence = 0;
        timestamp = 0;
        count = 0;
        limit = 0;
        deadline = 0;
        mode = null;
    }
    public TransactionRecord(String label, int kind, byte[] data, byte[] keyA, byte[] keyB, int sequence,
                             long timestamp, int count, int limit, long deadline, byte mode) {
        // Fetched once and used for all three conversions below.
        ApduCodec codec = ApduCodec.getInstance();
        this.label = label;
        this.kind = kind;
        // Each conversion passes the whole array and its length; a null data, keyA or keyB throws
        // NullPointerException at .length before the codec is reached.
        ApduCommand dateCommand = codec.fromBytes(data, data.length);
        // Bytes 0, 1 and 2 of the converted command become the three SimpleDate arguments, in that
        // order.
        this.keyBundle = new SimpleDate(dateCommand.getByte(0), dateCommand.getByte(1), dateCommand.getByte(2));
        this.keyA = codec.fromBytes(keyA, keyA.length);
        this.keyB = codec.fromBytes(keyB, keyB.length);
        this.sequence = sequence;
        this.timestamp = timestamp;
        this.count = count;
        this.limit = limit;
        this.deadline = deadline;
        // A mode of 1 gives UCAF and 2 gives DE55; any other value, such as 0 or 3, leaves mode
        // null.
        switch (mode) {
            case 1:
                this.mode = CardDataType.UCAF;
                break;
            case 2:
                this.mode = CardDataType.DE55;
                break;
            default:
                this.mode = null;
        }
    }

    public ApduCommand getKeyA() {
        return keyA;
    }

    public void setKeyA(ApduCommand keyA) {
        this.keyA = keyA;
    }

    public ApduCommand getKeyB() {
        return keyB;
    }

    public void setKeyB(ApduCommand keyB) {
        this.keyB = keyB;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public SimpleDate getKeyBundle() {
        return keyBundle;
    }

    public void setKeyBundle(SimpleDate keyBundle) {
        this.keyBundle = keyBundle;
    }

    public CardDataType getMode() {
        return mode;
    }

    public void setMode(CardDataType mode) {
        this.mode = mode;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public void clear() throws Throwable {
        ApduCommand firstKey = keyA;
        try {
            Object[] args = {firstKey};
            // Same lookup as SecureBuffer.clear: the public static method named U+02CE, taking one
            // ApduCommand and invoked with a null target.
            ReflectionLoader.loadClass(decodeText((short) 0, (byte) 0, (byte) 0))
                    .getMethod("\u02ce", ApduCommand.class).invoke(null, args);
        } catch (Throwable e) {
            // Rethrows the invoked method's own exception; a failure on keyA skips keyB and all
            // the resets below.
            throw e.getCause();
        }
        ApduCommand secondKey = keyB;
        try {
            Object[] args = {secondKey};
            ReflectionLoader.loadClass(decodeText((short) 0, (byte) 0, (byte) 0))
                    .getMethod("\u02ce", ApduCommand.class).invoke(null, args);
        } catch (Throwable e) {
            throw e.getCause();
        }
        // A null label stays null; any other label becomes the empty string, not null.
        if (label != null) {
            label = "";
        }
        // Runs only after both keys were passed on without error.
        limit = 0;
        sequence = 0;
        timestamp = 0;
        kind = 0;
        count = 0;
        timestamp = 0;
        deadline = 0;
    }

    // Each character is the previous one plus the next table entry plus 2520.
    private static String decodeText(short first, byte second, byte third) {
        // second shortens the result by 3 characters, third lowers the starting character by 4,
        // and first moves the starting offset back by 2. With (0, 0, 0) it yields 34 characters
        // from 99 and reads entries 4 through 36, the last one.
        int length = 34 - 3 * second;
        short[] table = encodedTable;
        int current = 99 - 4 * third;
        int position = 0;
        int tableIndex = 4 - 2 * first;
        char[] chars = new char[length];
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (table == null) {
            previous = length;
            delta = current;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                // Writes the character and advances position together, so the check below compares
                // against the full length, not length minus one.
                chars[position++] = (char) current;
                if (position == length) {
                    return new String(chars);
                }
                previous = current;
                // Read before tableIndex advances, so the first delta comes from the starting
                // offset itself.
                delta = table[tableIndex];
            }
            tableIndex++;
            current = previous + delta + 2520;
            emit = true;
        }
    }

    /**
     * From index 4 on, each entry is the negative of the matching entry in SecureBuffer's table,
     * and this decoder adds where that one subtracts. With the arguments both clear methods pass,
     * the two therefore build the same class name.
     */
    private static final short encodedTable[] = {
        67, -124, 17, -56, -2508, -2522, -2583, -2457, -2532, -2513, -2519, -2515, -2530, -2506, -2537, -2518,
                -2508, -2522, -2511, -2533, -2507, -2541, -2571, -2457, -2518, -2533, -2513, -2517, -2527, -2526, 
        -2518, -2505, -2527, -2579, -2463, -2577, 2583
    };
    private static int tableKey = 36;

    }
