/*
 * Pairs each SOAP operation with two JSON keys: the response tag that SoapResponseParser looks up
 * inside the SOAP body, and the message tag that extractResponseMessage then looks up inside that
 * response.
 */
package com.elteren.common.request;

/**
 * Enumeration that defines different SOAP response types,
 * corresponding Response tags and message tags.
 */
public enum SoapResponseType {
    DELETE_CARD("ns1:DeleteHceCardResponse", "DeleteHceCardResponse"),
    /**
     * BLOCK_CARD and UNBLOCK_CARD share identical tags, so a parsed response cannot be told apart
     * by its tags alone.
     */
    BLOCK_CARD("ns1:ChangeCardStatusFromUserResponse", "ChangeCardStatusFromUserResponse"),
    UNBLOCK_CARD("ns1:ChangeCardStatusFromUserResponse", "ChangeCardStatusFromUserResponse"),
    GET_SESSION_ID("ns1:GetSessionIdResponse", "GetSessionIdResponse"),
    ADD_CARD("ns1:AddHceCardResponse", "AddHceCardResponse"),
    GET_TOKENS("ns1:GetTokensResponse", "GetTokensResponse"),
    SET_PIN("ns1:SetPinResponse", "SetPinResponse"),
    REGISTER_CUST_ID("ns1:RegisterUserResponse", "RegisterUserResponse"),
    INITIALIZE_MPA("ns1:InitializeMPAResponse", "InitializeMPAResponse"),
    NOTIFY_INITIALIZATION_COMPLETE("ns1:NotifyInitializeCompleteResponse", "NotifyInitializeCompleteResponse"),
    SECURE_SESSION("ns1:SecureSessionResponse", "SecureSessionResponse"),
    ACTIVATION_PROOF("ns1:ActivationProofResponse", "ActivationProofResponse"),
    DEVICE_ELIGIBILITY("ns1:CheckDeviceEligibilityResponse", "CheckDeviceEligibilityResponse"),
    ACTIVATION("ns1:ActivateUserResponse", "ActivateUserResponse"),
    APP_BLOCK("ns1:AppBlockResponse", "AppBlockResponse"),
    /**
     * TXN_TAG is not an operation: extractTxnStatus and extractTxnMessage use its two tags as the
     * txnStatus and txnMessage keys of a body.
     */
    TXN_TAG("txnStatus", "txnMessage"),
    RESET_MPA("ns1:ResetMPAResponse", "ResetMPAResponse"),
    CHECK_USER_DEVICE("ns1:CheckUserDeviceResponse", "CheckUserDeviceResponse");

    private String responseTag;
    private String messageTag;

    /**
     * Both tags are set only here and have no setters, so each constant's pair never changes.
     */
    private SoapResponseType(String responseTag, String messageTag) {
        this.responseTag = responseTag;
        this.messageTag = messageTag;
    }

    /**
     * @return the response tag
     */
    public String getResponseTag() {
        return responseTag;
    }

    /**
     * @return the message tag
     */
    public String getMessageTag() {
        return messageTag;
    }

}
