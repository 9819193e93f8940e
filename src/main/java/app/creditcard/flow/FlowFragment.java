package app.creditcard.flow;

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
import app.payment.sdk.ui.TransactionViewModel;
import app.payment.sdk.web.WebProcess;

import ch.datatrans.payment.R;
import ch.datatrans.payment.exception.TransactionException;
import ch.datatrans.payment.paymentmethods.Card;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;

import common.android.ui.TextResource;

import java.util.List;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

/**
 * Hosts the credit-card flow. TransactionViewModel and PaymentViewModel live in the activity's
 * store and are shared with it, while CardInputViewModel and CreditCardFlowViewModel live in this
 * fragment's store.
 */
public final class FlowFragment extends Fragment {
  static {
    new Companion();
  }

  /**
   * Scoped to the activity's ViewModelStore, so every fragment of the activity gets the same
   * instance.
   */
  public final Lazy transactionViewModel$delegate = CommonUtilsKt.viewModelLazy(this, Reflection.a(TransactionViewModel.class), new Function0<ViewModelStore>() {

    @Override
    public final ViewModelStore invoke() {
      ViewModelStore viewModelStore = E0().getViewModelStore();
      Intrinsics.c(viewModelStore, "requireActivity().viewModelStore");
      return viewModelStore;
    }
  }, new Function0<ViewModelProvider.Factory>() {

    @Override
    public final ViewModelProvider.Factory invoke() {
      ViewModelProvider.Factory defaultViewModelProviderFactory = E0().getDefaultViewModelProviderFactory();
      Intrinsics.c(defaultViewModelProviderFactory, "requireActivity().defaultViewModelProviderFactory");
      return defaultViewModelProviderFactory;
    }
  });
  /**
   * Also activity-scoped, so footer, error and back calls reach the activity-wide payment UI
   * state.
   */
  public final Lazy flowViewModel$delegate = CommonUtilsKt.viewModelLazy(this, Reflection.a(PaymentViewModel.class), new Function0<ViewModelStore>() {

    @Override
    public final ViewModelStore invoke() {
      ViewModelStore viewModelStore = E0().getViewModelStore();
      Intrinsics.c(viewModelStore, "requireActivity().viewModelStore");
      return viewModelStore;
    }
  }, new Function0<ViewModelProvider.Factory>() {

    @Override
    public final ViewModelProvider.Factory invoke() {
      ViewModelProvider.Factory defaultViewModelProviderFactory = E0().getDefaultViewModelProviderFactory();
      Intrinsics.c(defaultViewModelProviderFactory, "requireActivity().defaultViewModelProviderFactory");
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
    // Fragment-scoped. It uses this fragment's default factory when the owner supplies none.
    this.cardSelectViewModel$delegate = CommonUtilsKt.viewModelLazy(this, Reflection.a(CardInputViewModel.class), new Function0<ViewModelStore>() {

      @Override
      public final ViewModelStore invoke() {
        ViewModelStore viewModelStore = cardSelectOwnerProducer.invoke().getViewModelStore();
        Intrinsics.c(viewModelStore, "ownerProducer().viewModelStore");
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
        Intrinsics.c(factory, "(ownerProducer() as? Has\u2026tViewModelProviderFactory");
        return factory;
      }
    });
    final Function0<ViewModelStoreOwner> ownerProducer = new Function0<ViewModelStoreOwner>() {

      @Override
      public final ViewModelStoreOwner invoke() {
        return FlowFragment.this;
      }
    };
    // The factory is consulted only when no CreditCardFlowViewModel is in this fragment's store
    // yet. The request is therefore taken from the transaction model once per store, not on every
    // lookup.
    final Function0<ViewModelProvider.Factory> factoryProducer = new Function0<ViewModelProvider.Factory>() {
      public final ViewModelProvider.Factory invoke() {
        // Reading getTransactionViewModel() here forces the activity-scoped model to exist before
        // the flow model is built from its request.
        return new TransactionViewModelFactory(getTransactionViewModel().paymentRequest.copy());
      }
    };
    this.processViewModel$delegate = CommonUtilsKt.viewModelLazy(this, Reflection.a(CreditCardFlowViewModel.class), new Function0<ViewModelStore>() {

      @Override
      public final ViewModelStore invoke() {
        ViewModelStore viewModelStore = ownerProducer.invoke().getViewModelStore();
        Intrinsics.c(viewModelStore, "ownerProducer().viewModelStore");
        return viewModelStore;
      }
    }, factoryProducer);
  }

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

  /**
   * Rejects a request whose payment method type is null or not a credit card, throwing
   * IllegalArgumentException. Later steps assume a card flow.
   */
  @Override
  public void R(Bundle bundle) {
    // sets the base class's call flag directly
    K = true;
    PaymentMethodType paymentMethodType = getTransactionViewModel().paymentRequest.paymentMethodType;
    if (paymentMethodType == null || !paymentMethodType.isCreditCard$lib_release()) {
      throw new IllegalArgumentException("Failed requirement.".toString());
    }
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    Intrinsics.d(layoutInflater, "inflater");
    View inflate = layoutInflater.inflate(R.layout.dtpl_flow_fragment, viewGroup, false);
    Intrinsics.c(inflate, "inflater.inflate(R.layou\u2026agment, container, false)");
    return inflate;
  }

  @Override
  public void onViewCreated(View view, Bundle bundle) {
    Intrinsics.d(view, "view");
    CardInputViewModel cardSelectViewModel = getCardSelectViewModel();
    // The card input model gets the list of card types accepted for this flow's request.
    List<PaymentMethodType> cardTypes = getProcessViewModel().cardTypes;
    cardSelectViewModel.getClass();
    Intrinsics.d(cardTypes, "cards");
    cardSelectViewModel.cardTypes.j(cardTypes);
    CardInputViewModel buttonViewModel = getCardSelectViewModel();
    PaymentRequest paymentRequest = getProcessViewModel().paymentRequest;
    TextResource buttonText;
    // A registration takes precedence over a payment. Without a registration, payment must be
    // non-null, or checkNotNull throws.
    if (paymentRequest.registration != null) {
      buttonText = new TextResource(R.string.confirm_registration_button);
    } else {
      Payment payment = paymentRequest.payment;
      Intrinsics.checkNotNull(payment);
      buttonText = new TextResource(R.string.confirm_pay_amount_button, payment.localizedPriceDescription);
    }
    buttonViewModel.postMessage(buttonText);
    getCardSelectViewModel().card.observe(K(), card -> onViewCreated$lambda1(this, card));
    getProcessViewModel().nextScreenEvent.observe(K(), unit -> onViewCreated$lambda2(this, unit));
    getProcessViewModel().errorEvent.observe(K(), errorModel -> onViewCreated$lambda3(this, errorModel));
    // transactionErrorEvent, transactionEvent, backStackEvent and webProcessEvent are observed
    // with the fragment itself as owner, the others with K().
    getProcessViewModel().transactionErrorEvent.observe(this, exception -> onViewCreated$lambda4(this, exception));
    getProcessViewModel().transactionEvent.observe(this, request -> onViewCreated$lambda5(this, request));
    getProcessViewModel().loadingEvent.observe(K(), showLoading -> onViewCreated$lambda6(this, showLoading));
    getProcessViewModel().backStackEvent.observe(this, unit -> onViewCreated$lambda7(this, unit));
    getProcessViewModel().webProcessEvent.observe(this, webProcess -> onViewCreated$lambda8(this, webProcess));
  }

  /**
   * Stores the chosen card on the flow model's request, then starts its requests asynchronously in
   * the view-model scope. Each card emission starts a new run.
   */
  public static final void onViewCreated$lambda1(FlowFragment flowFragment, Card card) {
    Intrinsics.d(flowFragment, "this$0");
    flowFragment.getProcessViewModel().paymentRequest.setCard(card);
    CreditCardFlowViewModel processViewModel = flowFragment.getProcessViewModel();
    processViewModel.getClass();
    CommonUtilsKt.startAsync$default(CommonUtilsKt.getViewModelScope(processViewModel), null, null, new StartRequestsContinuation(processViewModel, null), 3, null);
  }

  /**
   * Hides the footer and swaps in a new CardInputFragment through m().
   */
  public static final void onViewCreated$lambda2(FlowFragment flowFragment, Unit unit) {
    Intrinsics.d(flowFragment, "this$0");
    CardInputFragment cardInputFragment = new CardInputFragment();
    flowFragment.getFlowViewModel().setFooterVisible(false);
    FragmentManager fragmentManager = flowFragment.m();
    Intrinsics.c(fragmentManager, "childFragmentManager");
    CommonUtilsKt.replaceFragmentWithAnimation(fragmentManager, cardInputFragment, null);
  }

  /**
   * A null error model clears any shown error instead of showing one.
   */
  public static final void onViewCreated$lambda3(FlowFragment flowFragment, ErrorModel errorModel) {
    Intrinsics.d(flowFragment, "this$0");
    if (errorModel != null) {
      flowFragment.getFlowViewModel().showError(errorModel);
    } else {
      flowFragment.getFlowViewModel().clearError();
    }
  }

  /**
   * Passes the flow model's request, not the transaction model's, so the card set during this flow
   * goes with the error.
   */
  public static final void onViewCreated$lambda4(FlowFragment flowFragment, TransactionException transactionException) {
    Intrinsics.d(flowFragment, "this$0");
    TransactionViewModel transactionViewModel = flowFragment.getTransactionViewModel();
    PaymentRequest paymentRequest = flowFragment.getProcessViewModel().paymentRequest;
    Intrinsics.c(transactionException, "exception");
    transactionViewModel.onTransactionError(paymentRequest, transactionException);
  }

  /**
   * Success is reported with the request carried by the event.
   */
  public static final void onViewCreated$lambda5(FlowFragment flowFragment, PaymentRequest paymentRequest) {
    Intrinsics.d(flowFragment, "this$0");
    TransactionViewModel transactionViewModel = flowFragment.getTransactionViewModel();
    Intrinsics.c(paymentRequest, "it");
    transactionViewModel.onTransactionSuccess(paymentRequest);
  }

  /**
   * The loading flag drives footer visibility.
   */
  public static final void onViewCreated$lambda6(FlowFragment flowFragment, Boolean bool) {
    Intrinsics.d(flowFragment, "this$0");
    PaymentViewModel flowViewModel = flowFragment.getFlowViewModel();
    Intrinsics.c(bool, "showLoading");
    flowViewModel.setFooterVisible(bool.booleanValue());
  }

  /**
   * The footer is always hidden. The back request goes up to the payment model only when m().I()
   * holds nothing, so no screen remains inside this flow.
   */
  public static final void onViewCreated$lambda7(FlowFragment flowFragment, Unit unit) {
    Intrinsics.d(flowFragment, "this$0");
    flowFragment.getFlowViewModel().setFooterVisible(false);
    if (flowFragment.m().I().isEmpty()) {
      flowFragment.getFlowViewModel().requestBack();
    }
  }

  /**
   * The footer is shown while a web process runs.
   */
  public static final void onViewCreated$lambda8(FlowFragment flowFragment, WebProcess webProcess) {
    Intrinsics.d(flowFragment, "this$0");
    flowFragment.getFlowViewModel().setFooterVisible(true);
    PaymentViewModel flowViewModel = flowFragment.getFlowViewModel();
    Intrinsics.c(webProcess, "process");
    flowViewModel.getClass();
    Intrinsics.d(webProcess, "webProcess");
    // webProcess is assigned before closeRequest fires, so its observers read the new process.
    flowViewModel.webProcess = webProcess;
    flowViewModel.closeRequest.i(null);
  }

  public static final class Companion {
  }
}
