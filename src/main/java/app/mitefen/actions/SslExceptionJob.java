/*
 * Coroutine body that retries authorization after an SSL error by calling retryAuthorize on the
 * captured view model, the same work NetworkingExceptionJob does. create and invoke each build a
 * new instance for the given continuation, and invoke runs invokeSuspend directly with Unit.
 * invokeSuspend passes the incoming result to throwIfFailure before the retry and has no
 * suspension point.
 */
package app.mitefen.actions;

import app.util.CommonUtilsKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "ch.datatrans.payment.bottomsheet.tokenization.MiteFenRequestViewModel$handleSSLException$1$1", f = "MiteFenRequestViewModel.kt", l = {}, m = "invokeSuspend")
public final class SslExceptionJob extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final TokenizationRequestViewModel viewModel;

    public SslExceptionJob(TokenizationRequestViewModel viewmodel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewmodel;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        SslExceptionJob sslexceptionjob = new SslExceptionJob(this.viewModel, continuation);
        return (Continuation) sslexceptionjob;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        SslExceptionJob sslexceptionjob = new SslExceptionJob(this.viewModel, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        sslexceptionjob.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutinesingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtilsKt.throwIfFailure(obj);
        this.viewModel.retryAuthorize();
        return Unit.INSTANCE;
    }
}
