package com.elteren.common.remotemanagement;

/**
 * The three values start as empty strings rather than null; the response handler starts null.
 */
public class ActivationInfo {

    private String firstValue = "";
    private String secondValue = "";
    private String thirdValue = "";

    /**
     * Gets the first value.
     *
     * @return the first value
     */
    public String getFirstValue() {
        return firstValue;
    }

    /**
     * Sets the first value.
     *
     * @param firstValue the new first value
     */
    public void setFirstValue(String firstValue) {
        this.firstValue = firstValue;
    }

    /**
     * Gets the second value.
     *
     * @return the second value
     */
    public String getSecondValue() {
        return secondValue;
    }

    /**
     * Sets the second value.
     *
     * @param secondValue the new second value
     */
    public void setSecondValue(String secondValue) {
        this.secondValue = secondValue;
    }

    /**
     * Gets the third value.
     *
     * @return the third value
     */
    public String getThirdValue() {
        return thirdValue;
    }

    /**
     * Sets the third value.
     *
     * @param thirdValue the new third value
     */
    public void setThirdValue(String thirdValue) {
        this.thirdValue = thirdValue;
    }

    /**
     * Null until setResponseHandler is called.
     */
    private InformationHandler responseHandler;
    public InformationHandler getResponseHandler() {
        return responseHandler;
    }

    public void setResponseHandler(InformationHandler responseHandler) {
        this.responseHandler = responseHandler;
    }
}
