package com.elteren.common.userinterface;

/**
 * Handed in by the host application to SDKServices.initializeComvivaSDK: told whether the wallet
 * still needs registration, is ready, or failed.
 */
public interface InitializationListener {

    void onRegistrationNeeded();

    void onError(MCBPError error);

    void onMPAReady();
}
