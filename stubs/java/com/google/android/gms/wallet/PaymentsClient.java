/**
 * Stand-in for Google Pay's PaymentsClient (play-services-wallet, not served by the registry).
 * isReadyToPay answers true. loadPaymentData answers that the payer did not pay (a task failed
 * with a CANCELED status) unless a test's own call to setNextPaymentData set a payment, which the
 * next loadPaymentData then returns.
 */
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    private static String nextPaymentData;

    PaymentsClient() {
    }

    /**
     * Test hook: the next loadPaymentData succeeds with this PaymentData JSON (holding
     * paymentMethodData.tokenizationData.token). Used once.
     */
    public static synchronized void setNextPaymentData(String paymentDataJson) {
        nextPaymentData = paymentDataJson;
    }

    private static synchronized String takeNextPaymentData() {
        String json = nextPaymentData;
        nextPaymentData = null;
        return json;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        // True for any request; the real client asks Google Play services whether the user can pay
        // with the request's allowed methods.
        return Tasks.forResult(true);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        String json = takeNextPaymentData();
        if (json == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        return Tasks.forResult(PaymentData.fromJson(json));
    }
}
