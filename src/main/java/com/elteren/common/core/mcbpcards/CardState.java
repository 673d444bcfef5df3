package com.elteren.common.core.mcbpcards;

/**
 * Whether a card is shown (INITIALIZED) or hidden (UNINITIALIZED). getValue is the text stored for
 * it, the same as its name.
 */
public enum CardState {
    INITIALIZED("INITIALIZED"), UNINITIALIZED("UNINITIALIZED");

    private final String value;

    CardState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
