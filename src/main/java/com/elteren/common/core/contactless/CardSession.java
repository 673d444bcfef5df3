/*
 * Holds the working data of one contactless payment and clears it afterwards. Each setter stores
 * one value; setAip and setPdolData store copies of their buffers. SelectedState.handleGpo fills
 * the AIP and PDOL data during GET PROCESSING OPTIONS, and other callers can share the same
 * instance through PaymentContext.getData. wipe hands the AIP, PDOL data, amount, currency code
 * and outcome buffers, one after another, to a static method loaded by reflection. It then drops
 * those references and clears the McbpResult handler. The flag fields are plain values that wipe
 * leaves alone.
 */
package com.elteren.common.core.contactless;

import com.elteren.common.core.payment.KeySet;
import com.elteren.common.core.payment.PaymentCallback;
import com.elteren.common.core.mcbpcards.McbpResult;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;

public class CardSession {
    public static final int FLAG_MASK = 0x0F;
    private ApduCommand aip;
    private ApduCommand pdolData;
    private boolean exactAmount;
    private KeySet parent;
    private ApduCommand expectedCurrencyCode;
    private ApduCommand expectedAmount;
    private ApduCommand outcome;
    private boolean active;
    /**
     * Created with the session so that wipe can call clear without building a handler first;
     * setApduHandler can swap in another instance.
     */
    private McbpResult apduHandler = new McbpResult();
    private boolean cvmEntered;
    private boolean cvmRequired;
    private boolean online;
    private PaymentCallback transaction;
    /**
     * Source table for decode: after a starting index, each entry read gives the difference used
     * to build the next character.
     */
    private static final short[] ENCODED = {3, -67, 90, -3, 2508, 2522, 2583, 2457, 2532, 2513, 2519, 2515, 2530, 2506, 2537,
            2518, 2508, 2522, 2511, 2533, 2507, 2541, 2571, 2457, 2518, 2533, 2513, 2517, 2527, 2526, 2518, 2505, 2527,
            2579, 2463, 2577, -2583};

    public ApduCommand getPdolData() {
        return pdolData;
    }

    public boolean isExactAmount() {
        return exactAmount;
    }

    public void setExactAmount(boolean exactAmount) {
        this.exactAmount = exactAmount;
    }

    public ApduCommand getExpectedCurrencyCode() {
        return expectedCurrencyCode;
    }

    public void setExpectedCurrencyCode(ApduCommand expectedCurrencyCode) {
        this.expectedCurrencyCode = expectedCurrencyCode;
    }

    public ApduCommand getExpectedAmount() {
        return expectedAmount;
    }

    public void setExpectedAmount(ApduCommand expectedAmount) {
        this.expectedAmount = expectedAmount;
    }

    public ApduCommand getOutcome() {
        return outcome;
    }

    public void setOutcome(ApduCommand outcome) {
        this.outcome = outcome;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPdolData(ApduCommand pdolData) {
        this.pdolData = pdolData.clone();
    }

    public ApduCommand getAip() {
        return aip;
    }

    public void setAip(ApduCommand aip) {
        // Stores a copy, as in setPdolData. A null argument throws NullPointerException.
        this.aip = aip.clone();
    }

    public KeySet getParent() {
        return parent;
    }

    public void setParent(KeySet parent) {
        this.parent = parent;
    }

    public void setCvmEntered(boolean cvmEntered) {
        this.cvmEntered = cvmEntered;
    }

    public boolean isCvmEntered() {
        return cvmEntered;
    }

    public McbpResult getApduHandler() {
        return apduHandler;
    }

    public void setApduHandler(McbpResult apduHandler) {
        this.apduHandler = apduHandler;
    }

    public boolean isCvmRequired() {
        return cvmRequired;
    }

    public void setCvmRequired(boolean cvmRequired) {
        this.cvmRequired = cvmRequired;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public PaymentCallback getTransaction() {
        return transaction;
    }

    public void setTransaction(PaymentCallback transaction) {
        this.transaction = transaction;
    }

    /**
     * Hands each buffer to a dynamically loaded routine, then drops the references.
     */
    public void wipe() {
        // The buffers go through the same static method in a fixed order: AIP, PDOL data, amount,
        // currency code, outcome.
        try {
            try {
                Object[] args = {aip};
                byte seed = (byte) 0;
                byte offset = (byte) seed;
                ReflectionLoader.loadClass(decode(seed, offset, (byte) offset))
                        .getMethod("\u02ce", ApduCommand.class).invoke(null, args);
            } catch (Throwable e) {
                // Reflection wraps an exception thrown inside the invoked method in an
                // InvocationTargetException; getCause rethrows that original exception.
                throw e.getCause();
            }
            try {
                Object[] args = {pdolData};
                byte seed = (byte) 0;
                byte offset = (byte) seed;
                ReflectionLoader.loadClass(decode(seed, offset, (byte) offset))
                        .getMethod("\u02ce", ApduCommand.class).invoke(null, args);
            } catch (Throwable e) {
                throw e.getCause();
            }
            try {
                Object[] args = {expectedAmount};
                byte seed = (byte) 0;
                byte offset = (byte) seed;
                ReflectionLoader.loadClass(decode(seed, offset, (byte) offset))
                        .getMethod("\u02ce", ApduCommand.class).invoke(null, args);
            } catch (Throwable e) {
                throw e.getCause();
            }
            try {
                Object[] args = {expectedCurrencyCode};
                byte seed = (byte) 0;
                byte offset = (byte) seed;
                ReflectionLoader.loadClass(decode(seed, offset, (byte) offset))
                        .getMethod("\u02ce", ApduCommand.class).invoke(null, args);
            } catch (Throwable e) {
                throw e.getCause();
            }
            try {
                Object[] args = {outcome};
                byte seed = (byte) 0;
                byte offset = (byte) seed;
                ReflectionLoader.loadClass(decode(seed, offset, (byte) offset))
                        .getMethod("\u02ce", ApduCommand.class).invoke(null, args);
            } catch (Throwable e) {
                throw e.getCause();
            }
            // The references are cleared only after all five calls return. If any call throws,
            // every field keeps its value and apduHandler is not cleared.
            aip = null;
            pdolData = null;
            expectedAmount = null;
            expectedCurrencyCode = null;
            outcome = null;
            apduHandler.clear();
        } catch (Throwable thrown) {
            // rethrow lets a checked Throwable leave this method even though it declares no throws
            // clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Decodes a string from the encoded table.
     */
    private static String decode(int charSeed, int lengthSeed, short positionSeed) {
        // The output length is 34 minus twice lengthSeed, so the zero seeds that wipe passes give
        // 34 characters.
        int end = 34 - 2 * lengthSeed;
        short[] table = ENCODED;
        // position is advanced before each table read, so the first entry read is at index
        // position + 1.
        int position = 3 - 2 * positionSeed;
        int index = 0;
        int current = 2 * charSeed;
        current += 99;
        char[] chars = new char[end];
        end--;
        int previous = 0;
        int delta = 0;
        int emit;
        if (table == null) {
            previous = end;
            delta = position;
            emit = 0;
        } else {
            emit = 1;
        }
        // The loop alternates two steps. One step emits the current character and reads the next
        // delta, and the other builds the next character as previous - delta + 2520. For example,
        // previous 100 with delta 2500 gives 120.
        while (true) {
            if (emit != 0) {
                position++;
                chars[index] = (char) current;
                // index is compared before it is incremented. The method returns once the final
                // slot, chars.length - 1, has been written.
                if (index++ == end) {
                    return new String(chars);
                }
                previous = current;
                delta = table[position];
                emit = 0;
                continue;
            }
            current = previous + -delta + 2520;
            emit = 1;
        }
    }

    /**
     * At a call site T is inferred as RuntimeException, so the compiler accepts the call. Because
     * the cast is unchecked, the original Throwable is thrown unchanged at runtime. The return
     * type lets callers write "throw rethrow(x)", which marks the path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
