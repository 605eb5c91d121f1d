/**
 * Stand-in for Google Pay's ApiTaskResult (play-services-wallet, not served by the registry): a
 * task's result together with its status.
 */
package com.google.android.gms.wallet.contract;

import com.google.android.gms.common.api.Status;

public class ApiTaskResult<T> {
    private final T result;
    private final Status status;

    public ApiTaskResult(T result, Status status) {
        this.result = result;
        this.status = status;
    }

    /**
     * The task's result; null unless the status is SUCCESS.
     */
    public T getResult() {
        return result;
    }

    public Status getStatus() {
        return status;
    }
}
