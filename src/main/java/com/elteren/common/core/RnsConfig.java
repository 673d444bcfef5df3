/*
 * Holds the string settings used for notification registration and CMS sessions, such as tokens,
 * identifiers, URLs, language and contact details. Each field has a plain getter and setter pair
 * with no checks, so every value stays null until its setter runs and may be overwritten at any
 * time. Concrete subclasses must supply the one abstract step, which turns a payload string into
 * an APDU command.
 */
package com.elteren.common.core;

import com.elteren.common.crypto.MMPPCryptoException;
import com.elteren.mobile_api.bytes.ApduCommand;

public abstract class RnsConfig {
	
	
	/**
	 * Every field starts as null, and only its own setter changes it; no method here clears,
	 * validates or cross-checks the values.
	 */
	private String appToken;
	private String rnsCmsId;
	private String gcmId;
	private String registrationId;
	private String serviceUrl;
	private String deviceId;
	private String sessionToken;
	private String activationCode;
	private String cmsUrl;
	private String language;
	private String walletId;
	private String mobileNumber;
	private String email;
	private String sessionId;

	
	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}
	
	public String getRnsCmsId() {
		return rnsCmsId;
	}

	public void setRnsCmsId(String rnsCmsId) {
		this.rnsCmsId = rnsCmsId;
	}

	public String getGcmId() {
		return gcmId;
	}

	public void setGcmId(String gcmId) {
		this.gcmId = gcmId;
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}
	
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public String getActivationCode() {
		return activationCode;
	}

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

	public String getCmsUrl() {
		return cmsUrl;
	}

	/**
	 * The URL is stored exactly as passed, so a null or empty argument replaces any earlier CMS
	 * URL.
	 */
	public void setCmsUrl(String url) {
		this.cmsUrl = url;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getWalletId() {
		return walletId;
	}

	public void setWalletId(String walletId) {
		this.walletId = walletId;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Each concrete subclass decides how the payload string becomes an ApduCommand, and reports
	 * cryptographic failure through MMPPCryptoException.
	 */
	public abstract ApduCommand encryptPayload(String payload) throws MMPPCryptoException;
	
	
}
