package com.elteren.common.core.mcbpcards;

/**
 * Listener type MCBPCardImpl keeps a field of; nothing calls it.
 */
public interface PINCardListener {
}
