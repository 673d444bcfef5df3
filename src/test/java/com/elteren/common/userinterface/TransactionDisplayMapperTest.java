package com.elteren.common.userinterface;

import static org.junit.Assert.assertEquals;

import com.elteren.common.core.mcbpcards.McbpResult;
import com.elteren.mobile_api.bytes.DefaultByteArrayImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransactionDisplayMapperTest {

    private String shown(String bcdAmount) {
        McbpResult result = new McbpResult();
        if (bcdAmount != null) {
            result.setAmount(new DefaultByteArrayImpl(bcdAmount));
        }
        DisplayTransactionInfo info = TransactionDisplayMapper.map(result);
        assertEquals(TransactionStatus.COMPLETED, info.getStatus());
        return info.getDisplayableAmount();
    }

    @Test
    public void bcdAmountIsShownWithTwoMinorDigits() {
        assertEquals("12.34", shown("000000001234"));
        assertEquals("", shown(null));
    }
}
