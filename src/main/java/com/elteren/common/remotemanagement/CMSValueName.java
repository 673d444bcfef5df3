package com.elteren.common.remotemanagement;

/**
 * One entry of the issuer configuration values in CMSActivationData.
 */
public class CMSValueName {
}
