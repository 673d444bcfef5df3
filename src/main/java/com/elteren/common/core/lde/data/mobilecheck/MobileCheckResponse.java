package com.elteren.common.core.lde.data.mobilecheck;

/**
 * Answer to a mobile check; serialized to JSON by CmsGateway.extractMobileCheckResult.
 */
public class MobileCheckResponse {
}
