package com.elteren.common.core.mcbpcards;

/**
 * Result of setCHValidator.
 */
public enum SetResult {
    OK
}
