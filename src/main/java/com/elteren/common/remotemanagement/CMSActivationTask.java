/*
 * Contract for a job that has an id, runs through execute, which may throw MMPPCryptoException,
 * and then exposes an untyped result.
 */
package com.elteren.common.remotemanagement;

import com.elteren.common.crypto.MMPPCryptoException;

public interface CMSActivationTask {

    String getJobId();

    void execute() throws MMPPCryptoException;

    Object getResult();

}
