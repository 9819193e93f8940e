/*
 * When invoked, reports the captured BackendException through showError together with the fixed
 * text "Invalid MerchantId", whereas the other error actions pass null.
 */
package app.mitefen.actions;

import ch.datatrans.payment.exception.BackendException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class InvalidMerchantIdAction extends Lambda<Unit> implements Function0<Unit> {
    public final TokenizationRequestViewModel viewModel;
    public final BackendException exception;

    public InvalidMerchantIdAction(TokenizationRequestViewModel viewmodel, BackendException backendexception) {
        super(0);
        this.viewModel = viewmodel;
        this.exception = backendexception;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        this.viewModel.showError(this.exception, "Invalid MerchantId");
        return Unit.INSTANCE;
    }
}
