package com.elteren.common.userinterface;

import com.elteren.common.core.mcbpcards.McbpResult;
import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * Turns the result of a completed payment into what the user is shown.
 */
public class TransactionDisplayMapper {

    private TransactionDisplayMapper() {
    }

    /**
     * Both callers (VcpcsApduProcessor after a GPO answered 9000, MCBPCardImpl on the kernel's
     * onSuccess) map a completed transaction, so the status is COMPLETED. The amount is the BCD
     * amount authorised (n12, two minor digits): "000000001234" is shown as "12.34". A result
     * without an amount shows "".
     */
    public static DisplayTransactionInfo map(McbpResult result) {
        ApduCommand amount = (result == null) ? null : result.getAmount();
        final String displayableAmount = (amount == null) ? "" : toDisplayableAmount(amount.getHexString());
        return new DisplayTransactionInfo() {
            @Override
            public TransactionStatus getStatus() {
                return TransactionStatus.COMPLETED;
            }

            @Override
            public String getDisplayableAmount() {
                return displayableAmount;
            }
        };
    }

    private static String toDisplayableAmount(String bcd) {
        if (bcd.length() == 0) {
            return "";
        }
        while (bcd.length() < 3) {
            bcd = "0" + bcd;
        }
        String units = bcd.substring(0, bcd.length() - 2).replaceFirst("^0+(?=.)", "");
        return units + "." + bcd.substring(bcd.length() - 2);
    }
}
