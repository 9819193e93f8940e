/*
 * Fragment for the voucher card, active only when the enabled-services storage reports the voucher
 * card as enabled. onViewCreated points the presenter at this fragment and runs init, which finds
 * the onboarding view. onStart then asks the presenter's view to bind it: the ticket is inflated
 * and the open-portal button is hooked. A click fetches the voucher URL from the account service
 * on the injected executor and opens it through OpenPortalCallback. The injected fields must be
 * set before onViewCreated, because init reads the storage.
 */
package app.voucher.card;

import android.os.Bundle;
import android.view.View;

import app.account.service.AccountService;
import app.storage.ServiceEnabledStorage;
import view.card.BaseCardScreen;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.cards.vouchercard.VoucherCardOnboardingView;

import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.inject.annotation.Inject;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Callable;

public class VoucherCardFragment extends BaseCardScreen implements VoucherCardView {

  public static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(VoucherCardFragment.class);

  @Inject
  public AccountService customerSyncService;

  @Inject
  public ListeningExecutorBase dispatch;

  @Inject
  public ServiceEnabledStorage enabledServicesStorage;

  public VoucherCardPresenter presenter = new VoucherCardPresenter();

  /**
   * Stays null when the voucher card is disabled or when init finds no view.
   */
  public VoucherCardOnboardingView onboardingView;


  @Override
  public int getLayoutResId() {
    return R.layout.fragment_voucher_card;
  }

  @Override
  public int getCardColor() {
    return androidx.core.content.ContextCompat.getColor(App.getInstance(), R.color.valid_abo);
  }

  /**
   * The presenter's view must be set before init runs and before onStart reads it through
   * presenter.getView().
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    presenter.view = this;

    init();
  }


  public void onOpenPortalClicked(View view) {
    // getVoucherUrl runs on the executor, not on the clicking thread.
    Callable callable = () -> customerSyncService.getVoucherUrl();
    ListeningExecutorService executor = dispatch.executor;
    ListenableFuture future = executor.submit(callable);
    new ChainedFuture<>(future, executor, dispatch.handlerFactory).addListener(new OpenPortalCallback(this));
  }

  @Override
  public void init() {
    // When the voucher card is disabled, onboardingView stays null; onStart checks the same flag before
    // binding.
    if (!enabledServicesStorage.isVoucherCardEnabled()) {
      return;
    }

    View contentView = getView();
    if (contentView != null) {
      onboardingView = contentView.findViewById(R.id.voucherCardOnboardingView);
    }
  }

  @Override
  public void bindOnboarding() {
    // Needs onboardingView to be non-null. onStart runs on every start, so the ticket inflation
    // and listener setup repeat each time.
    onboardingView.inflateTicket();

    onboardingView.getOpenPortalButton().setOnClickListener(this::onOpenPortalClicked);
  }

  @Override
  public void onStart() {
    super.onStart();
    if (enabledServicesStorage.isVoucherCardEnabled()) {
      presenter.getView().bindOnboarding();
    }
  }

}
