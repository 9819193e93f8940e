/*
 * Zero-argument action that posts null to the shared view model's errorModel and cancelEvent. The
 * fragment's errorModel observer treats null as clearing the shown error.
 */
package app.melrivel.factory;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ClearStateAction extends Lambda implements Function0 {
    public final SamsungPayViewModel viewModel;

    public ClearStateAction(SamsungPayViewModel viewModel) {
        super(0);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke() {
        this.viewModel.errorModel.setValue(null);
        this.viewModel.cancelEvent.setValue(null);
        return Unit.INSTANCE;
    }
}
