/*
 * Immutable status paired with an optional SecureBuffer. The one-argument constructor leaves the
 * buffer null, so callers of getContext must handle null.
 */
package com.elteren.common.core.contactless;

import com.elteren.common.core.payment.ResultCode;
import com.elteren.common.core.transaction.SecureBuffer;

public class StateResult {
    private final ResultCode status;
    private SecureBuffer context;

    public StateResult(ResultCode status) {
        this.status = status;
    }

    public StateResult(ResultCode status, SecureBuffer context) {
        this.status = status;
        this.context = context;
    }

    public ResultCode getStatus() {
        return status;
    }

    public SecureBuffer getContext() {
        return context;
    }
}
