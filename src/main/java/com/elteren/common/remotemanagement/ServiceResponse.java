package com.elteren.common.remotemanagement;

/**
 * A response to the CMS, written to JSON by CmsGateway.parseServiceResponse.
 */
public class ServiceResponse {
}
