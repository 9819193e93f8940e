/*
 * Hosts the card-entry steps as child fragments and connects two view models. CardEntryViewModel
 * is scoped to this fragment and holds the entry state. CardInputViewModel is scoped to the parent
 * fragment, or to the activity, and is shared with that host. In onViewCreated the fragment either
 * follows step events, swapping in the number or date/CVV child for each, or, when a CVV-only card
 * is stored, shows the date/CVV child at once. Card and CVV values flow out from the
 * fragment-scoped model to the shared one. Card types and messages flow in, and the card types
 * also become the logo list.
 */
package app.creditcard.flow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.net.StringResolver;
import app.payment.creditcard.number.CreditCardNumberFragment;
import app.payment.carddetails.CreditCardDateFragment;
import app.util.CommonUtilsKt;

import ch.datatrans.payment.R;
import ch.datatrans.payment.paymentmethods.Card;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;

import kotlin.Lazy;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import java.util.ArrayList;
import java.util.List;

public final class CardInputFragment extends Fragment {
    /**
     * Resolved on first use; requireActivity throws if the fragment is not attached when no parent
     * fragment exists.
     */
    public final Lazy cardViewModel;
    public final Lazy paymentViewModel;

    static {
        new Companion();
    }

    public CardInputFragment() {
        // The card view model is scoped to the parent fragment, or to the activity when there is none
        Function0<Object> ownerProducer = new Function0<Object>() {
            @Override // kotlin.jvm.functions.Function0
            public final Object invoke() {
                Object owner = getParentFragment();
                if (owner == null) {
                    owner = requireActivity();
                    Intrinsics.checkNotNullExpressionValue(owner, "requireActivity()");
                }
                return owner;
            }
        };
        this.cardViewModel = CommonUtilsKt.viewModelLazy(this, Reflection.getOrCreateKotlinClass(CardInputViewModel.class), new CardInputFragmentViewModelStore(ownerProducer), new CardInputFragmentViewModelFactory(ownerProducer, this));
        Function0<Object> fragmentProducer = new Function0<Object>() {
            @Override // kotlin.jvm.functions.Function0
            public final Object invoke() {
                return CardInputFragment.this;
            }
        };
        // The producer returns this fragment, so the entry state is kept in this fragment's own
        // view model store.
        this.paymentViewModel = CommonUtilsKt.viewModelLazy(this, Reflection.getOrCreateKotlinClass(CardEntryViewModel.class), new CardInputFragmentViewModelStore1(fragmentProducer), new CardInputFragmentViewModelFactory1(fragmentProducer, this));
    }

    /**
     * Each emitted step builds a new child fragment and replaces the current one; the else branch
     * only guards against an enum value with no branch.
     */
    public static final void onStepChanged(CardInputFragment fragment, CardEntryViewModel.PaymentStep paymentStep) {
        Fragment stepFragment;
        if (paymentStep == CardEntryViewModel.PaymentStep.CARD_NUMBER) {
            stepFragment = new CreditCardNumberFragment();
        } else if (paymentStep == CardEntryViewModel.PaymentStep.DATE_CVV) {
            stepFragment = new CreditCardDateFragment();
        } else {
            throw new NoWhenBranchMatchedException();
        }
        FragmentManager childFragmentManager = fragment.getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
        CommonUtilsKt.replaceFragmentWithAnimation(childFragmentManager, stepFragment, null);
    }

    /**
     * Copies a message from the shared view model into the fragment-scoped one.
     */
    public static final void onMessageChanged(CardInputFragment fragment, StringResolver stringResolver) {
        CardEntryViewModel viewModel = fragment.getPaymentViewModel();
        Intrinsics.checkNotNullExpressionValue(stringResolver, "text");
        viewModel.messages.setValue(stringResolver);
    }

    /**
     * Pushes the entered card into the shared view model so the host side can read it.
     */
    public static final void onCardChanged(CardInputFragment fragment, Card card) {
        CardInputViewModel viewModel = fragment.getCardViewModel();
        Intrinsics.checkNotNullExpressionValue(card, "card");
        viewModel.card.setValue(card);
    }

    public static final void onCvvChanged(CardInputFragment fragment, String str) {
        CardInputViewModel viewModel = fragment.getCardViewModel();
        Intrinsics.checkNotNullExpressionValue(str, "cvv");
        viewModel.cvv.setValue(str);
    }

    /**
     * Example: with two card types, the logo list becomes their two logos followed by the
     * unknown-card logo, three in all, while supportedTypes keeps the list itself.
     */
    public static final void onCardTypesChanged(CardInputFragment fragment, List<PaymentMethodType> list) {
        CardEntryViewModel viewModel = fragment.getPaymentViewModel();
        Intrinsics.checkNotNullExpressionValue(list, "cardTypes");
        ArrayList<Integer> logos = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (PaymentMethodType paymentMethodType : list) {
            logos.add(Integer.valueOf(paymentMethodType.getLogo()));
        }
        // The unknown-card logo is always offered after the known types
        List<Integer> logosWithDefault = CollectionsKt.plus(logos, Integer.valueOf(CardNumberFormat.defaultLogo));
        viewModel.cardLogos.setValue(logosWithDefault);
        viewModel.supportedTypes = list;
    }

    public final CardInputViewModel getCardViewModel() {
        return (CardInputViewModel) this.cardViewModel.getValue();
    }

    public final CardEntryViewModel getPaymentViewModel() {
        return (CardEntryViewModel) this.paymentViewModel.getValue();
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.dtpl_flow_fragment, container, false);
        Intrinsics.checkNotNullExpressionValue(layout, "inflater.inflate(R.layou…agment, container, false)");
        return layout;
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Must agree with the CardEntryViewModel constructor: in the CVV-only case no step is
        // emitted, so the date/CVV child is shown here directly instead of waiting for a step.
        if (!getPaymentViewModel().hasCvvOnlyCard()) {
            getPaymentViewModel().step.observe(getViewLifecycleOwner(), paymentStep -> onStepChanged(this, paymentStep));
        } else {
            FragmentManager childFragmentManager = getChildFragmentManager();
            Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
            CommonUtilsKt.replaceFragmentWithAnimation(childFragmentManager, new CreditCardDateFragment(), null);
        }
        // Observers are bound to the view lifecycle, so they stop with the view and are registered
        // again when the view is recreated.
        getPaymentViewModel().card.observe(getViewLifecycleOwner(), card -> onCardChanged(this, card));
        getPaymentViewModel().cvv.observe(getViewLifecycleOwner(), str -> onCvvChanged(this, str));
        getCardViewModel().cardTypes.observe(getViewLifecycleOwner(), list -> onCardTypesChanged(this, list));
        getCardViewModel().messages.observe(getViewLifecycleOwner(), stringResolver -> onMessageChanged(this, stringResolver));
    }

    public static final class Companion {
    }
}
