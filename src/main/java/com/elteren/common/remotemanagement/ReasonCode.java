/*
 * Pairs each failure case with a numeric-string code and readable text, both fixed when the
 * constant is built and returned unchanged by the getters. Codes run without gaps from 3001 to
 * 3021 in declaration order. Root, tamper and USB cases each come in three variants, for
 * initialization, gcm processing and payment.
 */
package com.elteren.common.remotemanagement;

public enum ReasonCode {

	/**
	 * OK is the only constant whose code and description are empty strings. RemoteStatus starts
	 * with it as its default, so an empty code means no failure was recorded.
	 */
	LDE_UNINITIALIZED("3001", "LDE is in uninitialized state"), MAC_MISMATCHED_RNS(
			"3002", "MAC mismatched during RNS message processing"), INTERNET_NOT_AVAILABLE_SECURESESSION(
			"3003", "Internet not available during secure session request"), SERVER_NOT_RESPONDING_SECURESESSION(
			"3004", "Server not responding in secure session"), SERVER_RESPONSE_NOK_SECURESESSION(
			"3005", "Server has not responded with 200 in secure session"), WRONG_C2M_COUNTER_SECURESESSION(
			"3006", "Server has responded with wrong c2m counter in sesure session"), MAC_MISMATCHED_SECURESESSION(
			"3007", "MAC mismatched during secure session response processing"), WRONG_SERVICEID_SECURESESSION(
			"3008", "Wrong service id received in secure session response"), UNKNOWN_ERROR(
			"3009", "Unknown error"), ROOT_DETECTED_INIT("3010",
			"Root detected during sdk initialization"), ROOT_DETECTED_GCM_PROCESSING(
			"3011", "Root detected during gcm processing"), ROOT_DETECTED_PAYMENT(
			"3012", "Root detected during payment"), TAMPER_DETECTED_INIT(
			"3013", "Tamper detected during sdk initialization"), TAMPER_DETECTED_GCM_PROCESSING(
			"3014", "Tamper detected during gcm processing"), TAMPER_DETECTED_PAYMENT(
			"3015", "Tamper detected during payment"), USB_DETECTED_INIT(
			"3016", "USB connection detected during sdk initialization"), USB_DETECTED_GCM_PROCESSING(
			"3017", "USB connection detected during gcm processing"), USB_DETECTED_PAYMENT(
			"3018", "USB connection detected during payment"), MMPP_CRYPTO_EXCEPTION(
            "3019", "MMPPCryptoException"), JSON_EXCEPTION(
            "3020", "JSONException"), UNSUPPORTED_ENCODING_EXCEPTION(
            "3021", "UnsupportedEncodingException"), OK("", "");
	private String reasonCode;
	private String description;

	private ReasonCode(String reasonCode, String description) {
		this.reasonCode = reasonCode;
		this.description = description;
	}

	/**
	 * Returns the string code, not the ordinal; ordinals follow declaration order and would shift
	 * if constants were reordered.
	 */
	public String getReasonCode() {
		return reasonCode;
	}

	public String getDescription() {
		return description;
	}

}
