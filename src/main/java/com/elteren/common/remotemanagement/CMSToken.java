package com.elteren.common.remotemanagement;

/**
 * A token message from the CMS, read from JSON by CmsGateway.
 */
public class CMSToken {
}
