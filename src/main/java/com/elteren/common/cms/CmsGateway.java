/*
 * Abstract contract for turning remote-management JSON and APDU commands into card tokens,
 * activation data, session keys, card profiles, management info and service requests, and for
 * building request strings. One implementation is kept as the single instance held by
 * StoreProvider: setInstance stores it there and getInstance2 reads it back as a CmsGateway.
 */
package com.elteren.common.cms;

import com.elteren.common.core.lde.data.DcSuk;
import com.elteren.common.core.lde.data.mobilecheck.MobileCheckResponse;
import com.elteren.common.core.mcbpcards.profile.DC_CP;
import com.elteren.common.remotemanagement.CMSActivationData;
import com.elteren.common.remotemanagement.CMSToken;
import com.elteren.common.remotemanagement.RemMgtInfo;
import com.elteren.common.remotemanagement.ServiceRequest;
import com.elteren.common.remotemanagement.ServiceResponse;
import com.elteren.common.remotemanagement.ProofContainer;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.c.StoreProvider;

public abstract class CmsGateway extends StoreProvider {
    /**
     * Casts the shared StoreProvider instance. It fails with ClassCastException if another
     * StoreProvider subclass was stored, and returns null if none was.
     */
    public static CmsGateway getInstance2() {
        return (CmsGateway)getInstance();
    }
    
    public static void setInstance(CmsGateway cms) {
        StoreProvider.setInstance(cms);
    }
    
    public abstract CMSToken parseCmsToken(String json);
    public abstract CMSToken fetchTokenForCard(ApduCommand apdu);
    public abstract CMSActivationData parseActivationData(String json);
    public abstract String[] splitJsonArray(String array);
    public abstract DcSuk parseSuk(String jsonSuk);
    public abstract String buildRequestString(ProofContainer proofContainer);
    public abstract String extractMobileCheckResult(MobileCheckResponse resp);
    public abstract RemMgtInfo fetchRemMgtInfo(ApduCommand apdu);
    public abstract DC_CP loadCardProfile(ApduCommand apdu);
    public abstract ServiceRequest buildServiceRequest(ApduCommand apdu);
    public abstract String parseServiceResponse(ServiceResponse serviceResponse);
}
