package com.elteren.common.core.lde.data;

import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * One single use key as handed to a payment: its id, the two session keys (UMD and MD), the SUK
 * info byte, the ATC it is bound to and the IDN.
 */
public class SessionKey {

    private final String id;
    private final ApduCommand skUmd;
    private final ApduCommand skMd;
    private final byte info;
    private final ApduCommand atc;
    private final ApduCommand idn;

    public SessionKey(String id, ApduCommand skUmd, ApduCommand skMd, byte info, ApduCommand atc, ApduCommand idn) {
        this.id = id;
        this.skUmd = skUmd;
        this.skMd = skMd;
        this.info = info;
        this.atc = atc;
        this.idn = idn;
    }

    public String getId() {
        return id;
    }

    public ApduCommand getSkUmd() {
        return skUmd;
    }

    public ApduCommand getSkMd() {
        return skMd;
    }

    public ApduCommand getAtc() {
        return atc;
    }

    public ApduCommand getIdn() {
        return idn;
    }
}
