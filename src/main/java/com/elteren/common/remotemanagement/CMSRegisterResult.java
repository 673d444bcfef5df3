package com.elteren.common.remotemanagement;

/**
 * Outcome of a CMS registration. Status is fixed at construction, while activationData is set only
 * by the activation-data constructor and stays null otherwise.
 */
public class CMSRegisterResult {
	private final ResultStatus status;
	private transient CMSActivationData activationData;
	private String errorMessage;

	/**
	 * Instantiates a new CMS register result.
	 * 
	 * @param status
	 *            the status
	 */
	public CMSRegisterResult(final ResultStatus status) {
		this.status = status;
	}

	/**
	 * Instantiates a new CMS register result.
	 *
	 * @param status the status
	 * @param errorMessage the error message
	 */
	public CMSRegisterResult(final ResultStatus status,
							 String errorMessage) {
		this(status);
		this.errorMessage = errorMessage;
	}

	/**
	 * Instantiates a new CMS register result.
	 * 
	 * @param activationData
	 *            the activation data
	 */
	public CMSRegisterResult(final CMSActivationData activationData) {
		// Having activation data always means SUCCESS.
		this(ResultStatus.SUCCESS);
		this.activationData = activationData;
	}

	/**
	 * Gets the error message.
	 *
	 * @return the error message
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Sets the error message.
	 *
	 * @param errorMessage the new error message
	 */
	public void setErrorMessage(String errorMessage) {
		// Unlike status, the error message can still change after construction.
		this.errorMessage = errorMessage;
	}

	/**
	 * Gets the activation data.
	 * 
	 * @return the activation data
	 */
	public CMSActivationData getActivationData() {
		return activationData;
	}

	/**
	 * Gets the status.
	 * 
	 * @return the status
	 */
	public ResultStatus getStatus() {
		return status;
	}

}
