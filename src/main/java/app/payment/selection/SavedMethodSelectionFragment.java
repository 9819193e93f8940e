/*
 * Builds the saved-payment-method list for the selection screen. buildItems starts from the
 * request's saved methods and appends Google Pay and Samsung Pay entries when their configs ask
 * for it and the view model reports them available. It then optionally keeps only card-type
 * entries and maps each entry to a PaymentMethodItem whose tap selects that method. The adapter
 * also gets an "other methods" action, which clears the saved selection and either preselects the
 * single enabled type or clears the choice on the shared TransactionViewModel.
 */
package app.payment.selection;

import kotlin.collections.CollectionsKt;
import android.content.Context;

import app.net.MethodListItemSource;
import app.payment.model.PaymentRequest;
import app.payment.ui.TransactionViewModel;

import ch.datatrans.payment.R;
import ch.datatrans.payment.paymentmethods.GooglePayConfig;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;
import ch.datatrans.payment.paymentmethods.SamsungPayConfig;
import ch.datatrans.payment.paymentmethods.SavedPaymentMethod;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SavedMethodSelectionFragment extends PaymentMethodSelectionFragment {

    public final int titleRes = R.string.saved_method_selection_title;
    public final boolean hasPaymentMethods;

    static {
        new Companion();
    }

    public SavedMethodSelectionFragment() {
        // Set only here and always true, so this screen reports having payment methods even when
        // buildItems produces an empty list.
        hasPaymentMethods = true;
    }

    @Override
    public boolean hasPaymentMethods() {
        return hasPaymentMethods;
    }

    @Override
    public int getTitleRes() {
        return titleRes;
    }

    @Override
    public SelectionAdapter buildItems() {
        final SelectionViewModel selectionViewModel = this.getSelectionViewModel();
        final Context context = this.requireContext();
        final List<SavedPaymentMethod> savedPaymentMethods = (List<SavedPaymentMethod>) this.getSelectionViewModel().model.savedPaymentMethods;
        final GooglePayConfig googlePayConfig = selectionViewModel.model.paymentOptions.googlePayConfig;
        List<SavedPaymentMethod> out = savedPaymentMethods;
        // The Google Pay entry gets an empty alias. It is added only when the type is enabled and
        // no saved method of that type already exists.
        if (googlePayConfig != null && googlePayConfig.getShowGooglePayAsSavedPaymentMethod()) {
            if (selectionViewModel.isPaymentMethodAvailable(PaymentMethodType.GOOGLE_PAY, savedPaymentMethods)) {
                // Kotlin's plus returns a new list, leaving the model's savedPaymentMethods
                // untouched.
                out = CollectionsKt.plus(savedPaymentMethods, new SavedPaymentMethod(PaymentMethodType.GOOGLE_PAY, ""));
            }
        }
        final SamsungPayConfig samsungPayConfig = selectionViewModel.model.paymentOptions.samsungPayConfig;
        List<SavedPaymentMethod> concat = out;
        if (samsungPayConfig != null) {
            if (samsungPayConfig.getShowSamsungPayAsSavedPaymentMethod()) {
                // Availability is checked against the original saved list, not against out, so an
                // appended Google Pay entry has no effect here. Resulting order: saved methods,
                // then Google Pay, then Samsung Pay.
                if (selectionViewModel.isPaymentMethodAvailable(PaymentMethodType.SAMSUNG_PAY, savedPaymentMethods)) {
                    concat = CollectionsKt.plus(out, new SavedPaymentMethod(PaymentMethodType.SAMSUNG_PAY, ""));
                }
            }
        }
        List<SavedPaymentMethod> filter = concat;
        // With cardMethodsOnly, only types that are credit cards or use a fake alias survive. This
        // also drops the wallet entries added above unless their type reports one of those flags.
        if (selectionViewModel.model.paymentOptions.cardMethodsOnly) {
            final ArrayList<SavedPaymentMethod> filtered = new ArrayList<SavedPaymentMethod>();
            for (final SavedPaymentMethod method : concat) {
                if (method.getType().isCreditCard() || method.getType().getUsesFakeAlias()) {
                    filtered.add(method);
                }
            }
            filter = filtered;
        }
        // filter is a Collection, so this returns its size; the 10 applies only to non-collection
        // iterables.
        final int capacity = CollectionsKt.collectionSizeOrDefault(filter, 10);
        final ArrayList<PaymentMethodItem> items = new ArrayList<PaymentMethodItem>(capacity);
        for (final SavedPaymentMethod savedPaymentMethod : filter) {
            // The title is wrapped as a Context-taking function instead of being computed here,
            // while the logo and accessibility text are resolved now with this fragment's context.
            final MethodListItemSource methodListItemSource = new MethodListItemSource(new DisplayTitleMapper(savedPaymentMethod));
            final int logoRes = savedPaymentMethod.getLogo(context);
            final String accessibilityTitle = savedPaymentMethod.getAccessibilityTitle(context);
            // A tap on this row stores the method on the shared request, turns saveCard on and
            // fires selectionEvent.
            final SelectSavedMethodAction action = new SelectSavedMethodAction(selectionViewModel, savedPaymentMethod);
            items.add(new PaymentMethodItem(methodListItemSource, logoRes, accessibilityTitle, (Function0<Unit>)action));
        }
        final OtherMethodsAction otherMethodsAction = new OtherMethodsAction();
        final SelectionAdapter selectionAdapter = new SelectionAdapter(items);
        // Because this is non-null, the adapter adds one trailing "other methods" row after the
        // saved items.
        selectionAdapter.otherPaymentMethodsAction = (Function0<Unit>)otherMethodsAction;
        return selectionAdapter;
    }

    /**
     * Runs when the trailing row is tapped: it drops any saved-method selection and turns saveCard
     * off before choosing what comes next.
     */
    private final class OtherMethodsAction extends Lambda implements Function0 {

        @Override
        public Object invoke() {
            final SavedMethodSelectionFragment savedMethodSelectionFragment = SavedMethodSelectionFragment.this;
            final PaymentRequest model = savedMethodSelectionFragment.getSelectionViewModel().model;
            model.setSelectedSavedMethod(null);
            model.saveCard = false;
            // singleOrNull yields a type only when exactly one type is enabled. With one enabled
            // type it is preselected and onMethodSelected runs; with zero or two or more it is
            // null and onMethodCleared runs.
            model.paymentMethodType = CollectionsKt.singleOrNull(model.paymentMethodTypes);
            final TransactionViewModel paymentViewModel = savedMethodSelectionFragment.getPaymentViewModel();
            // The updated request is assigned before either callback runs, so the callback sees
            // these changes.
            paymentViewModel.paymentRequest = model;
            if (model.paymentMethodType != null) {
                paymentViewModel.onMethodSelected();
            }
            else {
                paymentViewModel.onMethodCleared();
            }
            return Unit.INSTANCE;
        }

        OtherMethodsAction() {
            super(0);
        }
    }

    public static final class Companion
    {

        Companion() {
        }
    }
}
