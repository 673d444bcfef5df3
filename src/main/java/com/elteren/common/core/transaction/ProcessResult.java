/*
 * Immutable pair of a transaction record and a result code; the constructor takes the code first
 * and stores it as request.
 */
package com.elteren.common.core.transaction;

public class ProcessResult {
    public ProcessResult(ResultCode status, TransactionRecord engine) {
        this.engine = engine;
        this.request = status;
    }

    private final TransactionRecord engine;
    private final ResultCode request;

    public TransactionRecord getEngine() {
        return engine;
    }

    public ResultCode getRequest() {
        return request;
    }
}
