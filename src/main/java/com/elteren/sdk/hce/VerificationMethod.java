package com.elteren.sdk.hce;

/**
 * CVM.
 *
 */

public enum VerificationMethod
{
        /**
         * No Cvm enum
         */
               NOT_VERIFIED,
        /**
         * Cvm by pin enum
         */
               PIN,
        /**
         * Cvm by biometric enum
         */
               BIOMETRIC;
}
