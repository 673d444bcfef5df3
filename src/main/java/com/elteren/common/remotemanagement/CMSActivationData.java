package com.elteren.common.remotemanagement;

/**
 * Activation data returned by the CMS on registration, read from JSON by
 * CmsGateway.parseActivationData (values under issuerConfig.values are bound as CMSValueName).
 */
public class CMSActivationData {
}
