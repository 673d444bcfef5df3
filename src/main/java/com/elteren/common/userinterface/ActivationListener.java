package com.elteren.common.userinterface;

/**
 * Handed in by the host application to SDKServices.activateUser: onActivationStarted first, then
 * one outcome.
 */
public interface ActivationListener {

    void onActivationStarted();

    void onWalletActivated();

    /**
     * @param error "code-message" of the failure, or the CMS error message
     */
    void onActivationError(String error);

    void onNetWorkError();

    void onSetPinRequired();
}
