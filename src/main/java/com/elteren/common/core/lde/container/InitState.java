/*
 * Two states recording whether initialization has taken place.
 */
package com.elteren.common.core.lde.container;

public enum InitState {
    UNINITIALIZED,
    INITIALIZED
}
