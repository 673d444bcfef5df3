package com.elteren.common.core.lde;

import com.elteren.common.core.lde.data.DC_ID;
import com.elteren.common.core.mcbpcards.McbpResult;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.bytes.DefaultByteArrayImpl;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * One entry of a card's transaction log. The store keeps it as the bytes of getAsByteArray():
 * the dcId, a flag byte, then ATC, amount, currency code, date, type, unpredictable number and
 * cryptogram, each as one length byte followed by its bytes (length 0 for a value not set).
 * The constructor taking those bytes reads them back.
 */
public class TransactionLog {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int FLAG_REMOTE_PAYMENT = 0x01;
    private static final int FLAG_ONLINE = 0x02;

    private String dcId;
    private boolean remotePayment;
    private boolean online;
    private ApduCommand atc;
    private ApduCommand amount;
    private ApduCommand currencyCode;
    private ApduCommand date;
    private ApduCommand type;
    private ApduCommand un;
    private ApduCommand ac;

    private TransactionLog() {
    }

    /**
     * Reads back a log entry stored as the bytes of getAsByteArray().
     */
    public TransactionLog(ApduCommand encoded) {
        byte[] data = encoded.getBytes();
        int[] offset = {0};
        byte[] id = readField(data, offset);
        this.dcId = id == null ? null : new String(id, UTF_8);
        int flags = data[offset[0]++] & 0xFF;
        this.remotePayment = (flags & FLAG_REMOTE_PAYMENT) != 0;
        this.online = (flags & FLAG_ONLINE) != 0;
        this.atc = toCommand(readField(data, offset));
        this.amount = toCommand(readField(data, offset));
        this.currencyCode = toCommand(readField(data, offset));
        this.date = toCommand(readField(data, offset));
        this.type = toCommand(readField(data, offset));
        this.un = toCommand(readField(data, offset));
        this.ac = toCommand(readField(data, offset));
    }

    /**
     * Builds the log entry of a transaction of card dcId from its result.
     */
    public static TransactionLog fromTransactionContext(String dcId, McbpResult result, boolean remotePayment, boolean online) {
        TransactionLog log = new TransactionLog();
        log.dcId = dcId;
        log.remotePayment = remotePayment;
        log.online = online;
        log.atc = result.getAtc();
        log.amount = result.getAmount();
        log.currencyCode = result.getCurrencyCode();
        log.date = result.getDate();
        log.type = result.getType();
        log.un = result.getUn();
        log.ac = result.getAc();
        return log;
    }

    public String getDcID() {
        return dcId;
    }

    /**
     * A log entry needs a valid dcId and the ATC of its transaction.
     */
    public boolean isValid() {
        return DC_ID.isValid(dcId) && atc != null && atc.getLength() > 0;
    }

    public ApduCommand getAsByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeField(out, dcId == null ? null : dcId.getBytes(UTF_8));
        out.write((remotePayment ? FLAG_REMOTE_PAYMENT : 0) | (online ? FLAG_ONLINE : 0));
        writeField(out, atc == null ? null : atc.getBytes());
        writeField(out, amount == null ? null : amount.getBytes());
        writeField(out, currencyCode == null ? null : currencyCode.getBytes());
        writeField(out, date == null ? null : date.getBytes());
        writeField(out, type == null ? null : type.getBytes());
        writeField(out, un == null ? null : un.getBytes());
        writeField(out, ac == null ? null : ac.getBytes());
        return new DefaultByteArrayImpl(out.toByteArray());
    }

    private static void writeField(ByteArrayOutputStream out, byte[] value) {
        if (value == null) {
            out.write(0);
            return;
        }
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static byte[] readField(byte[] data, int[] offset) {
        int length = data[offset[0]++] & 0xFF;
        if (length == 0) {
            return null;
        }
        byte[] value = new byte[length];
        System.arraycopy(data, offset[0], value, 0, length);
        offset[0] += length;
        return value;
    }

    private static ApduCommand toCommand(byte[] value) {
        return value == null ? null : new DefaultByteArrayImpl(value);
    }
}
