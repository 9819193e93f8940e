/*
 * Same as StartWalletRequestRef: invoking it casts the receiver to SamsungPayViewModel, calls its
 * static startWalletRequest, and returns Unit.
 */
package app.melrivel.factory;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class StartWalletRequestReference extends FunctionReferenceImpl implements Function0 {
    public StartWalletRequestReference(Object receiver) {
        super(0, receiver, SamsungPayViewModel.class, "startWalletRequest", "startWalletRequest()V", 0);
    }

    @Override
    public final Object invoke() {
        SamsungPayViewModel.startWalletRequest((SamsungPayViewModel) this.receiver);
        return Unit.INSTANCE;
    }
}
