/*
 * Lifecycle stages that a payment state reports through getStateType.
 */
package com.elteren.common.core.payment;

public enum ContactlessState {
    CLNotSelected,
    CLSelected,
    CLInitiated,
    RPInitialized,
    RPReady,
    RPStoped;

}
