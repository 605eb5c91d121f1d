/**
 * Stand-in for Google Pay's TaskResultContracts (play-services-wallet, not served by the
 * registry). GetPaymentDataResult turns a finished loadPaymentData task straight into its
 * result: the payment with status SUCCESS, or the failure's status.
 */
package com.google.android.gms.wallet.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.PaymentData;

public final class TaskResultContracts {

    public static class GetPaymentDataResult extends ActivityResultContract<Task<PaymentData>, ApiTaskResult<PaymentData>> {

        /**
         * A finished task is answered at once, so no activity is started.
         */
        @Override
        public SynchronousResult<ApiTaskResult<PaymentData>> getSynchronousResult(Context context, Task<PaymentData> task) {
            if (!task.isComplete()) {
                return null;
            }
            if (task.isSuccessful()) {
                return new SynchronousResult<>(new ApiTaskResult<>(task.getResult(), Status.RESULT_SUCCESS));
            }
            Exception e = task.getException();
            Status status = e instanceof ApiException ? ((ApiException) e).getStatus()
                    : task.isCanceled() ? Status.RESULT_CANCELED : Status.RESULT_INTERNAL_ERROR;
            return new SynchronousResult<>(new ApiTaskResult<>(null, status));
        }

        /**
         * Only reached for an unfinished task; the stand-in has no payment sheet to show.
         */
        @Override
        public Intent createIntent(Context context, Task<PaymentData> task) {
            return new Intent();
        }

        /**
         * A returning activity carries no payment, so it counts as canceled.
         */
        @Override
        public ApiTaskResult<PaymentData> parseResult(int resultCode, Intent intent) {
            // Every result code, RESULT_OK included, gives canceled here; the real contract reads
            // PaymentData from the returned intent on success.
            return new ApiTaskResult<>(null, Status.RESULT_CANCELED);
        }
    }
}
