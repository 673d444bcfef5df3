package com.elteren.common.core.mcbpcards.profile;

import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * One record of the card profile, read with READ RECORD by record number and SFI.
 */
public class Records {

    private byte recordNumber;
    private byte SFI;
    private ApduCommand recordValue;

    public byte getRecordNumber() {
        return recordNumber;
    }

    public void setRecordNumber(byte recordNumber) {
        this.recordNumber = recordNumber;
    }

    public byte getSFI() {
        return SFI;
    }

    public void setSFI(byte SFI) {
        this.SFI = SFI;
    }

    public ApduCommand getRecordValue() {
        return recordValue;
    }

    public void setRecordValue(ApduCommand recordValue) {
        this.recordValue = recordValue;
    }
}
