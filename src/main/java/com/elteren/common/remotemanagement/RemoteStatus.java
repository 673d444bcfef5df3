/*
 * Mutable status record whose defaults describe a healthy result: enabled, message "OK",
 * DeviceState.OK, ReasonCode.OK, empty detail and description, and no JSON data. The device state
 * and the reason code are separate fields; updateReasonCode derives a code from a state but never
 * stores that state.
 */
package com.elteren.common.remotemanagement;

import org.json.JSONArray;

public class RemoteStatus {
	private JSONArray jsonData = null;
	private boolean enabled = true;
	private String message = "OK";
	private DeviceState deviceState = DeviceState.OK;
	private String detail = "";
	private ReasonCode reasonCode = ReasonCode.OK;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Declared after its accessors, but field initializers still run at construction, so
	 * description starts as an empty string.
	 */
	private String description = "";

	public JSONArray getJsonData() {
		return jsonData;
	}

	public void setJsonData(JSONArray jsonData) {
		this.jsonData = jsonData;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public DeviceState getDeviceState() {
		return deviceState;
	}

	public void setDeviceState(DeviceState deviceState) {
		this.deviceState = deviceState;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	/**
	 * ROOTED, TAMPERED and USBCONNECTED map to the gcm-processing reason codes and OK maps to
	 * ReasonCode.OK. IGNOREROOTED, IGNORETAMPERED and null match no branch and keep the current
	 * code.
	 */
	public void updateReasonCode(DeviceState state) {
		if (state == DeviceState.ROOTED) {
			this.reasonCode = ReasonCode.ROOT_DETECTED_GCM_PROCESSING;
		} else if (state == DeviceState.TAMPERED) {
			this.reasonCode = ReasonCode.TAMPER_DETECTED_GCM_PROCESSING;
		} else if (state == DeviceState.USBCONNECTED) {
			this.reasonCode = ReasonCode.USB_DETECTED_GCM_PROCESSING;
		} else if (state == DeviceState.OK) {
			this.reasonCode = ReasonCode.OK;
		}

	}

}
