package com.elteren.common.core.lde;

/**
 * Outcomes of wiping the wallet; LDE clears its card map only on OK.
 */
public enum WipeWalletResult {
	OK,
	ERROR_UNINITIALIZED_LDE
}
