/*
 * Pairs a card's DC_CP_MPP profile with its SUK list, which is stored by reference, so changes
 * made here reach the caller's list.
 */
package com.elteren.common.core.lde.container;

import com.elteren.common.core.lde.data.DcSuk;
import com.elteren.common.core.mcbpcards.profile.DC_CP_MPP;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.sdk.hce.ByteUtils;

import java.util.Arrays;
import java.util.List;

public class MobilePaymentContainer {

    /**
     * Transient, so Java serialization skips it and a deserialized container starts with null
     * here.
     */
    private transient List<DcSuk> suks;
    private final DC_CP_MPP profile;

    public MobilePaymentContainer(DC_CP_MPP mpp, List<DcSuk> dcSukList) {
        {
            ByteUtils.logDebug("MobilePaymentContainer", "MobilePaymentContainer");
            profile = mpp;
            setSuks(dcSukList);
            ByteUtils.logDebug("MobilePaymentContainer", "MobilePaymentContainer complete");
        }
    }

    public DC_CP_MPP getProfile() {
        return profile;
    }

    /**
     * Matches by the byte contents of the SUK id, removes only the first match and returns at
     * once, so the loop never goes on iterating a list it has just changed.
     */
    public void removeSuk(ApduCommand sukId) {
        for (DcSuk suk : getSuks()) {
            if (Arrays.equals(suk.getDC_SUK_ID().getBytes(), sukId.getBytes())) {
                getSuks().remove(suk);
                return;
            }
        }
    }

    private List<DcSuk> getSuks() {
        return suks;
    }

    public void setSuks(List<DcSuk> suks) {
        this.suks = suks;
    }

    /**
     * Throws NullPointerException if no list was set, whereas clear checks for null.
     */
    public int size() {
        return suks.size();
    }

    public void clear() {
        if (suks != null) {
            suks.clear();
        }
    }
}
