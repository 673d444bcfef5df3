package com.elteren.common.userinterface;

/**
 * Whether a card may be the default card; passed to DefaultCardsManager.
 */
public enum CardEligibility {
}
