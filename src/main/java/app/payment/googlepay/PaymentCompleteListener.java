/*
 * Bridges a Google Play services Task to a suspended coroutine: on completion, the task's Boolean
 * result resumes the continuation, and an ApiException failure resumes it with false.
 */
package app.payment.googlepay;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.coroutines.Continuation;

public final class PaymentCompleteListener<TResult> implements OnCompleteListener<TResult> {
    public final Continuation<Boolean> continuation;
    public final GooglePayAvailabilityChecker checker;

    @Override
    public final void onComplete(Task<TResult> it) {
        Continuation<Boolean> continuation = this.continuation;
        boolean ready = false;
        try {
            Object o = it.getResult(ApiException.class);
            ready = (Boolean) o;
        } catch (ApiException e) {
            // an API failure counts as not ready
        }
        Boolean result = ready;
        // A plain Boolean given to resumeWith counts as a successful result, so the suspended
        // caller continues normally with ready.
        continuation.resumeWith(result);
    }

    public PaymentCompleteListener(Continuation<? super Boolean> continuation, GooglePayAvailabilityChecker checker) {
        this.continuation = (Continuation<Boolean>) continuation;
        this.checker = checker;
    }
}
