package com.elteren.sdk.hce;

/**
 * Contactless mode enum.
 *
 */

public enum ContactlessMode
{
    /**
     * Manual contactless mode enum.
     */
		MANUAL_MODE,
    /**
     * Always on with odv contactless mode enum.
     */
        ALWAYS_ON_WITH_ODV,
    /**
     * Always on contactless mode enum.
     */
        ALWAYS_ON;
}
