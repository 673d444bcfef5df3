package com.elteren.common;

/**
 * A record of the CardSource.
 */
public class CardRecord {
}
