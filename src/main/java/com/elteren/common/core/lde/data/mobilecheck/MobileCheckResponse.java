package com.elteren.common.core.lde.data.mobilecheck;

/**
 * Answer to a mobile check; serialized to JSON by CmsGateway.extractMobileCheckResult, which
 * includes the "MPA_Data" path.
 */
public class MobileCheckResponse {

    private MPA_Data MPA_Data;

    public MPA_Data getMPA_Data() {
        return MPA_Data;
    }
}
