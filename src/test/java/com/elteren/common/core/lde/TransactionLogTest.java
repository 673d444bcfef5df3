package com.elteren.common.core.lde;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
