/*
 * Contract implemented by AndroidRNSService: background registration, storing and reading the
 * registration id, and an app token.
 */
package com.elteren.common.remotemanagement;

public interface RNSServiceApi {
	void registerApplication();

	String getRegistrationId();


	void setGcmId(String gcmId);

	void setRnsCmsId(String rns_id);

    void setAppToken(String appToken);

	String getAppToken();
}
