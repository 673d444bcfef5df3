package com.elteren.common.core.transaction;

import com.elteren.common.core.contactless.StateResult;
import com.elteren.common.core.mcbpcards.CardProfile;
import com.elteren.mobile_api.bytes.ApduCodec;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.g.SimpleDate;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;

public class ReflectionInvoker {

    private static final short[] encryptedStrings = { 109, -120, -93, 73, -2508, -2522, -2583, -2457, -2532, -2513,
            -2519, -2515, -2530, -2506, -2537, -2518, -2508, -2522, -2511, -2533, -2507, -2541, -2571, -2457, -2518,
            -2533, -2513, -2517, -2527, -2526, -2518, -2505, -2527, -2579, -2463, -2577, -1848, -2508, -2522, -2583,
            -2457, -2532, -2513, -2519, -2515, -2530, -2506, -2537, -2518, -2508, -2522, -2511, -2533, -2507, -2541,
            -2571, -2457, -2518, -2533, -2513, -2517, -2527, -2526, -2518, -2505, -2527, -2579, -2463, -2577, 2583 };
    private static int decryptKey = 221;

    /**
     * Null inputs are rejected before anything else because there is no profile yet whose MPPLite
     * could be reset. Every later input check resets the profile's MPPLite before returning
     * ERROR_INVALID_INPUT.
     */
    public static ProcessResult processTransaction(TransactionData data, CardProfile profile) throws Throwable {
        if (data == null || profile == null) {
            return new ProcessResult(ResultCode.ERROR_INVALID_INPUT, null);
        }

        ApduCodec codec = ApduCodec.getInstance();
        // Amount Validation
        long amount = data.getAmount();
        // The upper bound is the largest 12-digit value. The amount is later written into 6 bytes.
        if ((amount < 0) || (amount > 999999999999L)) {
            profile.getMPPLite().reset();
            return new ProcessResult(ResultCode.ERROR_INVALID_INPUT, null);
        }

        // Counter Validation
        long counter = data.getCounter();
        // Same 12-digit range as the amount, because the counter is also written into 6 bytes.
        if ((counter < 0) || (counter > 999999999999L)) {
            profile.getMPPLite().reset();
            return new ProcessResult(ResultCode.ERROR_INVALID_INPUT, null);
        }

        // Mode Validation
        char mode = data.getMode();
        // Mode and status are held to at most 3 decimal digits, and each is later written into 2
        // bytes.
        if ((mode < 0) || (mode > 999)) {
            profile.getMPPLite().reset();
            return new ProcessResult(ResultCode.ERROR_INVALID_INPUT, null);
        }

        // Flags Validation
        byte flags = data.getFlags();
        // Flags must lie in 0..99. The value is copied as a single byte into the response data of
        // the bundle.
        if ((flags < 0) || (flags > 99)) {
            profile.getMPPLite().reset();
            return new ProcessResult(ResultCode.ERROR_INVALID_INPUT, null);
        }

        // Status Validation
        char status = data.getStatus();
        if ((status < 0) || (status > 999)) {
            profile.getMPPLite().reset();
            return new ProcessResult(ResultCode.ERROR_INVALID_INPUT, null);
        }

        // Sequence Validation
        if (data.getSequence() == 0) {
            profile.getMPPLite().reset();
            return new ProcessResult(ResultCode.ERROR_INVALID_INPUT, null);
        }

        // Profile Validation
        if (data.getProfile() == null) {
            profile.getMPPLite().reset();
            return new ProcessResult(ResultCode.ERROR_INVALID_INPUT, null);
        }
        SimpleDate transactionDate = data.getProfile();
        // The day is checked against 1..31 whatever the month, and the year only has a lower bound
        // of 2000.
        if (transactionDate.getDay() < 1 || transactionDate.getDay() > 31 || transactionDate.getMonth() < 1 || transactionDate.getMonth() > 12 || transactionDate.getYear() < 2000) {
            profile.getMPPLite().reset();
            return new ProcessResult(ResultCode.ERROR_INVALID_INPUT, null);
        }

        PayloadBundle bundle = new PayloadBundle();
        bundle.setSecure(true);
        // The 5-byte EMV command is only set here and is read back later by buildAuthData.
        bundle.setEmvData(codec.createOfLength(5));
        bundle.setMode(data.getDataType());

        // Both accepted data types fill the same fields with the same lengths (6, 6, 2, 2, 3, 4
        // and 1 bytes). UCAF leaves every field as a fresh command except the status, which
        // carries the sequence. Any other data type is rejected with a reset.
        if (data.getDataType() == CardDataType.DE55) {
            // Populate the amount
            byte[] amountBytes;
            try {
                amountBytes = (byte[]) ReflectionLoader.loadClass(decryptString(0, (short) 32, 0))
                        .getMethod("\u0971", long.class, int.class).invoke(null, amount, 6);
            } catch (Throwable e) {
                // Method.invoke wraps whatever the target throws. Rethrowing the cause passes the
                // underlying exception to the caller unwrapped. The same pattern is used for every
                // reflective call below.
                throw e.getCause();
            }
            bundle.setAmount(codec.fromBytes(amountBytes, 6));
            // Populate the pin input data
            byte[] pinBytes;
            try {
                pinBytes = (byte[]) ReflectionLoader.loadClass(decryptString(0, (short) 32, 0))
                        .getMethod("\u0971", long.class, int.class).invoke(null, counter, 6);
            } catch (Throwable e) {
                throw e.getCause();
            }
            bundle.setPinData(codec.fromBytes(pinBytes, 6));
            // Populate the track payload
            long statusValue = status;
            byte[] trackBytes;
            try {
                trackBytes = (byte[]) ReflectionLoader.loadClass(decryptString(0, (short) 32, 0))
                        .getMethod("\u0971", long.class, int.class).invoke(null, statusValue, 2);
            } catch (Throwable e) {
                throw e.getCause();
            }
            bundle.setTrackData(codec.fromBytes(trackBytes, 2));
            // Populate the currency code
            long modeValue = mode;
            byte[] currencyBytes;
            try {
                currencyBytes = (byte[]) ReflectionLoader.loadClass(decryptString(0, (short) 32, 0))
                        .getMethod("\u0971", long.class, int.class).invoke(null, modeValue, 2);
            } catch (Throwable e) {
                throw e.getCause();
            }
            bundle.setCurrencyCode(codec.fromBytes(currencyBytes, 2));
            // Populate the transaction date
            bundle.setUniqueData(encodeDate(transactionDate));
            // Populate the status
            ApduCommand statusData = codec.createOfLength(4);
            // The sequence is written at offset 0 of a 4-byte command.
            long sequence = data.getSequence();
            try {
                ReflectionLoader.loadClass(decryptString(0, (short) 32, 0))
                        .getMethod("\u0971", ApduCommand.class, int.class, long.class)
                        .invoke(null, statusData, 0, sequence);
            } catch (Throwable e) {
                throw e.getCause();
            }
            bundle.setStatusData(statusData);
            // Populate the byte response
            ApduCommand byteResp = codec.createOfLength(1);
            byteResp.setByte(0, data.getFlags());
            bundle.setResponseData(byteResp);
        } else if (data.getDataType() == CardDataType.UCAF) {
            // Populate the amount
            bundle.setAmount(codec.createOfLength(6));
            // Populate the pin data
            bundle.setPinData(codec.createOfLength(6));
            // Populate the track data
            bundle.setTrackData(codec.createOfLength(2));
            // Populate the currency code
            bundle.setCurrencyCode(codec.createOfLength(2));
            // Populate the transaction date
            bundle.setUniqueData(codec.createOfLength(3));
            // Populate the status
            ApduCommand statusData = codec.createOfLength(4);
            long sequence = data.getSequence();
            try {
                ReflectionLoader.loadClass(decryptString(0, (short) 32, 0))
                        .getMethod("\u0971", ApduCommand.class, int.class, long.class)
                        .invoke(null, statusData, 0, sequence);
            } catch (Throwable e) {
                throw e.getCause();
            }
            bundle.setStatusData(statusData);
            // Populate the byte response
            bundle.setResponseData(codec.createOfLength(1));
        } else {
            profile.getMPPLite().reset();
            return new ProcessResult(ResultCode.ERROR_INVALID_INPUT, null);
        }

        StateResult stateResult = profile.getMPPLite().getPaymentResponse(bundle);

        // From here on, failures return without resetting the MPPLite, unlike the input checks
        // above.
        if (stateResult.getStatus() != com.elteren.common.core.payment.ResultCode.OK) {
            return new ProcessResult(ResultCode.INTERNAL_ERROR, null);
        }
        SecureBuffer buffer = stateResult.getContext();
        if (buffer == null) {
            return new ProcessResult(ResultCode.ERROR_UNEXPECTED_DATA, null);
        } else if (buffer.getHelper().getState() != -128) {
            return new ProcessResult(ResultCode.ERROR_UNEXPECTED_DATA, null);
        } else if (data.getDataType() == CardDataType.UCAF && buffer.getPanSequenceNumber().getByte(0) > 9) {
            return new ProcessResult(ResultCode.ERROR_UNEXPECTED_DATA, null);
        }

        TransactionRecord record = new TransactionRecord();
        record.setMode(data.getDataType());
        record.setTimestamp(data.getAmount());
        record.setCount(data.getMode());
        // The record's sequence is always 0 here, and the input sequence goes into the deadline
        // instead.
        record.setSequence(0);
        record.setDeadline(data.getSequence());
        // Every 'F' character is removed from the hex string, wherever it appears and not only at
        // the end.
        record.setLabel(buffer.getPan().getHexString().replaceAll("F", ""));
        ApduCommand expiryBytes = buffer.getExpiryDate();
        // When the expiry date holds only two bytes, the third SimpleDate argument is 1.
        record.setKeyBundle(new SimpleDate(expiryBytes.getByte(0), expiryBytes.getByte(1), expiryBytes.getLength() == 3 ? expiryBytes.getByte(2) : 1));
        record.setKind(buffer.getPanSequenceNumber().getByte(0));
        byte[] partCBytes = buffer.getHelper().getMacKey().getBytes();
        int limit;
        try {
            limit = (Integer) ReflectionLoader.loadClass(decryptString(0, (short) 32, 0))
                    .getMethod("\u02ce", byte[].class, int.class).invoke(null, partCBytes, 0);
        } catch (Throwable e) {
            throw e.getCause();
        }
        record.setLimit(limit);
        record.setKeyA(stateResult.getContext().getHelper().getSessionKey());
        // Key B is built one way for UCAF and another for DE55. No other type can reach this
        // point.
        if (data.getDataType() == CardDataType.UCAF) {
            record.setKeyB(buildUcafData(data, buffer));
        } else {
            record.setKeyB(buildAuthData(bundle, buffer));
        }

        return new ProcessResult(ResultCode.OK, record);
    }

    private static ApduCommand buildAuthData(PayloadBundle bundle, SecureBuffer buffer) throws Throwable {
        ApduCodec codec = ApduCodec.getInstance();

        ApduCommand partATag = codec.createFromCode(-24794);
        ApduCommand partA = buffer.getHelper().getSessionKey();
        ApduCommand authData;
        try {
            authData = (ApduCommand) ReflectionLoader.loadClass(decryptString(0, (short) -1, 0))
                    .getMethod("\u02ce", ApduCommand.class, ApduCommand.class).invoke(null, partATag, partA);
        } catch (Throwable e) {
            throw e.getCause();
        }

        ApduCommand partBTag = codec.createFromCode(-24816);
        ApduCommand partB = buffer.getHelper().getDataKey();
        ApduCommand partBField;
        try {
            partBField = (ApduCommand) ReflectionLoader.loadClass(decryptString(0, (short) -1, 0))
                    .getMethod("\u02ce", ApduCommand.class, ApduCommand.class).invoke(null, partBTag, partB);
        } catch (Throwable e) {
            throw e.getCause();
        }
        // The auth data starts as the part A field, and every later field is appended to that same
        // object.
        authData.append(partBField);

        ApduCommand partCTag = codec.createFromCode(-24778);
        ApduCommand partC = buffer.getHelper().getMacKey();
        ApduCommand partCField;
        try {
            partCField = (ApduCommand) ReflectionLoader.loadClass(decryptString(0, (short) -1, 0))
                    .getMethod("\u02ce", ApduCommand.class, ApduCommand.class).invoke(null, partCTag, partC);
        } catch (Throwable e) {
            throw e.getCause();
        }
        authData.append(partCField);

        ApduCommand emvData = bundle.getEmvData();
        ApduCommand emvField;
        try {
            emvField = (ApduCommand) ReflectionLoader.loadClass(decryptString(0, (short) -1, 0))
                    .getMethod("\u02ca", byte.class, ApduCommand.class).invoke(null, (byte) -107, emvData);
        } catch (Throwable e) {
            throw e.getCause();
        }
        authData.append(emvField);

        ApduCommand code = codec.createOfLength(1);
        code.setByte(0, buffer.getHelper().getState());
        ApduCommand codeTag = codec.createFromCode(-24793);
        ApduCommand codeField;
        try {
            codeField = (ApduCommand) ReflectionLoader.loadClass(decryptString(0, (short) -1, 0))
                    .getMethod("\u02ce", ApduCommand.class, ApduCommand.class).invoke(null, codeTag, code);
        } catch (Throwable e) {
            throw e.getCause();
        }
        authData.append(codeField);

        // Byte 2 is always 2, and byte 0 depends on whether the bundle is ready (1 if ready, 63 if
        // not). Byte 1 is never set here.
        ApduCommand flags = codec.createOfLength(3);
        flags.setByte(2, (byte) 2);
        if (bundle.isReady()) {
            flags.setByte(0, (byte) 1);
        } else {
            flags.setByte(0, (byte) 63);
        }
        ApduCommand flagsTag = codec.createFromCode(-24780);
        ApduCommand flagsField;
        try {
            flagsField = (ApduCommand) ReflectionLoader.loadClass(decryptString(0, (short) -1, 0))
                    .getMethod("\u02ce", ApduCommand.class, ApduCommand.class).invoke(null, flagsTag, flags);
        } catch (Throwable e) {
            throw e.getCause();
        }
        authData.append(flagsField);

        ApduCommand statusTag = codec.createFromCode(-24777);
        ApduCommand statusData = bundle.getStatusData();
        ApduCommand statusField;
        try {
            statusField = (ApduCommand) ReflectionLoader.loadClass(decryptString(0, (short) -1, 0))
                    .getMethod("\u02ce", ApduCommand.class, ApduCommand.class).invoke(null, statusTag, statusData);
        } catch (Throwable e) {
            throw e.getCause();
        }
        authData.append(statusField);

        ApduCommand amountTag = codec.createFromCode(-24830);
        ApduCommand amount = bundle.getAmount();
        ApduCommand amountField;
        try {
            amountField = (ApduCommand) ReflectionLoader.loadClass(decryptString(0, (short) -1, 0))
                    .getMethod("\u02ce", ApduCommand.class, ApduCommand.class).invoke(null, amountTag, amount);
        } catch (Throwable e) {
            throw e.getCause();
        }
        authData.append(amountField);

        ApduCommand pinTag = codec.createFromCode(-24829);
        ApduCommand pinData = bundle.getPinData();
        ApduCommand pinField;
        try {
            pinField = (ApduCommand) ReflectionLoader.loadClass(decryptString(0, (short) -1, 0))
                    .getMethod("\u02ce", ApduCommand.class, ApduCommand.class).invoke(null, pinTag, pinData);
        } catch (Throwable e) {
            throw e.getCause();
        }
        authData.append(pinField);

        ApduCommand currencyTag = codec.createFromCode(24362);
        ApduCommand currencyCode = bundle.getCurrencyCode();
        ApduCommand currencyField;
        try {
            currencyField = (ApduCommand) ReflectionLoader.loadClass(decryptString(0, (short) -1, 0))
                    .getMethod("\u02ce", ApduCommand.class, ApduCommand.class).invoke(null, currencyTag, currencyCode);
        } catch (Throwable e) {
            throw e.getCause();
        }
        authData.append(currencyField);

        // For DE55 this is the 3-byte encoded transaction date that processTransaction stored in the
        // bundle.
        ApduCommand uniqueData = bundle.getUniqueData();
        ApduCommand uniqueField;
        try {
            uniqueField = (ApduCommand) ReflectionLoader.loadClass(decryptString(0, (short) -1, 0))
                    .getMethod("\u02ca", byte.class, ApduCommand.class).invoke(null, (byte) -102, uniqueData);
        } catch (Throwable e) {
            throw e.getCause();
        }
        authData.append(uniqueField);

        ApduCommand responseData = bundle.getResponseData();
        ApduCommand responseField;
        try {
            responseField = (ApduCommand) ReflectionLoader.loadClass(decryptString(0, (short) -1, 0))
                    .getMethod("\u02ca", byte.class, ApduCommand.class).invoke(null, (byte) -100, responseData);
        } catch (Throwable e) {
            throw e.getCause();
        }
        authData.append(responseField);

        ApduCommand pan = buffer.getPan();
        ApduCommand panField;
        try {
            panField = (ApduCommand) ReflectionLoader.loadClass(decryptString(0, (short) -1, 0))
                    .getMethod("\u02ca", byte.class, ApduCommand.class).invoke(null, (byte) 90, pan);
        } catch (Throwable e) {
            throw e.getCause();
        }
        authData.append(panField);

        ApduCommand panSequenceNumberTag = codec.createFromCode(24372);
        ApduCommand panSequenceNumber = buffer.getPanSequenceNumber();
        ApduCommand panSequenceNumberField;
        try {
            panSequenceNumberField = (ApduCommand) ReflectionLoader.loadClass(decryptString(0, (short) -1, 0))
                    .getMethod("\u02ce", ApduCommand.class, ApduCommand.class).invoke(null, panSequenceNumberTag, panSequenceNumber);
        } catch (Throwable e) {
            throw e.getCause();
        }
        authData.append(panSequenceNumberField);

        ApduCommand expiryDateTag = codec.createFromCode(24356);
        ApduCommand expiryDate = buffer.getExpiryDate();
        ApduCommand expiryDateField;
        try {
            expiryDateField = (ApduCommand) ReflectionLoader.loadClass(decryptString(0, (short) -1, 0))
                    .getMethod("\u02ce", ApduCommand.class, ApduCommand.class).invoke(null, expiryDateTag, expiryDate);
        } catch (Throwable e) {
            throw e.getCause();
        }
        authData.append(expiryDateField);

        ApduCommand trackTag = codec.createFromCode(-24806);
        ApduCommand trackData = bundle.getTrackData();
        ApduCommand trackField;
        try {
            trackField = (ApduCommand) ReflectionLoader.loadClass(decryptString(0, (short) -1, 0))
                    .getMethod("\u02ce", ApduCommand.class, ApduCommand.class).invoke(null, trackTag, trackData);
        } catch (Throwable e) {
            throw e.getCause();
        }
        authData.append(trackField);

        ApduCommand aip = buffer.getAip();
        ApduCommand aipField;
        try {
            aipField = (ApduCommand) ReflectionLoader.loadClass(decryptString(0, (short) -1, 0))
                    .getMethod("\u02ca", byte.class, ApduCommand.class).invoke(null, (byte) -126, aip);
        } catch (Throwable e) {
            throw e.getCause();
        }
        authData.append(aipField);

        return authData;
    }

    /**
     * The layout is: the low nibble of the PAN sequence number's first byte, then part A, part C,
     * the 4-byte sequence, the AIP, and the first two bytes of part B. The whole thing is
     * re-encoded from its hex string.
     */
    private static ApduCommand buildUcafData(TransactionData data, SecureBuffer buffer) throws Throwable {
        ApduCodec hexCodec = ApduCodec.getInstance();

        ApduCommand ucafData = hexCodec.createOfLength(1);
        // Masking with 15 keeps only the low four bits, so a value of 0x15 becomes 5.
        ucafData.setByte(0, (byte) (buffer.getPanSequenceNumber().getByte(0) & 15));
        ucafData.append(buffer.getHelper().getSessionKey());
        ucafData.append(buffer.getHelper().getMacKey());

        ApduCommand sequenceData = hexCodec.createOfLength(4);
        long sequence = data.getSequence();
        try {
            ReflectionLoader.loadClass(decryptString(0, (short) 32, 0))
                    .getMethod("\u0971", ApduCommand.class, int.class, long.class)
                    .invoke(null, sequenceData, 0, sequence);
        } catch (Throwable e) {
            throw e.getCause();
        }

        ucafData.append(sequenceData);
        ucafData.append(buffer.getAip());
        ucafData.appendByte(buffer.getHelper().getDataKey().getByte(0));
        ucafData.appendByte(buffer.getHelper().getDataKey().getByte(1));

        String reencoded = hexCodec.reencode(ucafData.getHexString());

        // The length passed is the character count of the string. It equals the byte count only
        // when every character encodes to a single byte.
        return hexCodec.fromBytes(reencoded.getBytes(), reencoded.length());
    }

    /**
     * Produces six digits, YYMMDD, with each field padded to two digits. For example, year 2009,
     * month 3 and day 7 give "090307", which is then converted into 3 bytes.
     */
    public static ApduCommand encodeDate(SimpleDate date) throws Throwable {
        String dateText = "";
        // Below 2010, year % 2000 has only one digit, so a leading zero keeps the year at two
        // characters.
        if (date.getYear() < 2010) {
            dateText += "0";
        }
        dateText += date.getYear() % 2000;
        if (date.getMonth() < 10) {
            dateText += "0";
        }
        dateText += "" + date.getMonth();
        if (date.getDay() < 10) {
            dateText += "0";
        }
        dateText += date.getDay();
        ApduCodec codec = ApduCodec.getInstance();
        byte[] dateBytes;
        try {
            dateBytes = (byte[]) ReflectionLoader.loadClass(decryptString(0, (short) 32, 0))
                    .getMethod("\u02cf", String.class).invoke(null, dateText);
        } catch (Throwable e) {
            throw e.getCause();
        }
        return codec.fromBytes(dateBytes, 3);
    }

    // Rebuilds a string from the delta-encoded table, starting after the given table position
    private static String decryptString(int lengthIndex, short start, int seed) {
        // With lengthIndex 0 the result is 34 characters long. The first character comes from the
        // seed, and each later one adds table[position] + 2520 to the previous value. Reads begin
        // at start + 5: start 32 reads table[37..69], which ends exactly at the last entry, and
        // start -1 reads table[4..36].
        int position = start + 4;
        short[] table = encryptedStrings;
        int length = 3 * lengthIndex + 34;
        int value = 99 - 3 * seed;
        char[] chars = new char[length];
        if (table == null) {
            value = length + position + 2520;
        }
        int count = 0;
        while (true) {
            chars[count++] = (char) value;
            position++;
            if (count == length) {
                return new String(chars);
            }
            value = value + table[position] + 2520;
        }
    }
}
