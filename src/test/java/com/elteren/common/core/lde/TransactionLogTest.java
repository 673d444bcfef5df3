package com.elteren.common.core.lde;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.elteren.common.core.lde.data.DC_ID;
import com.elteren.common.core.mcbpcards.McbpResult;
import com.elteren.mobile_api.bytes.DefaultByteArrayImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransactionLogTest {

    static final String DC_ID_HEX = "5413330089010012FFFF";

    static McbpResult payment() {
        McbpResult result = new McbpResult();
        result.setApplicationTransactionCounter(new DefaultByteArrayImpl("0042"));
        result.setAmount(new DefaultByteArrayImpl("000000001500"));
        result.setCurrencyCode(new DefaultByteArrayImpl("0978"));
        result.setTransactionDate(new DefaultByteArrayImpl("261216"));
        result.setUnpredictableNumber(new DefaultByteArrayImpl("1A2B3C4D"));
        result.setAc(new DefaultByteArrayImpl("0102030405060708"));
        return result;
    }

    // MCBPCardImpl logs each payment this way; CardStore keeps the bytes and reads them back.
    @Test
    public void paymentLogRoundTripsThroughItsStoredBytes() {
        TransactionLog log = TransactionLog.fromTransactionContext(DC_ID_HEX, payment(), true, false);
        byte[] stored = log.getAsByteArray().getBytes();

        TransactionLog read = new TransactionLog(new DefaultByteArrayImpl(stored));
        assertEquals(DC_ID_HEX, read.getDcID());
        assertTrue(read.isValid());
        assertArrayEquals(stored, read.getAsByteArray().getBytes());
    }

    @Test
    public void logNeedsAValidCardIdAndAnAtc() {
        McbpResult noAtc = payment();
        noAtc.setApplicationTransactionCounter(null);
        assertFalse(TransactionLog.fromTransactionContext(DC_ID_HEX, noAtc, false, false).isValid());
        assertFalse(TransactionLog.fromTransactionContext("5413-3300", payment(), false, false).isValid());

        McbpResult longAc = payment();
        longAc.setAc(new DefaultByteArrayImpl(new byte[256]));
        assertThrows(IllegalArgumentException.class,
                () -> TransactionLog.fromTransactionContext(DC_ID_HEX, longAc, false, false).getAsByteArray());
    }

    // The facades check every card id with DC_ID before they reach the store.
    @Test
    public void cardIdMustBeEvenLengthHex() {
        assertTrue(DC_ID.isValid(DC_ID_HEX));
        assertTrue(DC_ID.isValid("ab01"));
        assertFalse(DC_ID.isValid((String) null));
        assertFalse(DC_ID.isValid(""));
        assertFalse(DC_ID.isValid("ABC"));
        assertFalse(DC_ID.isValid("12G4"));
        assertFalse(DC_ID.isValid(new DefaultByteArrayImpl(new byte[0])));
    }
}
