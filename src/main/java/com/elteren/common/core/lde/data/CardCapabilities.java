/*
 * Empty data class with no fields or methods, so it carries no state.
 */
package com.elteren.common.core.lde.data;

public class CardCapabilities {
}
