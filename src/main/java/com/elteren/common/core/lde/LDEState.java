/*
 * Storage state; LDE loads the stored environment and profiles only when INITIALIZED.
 */
package com.elteren.common.core.lde;

public enum LDEState {
    UNINITIALIZED,
    INITIALIZED
}
