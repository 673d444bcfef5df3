/*
 * Drains an input stream on its own thread, appending each line plus a suffix built from KEY to
 * output, then closes the reader. Reading stops at end of stream or on the first IOException.
 */
package com.app.security;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

 final class StreamGobbler extends Thread {
    private static final byte[] KEY = {1, 118, -98, -48};

    private final BufferedReader reader;

    /**
     * Accumulates every line read; read it after the thread has finished, since StringBuilder is
     * not synchronized.
     */
    final StringBuilder output;

    public StreamGobbler(InputStream stream) {
        this.reader = new BufferedReader(new InputStreamReader(stream));
        this.output = new StringBuilder();
    }

    @Override
    public final void run() {
        String line;
        while(true) {
            try {
                if ((line = this.reader.readLine()) == null) {
                    break;
                }

                // offset and seed fix which KEY bytes decode walks and its starting byte value, so
                // the same suffix is appended after every line.
                byte offset = (byte) -KEY[0];
                byte seed = (byte) (offset + 1);
                this.output.append(new StringBuilder().append(line).append(decode(offset, seed, (byte) seed).intern()).toString());
            } catch (IOException e) {
                break;
            }
        }

        try {
            this.reader.close();
        } catch (IOException e) {
            // closing failures are ignored
        }
    }

    // Rebuilds an obfuscated string from KEY, starting at the given offset.
    private static String decode(byte offset, byte seed, int count) {
        // Each byte after the first is the previous one minus the next KEY entry, reading from
        // index offset + 5; the result holds 1 - 3 * count bytes.
        int index = offset + 4;
        int current = 3 * seed + 10;
        int length = 1 - 3 * count;
        byte[] out = new byte[length];
        int pos = 0;
        while(true) {
            index++;
            out[pos++] = (byte) current;
            if (pos == length) {
                return new String(out, 0);
            }
            current -= KEY[index];
        }
    }
}
