package com.elteren.common.userinterface;

import static org.junit.Assert.assertEquals;

import com.elteren.common.core.mcbpcards.McbpResult;
import com.elteren.mobile_api.bytes.DefaultByteArrayImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransactionDisplayMapperTest {

    @Test
    public void completedPaymentShowsBcdAmountWithTwoMinorDigits() {
        assertEquals("12.34", shown("000000001234"));
        assertEquals("0.05", shown("000000000005"));
        DisplayTransactionInfo noAmount = TransactionDisplayMapper.map(new McbpResult());
        assertEquals("", noAmount.getDisplayableAmount());
        assertEquals(TransactionStatus.COMPLETED, noAmount.getStatus());
    }

    private static String shown(String bcdAmount) {
        McbpResult result = new McbpResult();
        result.setAmount(new DefaultByteArrayImpl(bcdAmount));
        return TransactionDisplayMapper.map(result).getDisplayableAmount();
    }
}
