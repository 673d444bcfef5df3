/*
 * Appends timestamped log lines to a text file and also sends each message to ByteUtils.logDebug;
 * deleteLog removes that file. writeLog first creates the file with a three-line banner if it is
 * missing, then reopens it in append mode for the entry. I/O and date-format failures are reported
 * through logDebug with a prefix built by decodeString, and are not thrown to the caller.
 */
package com.elteren.sdk.hce;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helper class writing log lines to a file on external storage.
 */

public class HceLogger
{
    private static final byte[] encodedText = new byte[]{11, 11, -93, -107, 51, -21, 2, 11, 4, -11, 6, -1, -52, -26};

    private static int bufferSize = 0xa;


    private HceLogger() {
    }


    public static void writeLog(String tag, String message) {
        ByteUtils.logDebug(tag, message);

        // The path is relative, so it resolves against the process's working directory rather than
        // an absolute storage root.
        File fileName = new File("sdcard/log.txt");
        if (!fileName.exists()) {
            try {
                FileWriter writer;
                BufferedWriter bufferedWriter;
                // The banner is written only when this call actually created the file; if the file
                // appeared in the meantime, createNewFile returns false and no banner is added.
                if (fileName.createNewFile()) {
                    writer = new FileWriter(fileName, true);
                    bufferedWriter = new BufferedWriter(writer);
                    bufferedWriter.append("*************************************************");
                    bufferedWriter.newLine();
                    bufferedWriter.append("HCE Wallet Application");
                    bufferedWriter.newLine();
                    bufferedWriter.append("*************************************************");
                    bufferedWriter.newLine();
                    bufferedWriter.close();
                }
            } catch (IOException e) {
                byte prefixKey = (byte) (encodedText[11] + 1);
                ByteUtils.logDebug("Logger", decodeString(prefixKey, prefixKey, prefixKey).intern() + e);
            }
        }

        try {
            // The true flag opens the file in append mode, so existing entries are kept and the
            // new entry goes at the end.
            FileWriter writer = new FileWriter(fileName, true);
            BufferedWriter bufferedWriter = new BufferedWriter(writer);
            // Produces a line of the form [timestamp - HCE Wallet] [Context - tag]:message, with
            // no space before the message.
            bufferedWriter.append("[" + currentTimestamp() + " - HCE Wallet]" + " [Context - " + tag + "]:");
            bufferedWriter.append(message);
            bufferedWriter.newLine();
            bufferedWriter.close();
        } catch (IOException e) {
            byte prefixKey = (byte) (encodedText[11] + 1);
            ByteUtils.logDebug("Logger", decodeString(prefixKey, prefixKey, prefixKey).intern() + e);
        }
    }


    public static void deleteLog() {
        File fileName = new File("sdcard/log.txt");
        if (fileName.exists()) {
            if (fileName.delete()) {
                ByteUtils.logDebug("Logger", "Delete Success");
            } else {
                ByteUtils.logDebug("Logger", "Delete Failed");
            }
        }

    }


    private static String currentTimestamp() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            return dateFormat.format(date);
        } catch (IllegalArgumentException e) {
            byte prefixKey = (byte) (encodedText[11] + 1);
            ByteUtils.logDebug("Logger", decodeString(prefixKey, prefixKey, prefixKey).intern() + e);
            return "";
        }
    }


    /**
     * Decodes a string from the encoded table; each byte is the previous one plus the next table entry.
     */
    private static String decodeString(byte offsetKey, short startKey, int lengthKey) {
        // The three keys set the start: index is 4 minus four times offsetKey, the first value is
        // twice startKey plus 69, and the output length is 11 minus three times lengthKey.
        int index = 4 - 4 * offsetKey;
        byte[] table = encodedText;
        int value = 2 * startKey;
        value += 69;
        int lastIndex = 11 - 3 * lengthKey;
        int position = 0;
        byte[] decoded = new byte[lastIndex];
        lastIndex--;
        while (true) {
            decoded[position] = (byte) value;
            if (position++ == lastIndex) {
                return new String(decoded, 0);
            }
            value += table[index];
            index++;
        }
    }
}
