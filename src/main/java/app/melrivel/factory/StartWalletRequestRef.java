/*
 * Function reference to startWalletRequest for use where a zero-argument Kotlin function is
 * expected. Invoking it casts the receiver to SamsungPayViewModel, calls the static
 * startWalletRequest on it, and returns Unit.
 */
package app.melrivel.factory;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class StartWalletRequestRef extends FunctionReferenceImpl implements Function0 {
    public StartWalletRequestRef(Object receiver) {
        super(0, receiver, SamsungPayViewModel.class, "startWalletRequest", "startWalletRequest()V", 0);
    }

    @Override
    public final Object invoke() {
        SamsungPayViewModel.startWalletRequest((SamsungPayViewModel) this.receiver);
        return Unit.INSTANCE;
    }
}
