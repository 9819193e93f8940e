/*
 * Hosts the credit card payment screen and links the fragment-scoped flow view model to the
 * activity-wide payment and transaction view models. When the view is created, it passes the
 * allowed card types and the confirm button text to the card input model. It then observes the
 * flow model's events: a chosen card starts the requests, results go to TransactionViewModel, and
 * error, loading, back and web-process events drive error display, footer visibility and
 * navigation. The flow model is built from the transaction model's request, so the fragment must
 * be attached to its activity before that model is first read.
 */
package app.creditcard.flow;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import app.util.CommonUtilsKt;
import app.payment.model.Payment;
import app.payment.model.PaymentRequest;
import app.payment.ui.ErrorModel;
import app.payment.ui.PaymentViewModel;
import app.payment.ui.TransactionViewModel;
import app.payment.sdk.web.WebProcess;

import ch.datatrans.payment.R;
import ch.datatrans.payment.exception.TransactionException;
import ch.datatrans.payment.paymentmethods.Card;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;

import app.net.FormattedStringResolver;

import java.util.List;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class FlowFragment extends Fragment {
  static {
    new Companion();
  }

  /**
   * Scoped to the activity's ViewModelStore, so other fragments of the same activity get the same
   * instance; requireActivity throws if the fragment is not attached when this is first read.
   */
  public final Lazy transactionViewModel$delegate = CommonUtilsKt.viewModelLazy(this, Reflection.getOrCreateKotlinClass(TransactionViewModel.class), new Function0<ViewModelStore>() {

    @Override
    public final ViewModelStore invoke() {
      ViewModelStore viewModelStore = requireActivity().getViewModelStore();
      Intrinsics.checkNotNullExpressionValue(viewModelStore, "requireActivity().viewModelStore");
      return viewModelStore;
    }
  }, new Function0<ViewModelProvider.Factory>() {

    @Override
    public final ViewModelProvider.Factory invoke() {
      ViewModelProvider.Factory defaultViewModelProviderFactory = requireActivity().getDefaultViewModelProviderFactory();
      Intrinsics.checkNotNullExpressionValue(defaultViewModelProviderFactory, "requireActivity().defaultViewModelProviderFactory");
      return defaultViewModelProviderFactory;
    }
  });
  /**
   * Also activity-scoped and built with the activity's default factory; this model handles footer
   * visibility, error display, back navigation and the current web process.
   */
  public final Lazy flowViewModel$delegate = CommonUtilsKt.viewModelLazy(this, Reflection.getOrCreateKotlinClass(PaymentViewModel.class), new Function0<ViewModelStore>() {

    @Override
    public final ViewModelStore invoke() {
      ViewModelStore viewModelStore = requireActivity().getViewModelStore();
      Intrinsics.checkNotNullExpressionValue(viewModelStore, "requireActivity().viewModelStore");
      return viewModelStore;
    }
  }, new Function0<ViewModelProvider.Factory>() {

    @Override
    public final ViewModelProvider.Factory invoke() {
      ViewModelProvider.Factory defaultViewModelProviderFactory = requireActivity().getDefaultViewModelProviderFactory();
      Intrinsics.checkNotNullExpressionValue(defaultViewModelProviderFactory, "requireActivity().defaultViewModelProviderFactory");
      return defaultViewModelProviderFactory;
    }
  });
  public final Lazy cardSelectViewModel$delegate;
  public final Lazy processViewModel$delegate;

  public FlowFragment() {
    final Function0<ViewModelStoreOwner> cardSelectOwnerProducer = new Function0<ViewModelStoreOwner>() {

      @Override
      public final ViewModelStoreOwner invoke() {
        return FlowFragment.this;
      }
    };
    // Scoped to this fragment's own store, so other screens do not share it; the factory falls
    // back to the fragment's default factory when the owner offers none.
    this.cardSelectViewModel$delegate = CommonUtilsKt.viewModelLazy(this, Reflection.getOrCreateKotlinClass(CardInputViewModel.class), new Function0<ViewModelStore>() {

      @Override
      public final ViewModelStore invoke() {
        ViewModelStore viewModelStore = cardSelectOwnerProducer.invoke().getViewModelStore();
        Intrinsics.checkNotNullExpressionValue(viewModelStore, "ownerProducer().viewModelStore");
        return viewModelStore;
      }
    }, new Function0<ViewModelProvider.Factory>() {

      @Override
      public final ViewModelProvider.Factory invoke() {
        Object owner = cardSelectOwnerProducer.invoke();
        ViewModelProvider.Factory factory = null;
        HasDefaultViewModelProviderFactory factoryOwner = owner instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) owner : null;
        if (factoryOwner != null) {
          factory = factoryOwner.getDefaultViewModelProviderFactory();
        }
        if (factory == null) {
          factory = FlowFragment.this.getDefaultViewModelProviderFactory();
        }
        Intrinsics.checkNotNullExpressionValue(factory, "(ownerProducer() as? Has\u2026tViewModelProviderFactory");
        return factory;
      }
    });
    final Function0<ViewModelStoreOwner> ownerProducer = new Function0<ViewModelStoreOwner>() {

      @Override
      public final ViewModelStoreOwner invoke() {
        return FlowFragment.this;
      }
    };
    // Reads getTransactionViewModel, so the activity-wide transaction model exists before the flow
    // model; the flow model gets the result of paymentRequest.copy() instead of the shared request
    // object.
    final Function0<ViewModelProvider.Factory> factoryProducer = new Function0<ViewModelProvider.Factory>() {
      public final ViewModelProvider.Factory invoke() {
        return new TransactionViewModelFactory(getTransactionViewModel().paymentRequest.copy());
      }
    };
    // Fragment-scoped like the card input model, but created through TransactionViewModelFactory
    // instead of a default factory.
    this.processViewModel$delegate = CommonUtilsKt.viewModelLazy(this, Reflection.getOrCreateKotlinClass(CreditCardFlowViewModel.class), new Function0<ViewModelStore>() {

      @Override
      public final ViewModelStore invoke() {
        ViewModelStore viewModelStore = ownerProducer.invoke().getViewModelStore();
        Intrinsics.checkNotNullExpressionValue(viewModelStore, "ownerProducer().viewModelStore");
        return viewModelStore;
      }
    }, factoryProducer);
  }

  /**
   * Each getter creates its model on the first call and returns the cached instance after that.
   */
  public final CardInputViewModel getCardSelectViewModel() {
    return (CardInputViewModel) this.cardSelectViewModel$delegate.getValue();
  }

  public final CreditCardFlowViewModel getProcessViewModel() {
    return (CreditCardFlowViewModel) this.processViewModel$delegate.getValue();
  }

  public final PaymentViewModel getFlowViewModel() {
    return (PaymentViewModel) this.flowViewModel$delegate.getValue();
  }

  public final TransactionViewModel getTransactionViewModel() {
    return (TransactionViewModel) this.transactionViewModel$delegate.getValue();
  }

  @Override
  public void onActivityCreated(Bundle bundle) {
    // sets the base class's call flag directly
    super.onActivityCreated(bundle);
    // Throws IllegalArgumentException when the request has no payment method type or has one that
    // is not a credit card.
    PaymentMethodType paymentMethodType = getTransactionViewModel().paymentRequest.paymentMethodType;
    if (paymentMethodType == null || !paymentMethodType.isCreditCard()) {
      throw new IllegalArgumentException("Failed requirement.".toString());
    }
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
    // The view is inflated without attaching it to the container, because the fragment manager
    // attaches the returned view itself.
    View inflate = layoutInflater.inflate(R.layout.dtpl_flow_fragment, viewGroup, false);
    Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layou\u2026agment, container, false)");
    return inflate;
  }

  @Override
  public void onViewCreated(View view, Bundle bundle) {
    Intrinsics.checkNotNullParameter(view, "view");
    CardInputViewModel cardSelectViewModel = getCardSelectViewModel();
    // The card types come from the flow model and are posted rather than set, so the card input
    // model's observers receive them on the main thread.
    List<PaymentMethodType> cardTypes = getProcessViewModel().cardTypes;
    cardSelectViewModel.getClass();
    Intrinsics.checkNotNullParameter(cardTypes, "cards");
    cardSelectViewModel.cardTypes.postValue(cardTypes);
    CardInputViewModel buttonViewModel = getCardSelectViewModel();
    PaymentRequest paymentRequest = getProcessViewModel().paymentRequest;
    FormattedStringResolver buttonText;
    // A pending payment means a card registration, so the button confirms registration; otherwise
    // it shows the pay label with the payment's localized price, and checkNotNull throws if the
    // payment is missing.
    if (paymentRequest.pendingPayment != null) {
      buttonText = new FormattedStringResolver(R.string.confirm_registration_button, new Object[0]);
    } else {
      Payment payment = paymentRequest.payment;
      Intrinsics.checkNotNull(payment);
      buttonText = new FormattedStringResolver(R.string.confirm_pay_amount_button, new Object[]{payment.localizedPriceDescription});
    }
    buttonViewModel.postMessage(buttonText);
    // The observers are tied to the view lifecycle, so they stop when the view is destroyed and
    // are registered again each time the view is recreated.
    getCardSelectViewModel().card.observe(getViewLifecycleOwner(), card -> onViewCreated$lambda1(this, card));
    getProcessViewModel().nextScreenEvent.observe(getViewLifecycleOwner(), unit -> onViewCreated$lambda2(this, unit));
    getProcessViewModel().errorEvent.observe(getViewLifecycleOwner(), errorModel -> onViewCreated$lambda3(this, errorModel));
    // transactionErrorEvent, transactionEvent, backStackEvent and webProcessEvent are observed
    // with getViewLifecycleOwner(), like the others.
    getProcessViewModel().transactionErrorEvent.observe(getViewLifecycleOwner(), exception -> onViewCreated$lambda4(this, exception));
    getProcessViewModel().transactionEvent.observe(getViewLifecycleOwner(), request -> onViewCreated$lambda5(this, request));
    getProcessViewModel().loadingEvent.observe(getViewLifecycleOwner(), showLoading -> onViewCreated$lambda6(this, showLoading));
    // backStackEvent hides the footer and leaves the flow only when no child screen remains; both
    // clear-state actions emit it.
    getProcessViewModel().backStackEvent.observe(getViewLifecycleOwner(), unit -> onViewCreated$lambda7(this, unit));
    getProcessViewModel().webProcessEvent.observe(getViewLifecycleOwner(), webProcess -> onViewCreated$lambda8(this, webProcess));
  }

  /**
   * Stores the chosen card on the flow model's request, then launches startRequests in the flow
   * model's own coroutine scope, so the work belongs to the view model and not to this view.
   */
  public static final void onViewCreated$lambda1(FlowFragment flowFragment, Card card) {
    Intrinsics.checkNotNullParameter(flowFragment, "this$0");
    flowFragment.getProcessViewModel().paymentRequest.setCard(card);
    CreditCardFlowViewModel processViewModel = flowFragment.getProcessViewModel();
    processViewModel.getClass();
    CommonUtilsKt.startAsyncWithDefaults(CommonUtilsKt.getViewModelScope(processViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
        (scope, continuation) -> StartRequestsContinuationKt.startRequests(processViewModel, continuation));
  }

  /**
   * Hides the footer and swaps in a new CardInputFragment through getChildFragmentManager().
   */
  public static final void onViewCreated$lambda2(FlowFragment flowFragment, Unit unit) {
    Intrinsics.checkNotNullParameter(flowFragment, "this$0");
    CardInputFragment cardInputFragment = new CardInputFragment();
    flowFragment.getFlowViewModel().setFooterVisible(false);
    FragmentManager fragmentManager = flowFragment.getChildFragmentManager();
    Intrinsics.checkNotNullExpressionValue(fragmentManager, "childFragmentManager");
    CommonUtilsKt.replaceFragmentWithAnimation(fragmentManager, cardInputFragment, null);
  }

  /**
   * A null error model, as emitted by the clear actions and AuthenticationFailureAction, removes
   * the shown error; any other value is displayed.
   */
  public static final void onViewCreated$lambda3(FlowFragment flowFragment, ErrorModel errorModel) {
    Intrinsics.checkNotNullParameter(flowFragment, "this$0");
    if (errorModel != null) {
      flowFragment.getFlowViewModel().showError(errorModel);
    } else {
      flowFragment.getFlowViewModel().clearError();
    }
  }

  /**
   * Forwards failures, such as the AuthenticationException built by AuthenticationFailureAction,
   * to the activity-wide transaction model together with the flow's request.
   */
  public static final void onViewCreated$lambda4(FlowFragment flowFragment, TransactionException transactionException) {
    Intrinsics.checkNotNullParameter(flowFragment, "this$0");
    TransactionViewModel transactionViewModel = flowFragment.getTransactionViewModel();
    PaymentRequest paymentRequest = flowFragment.getProcessViewModel().paymentRequest;
    Intrinsics.checkNotNullExpressionValue(transactionException, "exception");
    transactionViewModel.onTransactionError(paymentRequest, transactionException);
  }

  /**
   * Hands the request of a finished transaction to the activity-wide model as a success.
   */
  public static final void onViewCreated$lambda5(FlowFragment flowFragment, PaymentRequest paymentRequest) {
    Intrinsics.checkNotNullParameter(flowFragment, "this$0");
    TransactionViewModel transactionViewModel = flowFragment.getTransactionViewModel();
    Intrinsics.checkNotNullExpressionValue(paymentRequest, "it");
    transactionViewModel.onTransactionSuccess(paymentRequest);
  }

  /**
   * Footer visibility follows the loading flag directly: true shows the footer and false hides it.
   */
  public static final void onViewCreated$lambda6(FlowFragment flowFragment, Boolean bool) {
    Intrinsics.checkNotNullParameter(flowFragment, "this$0");
    PaymentViewModel flowViewModel = flowFragment.getFlowViewModel();
    Intrinsics.checkNotNullExpressionValue(bool, "showLoading");
    flowViewModel.setFooterVisible(bool.booleanValue());
  }

  /**
   * The footer is always hidden. The back request goes up to the payment model only when getChildFragmentManager().getFragments()
   * holds nothing, so no screen remains inside this flow.
   */
  public static final void onViewCreated$lambda7(FlowFragment flowFragment, Unit unit) {
    Intrinsics.checkNotNullParameter(flowFragment, "this$0");
    flowFragment.getFlowViewModel().setFooterVisible(false);
    if (flowFragment.getChildFragmentManager().getFragments().isEmpty()) {
      flowFragment.getFlowViewModel().requestBack();
    }
  }

  /**
   * Shows the footer, stores the web process on the payment model and then emits closeRequest; the
   * process is stored before that emission, so anything reacting to closeRequest can already read
   * it.
   */
  public static final void onViewCreated$lambda8(FlowFragment flowFragment, WebProcess webProcess) {
    Intrinsics.checkNotNullParameter(flowFragment, "this$0");
    flowFragment.getFlowViewModel().setFooterVisible(true);
    PaymentViewModel flowViewModel = flowFragment.getFlowViewModel();
    Intrinsics.checkNotNullExpressionValue(webProcess, "process");
    flowViewModel.getClass();
    Intrinsics.checkNotNullParameter(webProcess, "webProcess");
    flowViewModel.webProcess = webProcess;
    flowViewModel.closeRequest.setValue(null);
  }

  public static final class Companion {
  }
}
