package com.elteren.common.remotemanagement;

import android.content.Context;
import android.content.Intent;

import com.elteren.common.crypto.MMPPCryptoException;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;

/**
 * Task that broadcasts an intent limited to the app's own package. getResult is always null.
 */
public class ShowStatusBroadcastTask implements CMSActivationTask {

    final String paymentInstrumentId;
    final String retryCounter;
    final String extraValue;
    final CMSService service;

    private static final byte[] ENCODED_BYTES;
    private static int byteKey;
    private static int predicateSeed;
    private static int predicateState;
    private static short[] encodedChars;
    private static int charKey;

    static {
        initEncodedChars();
        predicateSeed = 0;
        predicateState = 1;
        ENCODED_BYTES = new byte[]{70, -90, -19, -90, -6, -9, 20, -12, 2, 4, -13, 6, -6, -20, 16};
        byteKey = 176;
    }

    public ShowStatusBroadcastTask(CMSService service, String paymentInstrumentId,
            String retryCounter, String extraValue) {
        this.service = service;
        this.paymentInstrumentId = paymentInstrumentId;
        this.retryCounter = retryCounter;
        this.extraValue = extraValue;
    }

    @Override
    public void execute() throws MMPPCryptoException {
        try {
            Intent broadcast = new Intent("com.showstatus");
            broadcast.putExtra("paymentInstrumentId", paymentInstrumentId);
            broadcast.putExtra("retryCounter", retryCounter);
            // The extra's key name comes from the same table as the job id, with arguments taken
            // from entry 8. Editing that entry or any delta changes both names.
            byte lengthKey = (byte) (ENCODED_BYTES[8] - 1);
            broadcast.putExtra(decodeBytes(lengthKey, lengthKey, (byte) (lengthKey - 1)).intern(), extraValue);
            Context context;
            // The context is obtained through a static accessor found by reflection.
            try {
                Object[] args = {service};
                byte classKey = (byte) 0;
                // The owner class and the parameter type come from the same decoded name, so the
                // static accessor takes an instance of its own declaring class. The service must
                // be one, or invoke fails.
                Class<?> owner = ReflectionLoader.loadClass(decodeChars(classKey, classKey, classKey));
                Class<?>[] parameterTypes = new Class<?>[1];
                parameterTypes[0] = ReflectionLoader.loadClass(decodeChars(classKey, classKey, classKey));
                context = (Context) owner.getDeclaredMethod("\u0971", parameterTypes).invoke(null, args);
            } catch (Throwable e) {
                // Unwraps InvocationTargetException so the accessor's own exception surfaces. An
                // exception with no cause makes this throw a NullPointerException.
                throw e.getCause();
            }
            // Setting the package limits delivery to receivers inside this app rather than any app
            // listening for the action.
            broadcast.setPackage(context.getPackageName());
            context.sendBroadcast(broadcast);
        } catch (Throwable thrown) {
            // Any throwable, checked or not, propagates unchanged. rethrow only hides it from the
            // compiler.
            throw rethrow(thrown);
        }
    }

    @Override
    public Object getResult() {
        return null;
    }

    @Override
    public String getJobId() {
        byte lengthKey = (byte) 0;
        return decodeBytes(lengthKey, lengthKey, (byte) (lengthKey + 1)).intern();
    }

    // Decodes an obfuscated string from the encoded byte table.
    private static String decodeBytes(short lengthKey, byte valueKey, int indexKey) {
        // Each byte after the first is the previous byte minus the next table entry minus one.
        // Editing one entry therefore shifts every later byte.
        int position = 0;
        // With getJobId's arguments (0, 0, 1) the result is 10 bytes, and deltas are read from
        // indices 4 through 12 of the 15-entry table.
        int index = 13 - 9 * indexKey;
        byte[] source = ENCODED_BYTES;
        int length = 10 - 7 * lengthKey;
        int value = 24 * valueKey + 73;
        byte[] result = new byte[length];
        int last = length - 1;
        int previous = 0;
        int delta = 0;
        boolean advance = false;
        if (source == null) {
            previous = index;
            delta = last;
            advance = true;
        }
        while (true) {
            if (advance) {
                index++;
                value = previous - delta - 1;
                int counter = predicateSeed + 11;
                predicateState = counter % 128;
            }
            result[position] = (byte) value;
            if (position == last) {
                // The hibyte constructor maps each byte b straight to char (b & 0xff), with no
                // charset.
                return new String(result, 0);
            }
            position++;
            previous = value;
            delta = source[index];
            advance = true;
        }
    }

    // Decodes an obfuscated string from the encoded char table.
    private static String decodeChars(int valueKey, int indexKey, byte lengthKey) {
        short[] source = encodedChars;
        // With (0, 0, 0) the result is 45 chars, and deltas are read from indices 4 through 47,
        // the last entry of the 48-entry table.
        int index = 3 - 4 * indexKey;
        int position = 0;
        int value = 99 - 2 * valueKey;
        int length = 45 - 2 * lengthKey;
        char[] result = new char[length];
        int previous = 0;
        int delta = 0;
        boolean advance = false;
        if (source == null) {
            previous = length;
            delta = value;
            advance = true;
        }
        while (true) {
            if (advance) {
                // Each later char is the previous one plus the next entry plus 293, truncated to
                // 16 bits.
                value = previous + delta + 293;
            }
            result[position++] = (char) value;
            index++;
            if (position == length) {
                return new String(result);
            }
            previous = value;
            delta = source[index];
            advance = true;
        }
    }

    private static void initEncodedChars() {
        encodedChars = new short[]{93, -58, -58, -31, -281, -295, -356, -230, -305, -286, -292, -288, -303, -279, -310,
                -291, -281, -295, -284, -306, -280, -314, -344, -240, -281, -295, -293, -291, -294, -357, -225, -306,
                -285, -291, -288, -308, -285, -305, -280, -306, -287, -295, -285, -301, -284, -287, -363, 363};
        charKey = 171;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites, so checked throwables escape
        // undeclared. The method never returns, which is why callers write throw rethrow(...).
        throw (T) thrown;
    }
}
