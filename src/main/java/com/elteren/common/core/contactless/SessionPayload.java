/*
 * Holder that pairs an ApduCommand payload with an enabled flag; the payload is null and the flag
 * false until they are set.
 */
package com.elteren.common.core.contactless;

import com.elteren.mobile_api.bytes.ApduCommand;

public class SessionPayload {
	private ApduCommand payload;
	private boolean enabled;

	public ApduCommand getPayload() {
		return payload;
	}

	public void setPayload(ApduCommand payload) {
		this.payload = payload;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
