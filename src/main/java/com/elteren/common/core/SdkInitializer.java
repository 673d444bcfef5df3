/*
 * Sets up process-wide singletons once. A list provider, a store factory and a service provider
 * are registered directly. A codec and a crypto implementation are then built by loading class
 * names that decodeText produces and calling their no-argument constructors. The static block
 * fills encodedTable before any decoding can run. initialized turns true only after every
 * registration succeeds, so a failed call leaves it false and a later call starts over.
 * sneakyThrow lets any throwable, checked or not, escape initialize without a throws clause.
 */
package com.elteren.common.core;

import android.content.Context;

import com.elteren.common.json.RemoteJsonCodec;
import com.elteren.common.crypto.Crypto;
import com.elteren.common.request.LoggerFactory;
import com.elteren.common.cms.CmsGateway;
import com.elteren.mobile_api.bytes.ApduCodec;
import com.elteren.mobile_api.d.d.TaskFactory;
import com.elteren.mobile_api.d.e.b.ArrayListProvider;
import com.elteren.mobile_api.g.ListProvider;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;
import com.elteren.mobile_api.service.ServiceProvider;
import com.elteren.mobile_api.storage.StoreFactory;

/**
 * Utility to initialize the SDK with required dependencies
 */
public class SdkInitializer {

    /**
     * True only after a fully successful initialize; any exception leaves it false.
     */
    private static boolean initialized;
    /**
     * Source of the deltas decodeText subtracts; the static block fills it once, before any static
     * method can run.
     */
    private static short encodedTable[];
    private static int tableKey;

    static {
        initEncodedTable();
        initialized = false;
    }

    private SdkInitializer() {
    }

    /**
     * Initializes the SDK once and registers its dependencies.
     *
     * @param context Application context
     */
    public static void initialize(Context context) {
        try {
            if (initialized) {
                return;
            }

            // These registrations are not undone if a later step throws.
            ListProvider.setInstance(new ArrayListProvider());
            StoreFactory.setInstance(new LoggerFactory());
            ServiceProvider.setInstance(new TaskFactory());

            ApduCodec codec;
            try {
                // Loads the decoded name and calls its no-argument constructor; the cast throws
                // ClassCastException if the instance is not an ApduCodec.
                codec = (ApduCodec)
                        ReflectionLoader.loadClass(decodeText((byte) 0, (short) 1, (byte) 0))
                                .getDeclaredConstructor(null).newInstance((Object[]) null);
            } catch (Throwable e) {
                // Reflection wraps a constructor failure in InvocationTargetException, so getCause
                // rethrows the constructor's own exception instead of the wrapper.
                throw e.getCause();
            }
            // Runs only after the instance is fully built, so a failed load never registers a
            // partial codec.
            ApduCodec.setInstance(codec);
            CmsGateway.setInstance(new RemoteJsonCodec());

            Crypto crypto;
            try {
                crypto = (Crypto)
                        ReflectionLoader.loadClass(decodeText((byte) 0, (short) 0, (byte) 1))
                                .getDeclaredConstructor(null).newInstance((Object[]) null);
            } catch (Throwable e) {
                throw e.getCause();
            }
            Crypto.setInstance(crypto);
            initialized = true;
        } catch (Throwable thrown) {
            // sneakyThrow never returns; writing throw here only lets the compiler see that the
            // statement ends.
            throw sneakyThrow(thrown);
        }
    }

    // Each character is the previous one minus the next table entry plus 299.
    private static String decodeText(byte first, short second, byte third) {
        // first lowers the starting character by 4 per step, second moves the table offset by 35
        // entries, and third shortens the result by 2 characters. For example, (0, 1, 0) gives 38
        // characters with deltas from entry 39 on, and (0, 0, 1) gives 36 characters with deltas
        // from entry 4 on.
        short[] table = encodedTable;
        int current = 99 - 4 * first;
        int position = 0;
        int last = 38 - 2 * third;
        int tableIndex = 35 * second + 4;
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
                chars[position] = (char) current;
                // The post-increment compares the old position, and last was reduced to length
                // minus one, so the string returns right after its final slot is filled.
                if (position++ == last) {
                    return new String(chars);
                }
                previous = current;
                // Read before tableIndex advances, so the first delta comes from the starting
                // offset itself.
                delta = table[tableIndex];
            }
            tableIndex++;
            current = previous - delta + 299;
            emit = true;
        }
    }

    private static void initEncodedTable() {
        // Only decodeText reads this table, taking entries in order from the offset its arguments
        // select.
        encodedTable = new short[]{
            37, -70, -85, 46, 287, 301, 362, 236, 311, 292, 298, 294, 309, 285, 316, 297, 
            287, 301, 290, 312, 286, 320, 350, 246, 287, 301, 299, 297, 300, 363, 
            246, 284, 292, 308, 295, 304, 364, 240, 334, 287, 301, 362, 236, 311, 
            292, 298, 294, 309, 285, 316, 297, 287, 301, 290, 312, 286, 320, 350, 
            236, 297, 312, 292, 296, 306, 305, 297, 284, 306, 358, 247, 276, 304, 
            314, 285, 368, -369
        };
        tableKey = 49;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged, with
        // no wrapping.
        throw (T) thrown;
    }

}
