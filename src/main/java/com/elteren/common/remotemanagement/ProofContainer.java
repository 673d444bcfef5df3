package com.elteren.common.remotemanagement;

/**
 * Holds device information and activation proof as strings; both start null.
 */
public class ProofContainer {
	private String deviceInformation;
	private String activationProof;

	/**
	 * Gets the device information.
	 * 
	 * @return the device information
	 */
	public String getDeviceInformation() {
		return deviceInformation;
	}

	/**
	 * Sets the device information.
	 * 
	 * @param deviceInformation
	 *            the new device information
	 */
	public void setDeviceInformation(String deviceInformation) {
		this.deviceInformation = deviceInformation;
	}

	/**
	 * Gets the activation proof.
	 * 
	 * @return the activation proof
	 */
	public String getActivationProof() {
		return activationProof;
	}

	/**
	 * Sets the activation proof.
	 * 
	 * @param activationProof
	 *            the new activation proof
	 */
	public void setActivationProof(String activationProof) {
		this.activationProof = activationProof;
	}

	@Override
	public String toString() {
		// Prints both values in full.
		return "ProofContainer [deviceInformation=" + getDeviceInformation()
				+ ", activationProof=" + getActivationProof() + "]";
	}

}
