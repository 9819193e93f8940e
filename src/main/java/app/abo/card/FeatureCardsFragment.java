/*
 * Shows the customer's feature cards in a swipeable pager. Behind the pager, a background strip
 * slides left endlessly and takes the selected card's validity color. onStart attaches the
 * presenter and either reuses cards synced within the last two minutes or runs syncCards on the
 * presenter's executor. The presenter answers through the FeatureCardsView methods, chiefly
 * showCards, which builds or rebinds the adapter, inserts a voucher card when enabled, restarts
 * the background animation and queues a refresh through handler 30 seconds later. onPause stops
 * the animation, drops queued refreshes and detaches the page listener that onStart added, and
 * onStop restores the host's app bar and clears the presenter's view.
 */
package app.abo.card;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.base.ResizableViewPager;
import ch.dravitor.mobile.android.ui.base.view.PageIndicatorView;
import ch.dravitor.mobile.android.ui.cards.torrabex.TorraBexView;

import app.customer.model.CustomerRecord;
import app.torrabex.CardSizer;
import app.billing.model.SelectedPurchase;
import app.storage.StorageRecord;
import app.storage.ServiceEnabledStorage;
import app.ui.base.BaseFragment;
import view.card.BaseCardScreen;
import app.voucher.card.VoucherCardFragment;
import app.ui.feature.CardsPresenterCallback;
import app.ui.feature.FeatureCardFragmentAdapter;
import app.ui.feature.FeatureCardsPresenter;
import app.ui.feature.FeatureCardsView;
import app.update.AppUpdateDialog;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.inject.annotation.Inject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;

public class FeatureCardsFragment extends BaseFragment implements FeatureCardsView {

    /**
     * Read by showCards to decide whether the voucher card is added, so it must be injected before
     * the first showCards call.
     */
    @Inject
    public ServiceEnabledStorage enabledServicesStorage;

    /**
     * Created in onCreate and attached in both onViewCreated and onStart; onStop clears its view
     * again.
     */
    public FeatureCardsPresenter presenter;

    public final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger("FeatureCardsFragment");

    public ResizableViewPager cardsPager;

    public LinearLayout backgroundHolder;

    public View emptyView;

    public HorizontalScrollView horizontalScroll;

    public PageIndicatorView pageIndicator;

    /**
     * Both images always receive the same tint from setValidityColor, and the right edge of the
     * first sets how far the background animation travels.
     */
    public ImageView backgroundValidity;
    public ImageView backgroundValidity2;

    public View fullSizeProgress;

    /**
     * Registered in onStart and removed in onPause. Only onPageSelected acts: it moves the
     * indicator and recolors the background for the card now shown.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            pageIndicator.setCurrentPage(position);
            PagerAdapter adapter = cardsPager.getAdapter();

            // The cast holds because the only adapter this fragment hands to the pager is the
            // FeatureCardFragmentAdapter built in setupAdapter.
            if (adapter != null) {
                FeatureCardFragmentAdapter cardsAdapter = (FeatureCardFragmentAdapter) adapter;
                BaseCardScreen card = cardsAdapter.cards.get(position);
                card.setUserVisibleHint(true);
                // Tint the background with the validity color of the selected card.
                if (card.getUserVisibleHint() && card.cardController != null) {
                    // Every card this fragment creates gets this fragment as its cardController,
                    // so this call lands in setValidityColor below and tints both background
                    // images.
                    int color = card.getCardColor();
                    card.cardController.setValidityColor(color);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    /**
     * Only message what 0 is acted on. showCards queues it and onPause removes it, so no refresh fires
     * after onPause.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                presenter.refreshCards();
            }
            return true;
        }
    });

    /**
     * Built once by setupAdapter and kept across showCards calls; its cards list is edited in
     * place when the voucher card is inserted.
     */
    public FeatureCardFragmentAdapter adapter;

    /**
     * Builds the adapter with a single TorraBexFragment at index 0. showCards relies on that first
     * card when it inserts the voucher card at index 1.
     */
    public final void setupAdapter(CustomerRecord customer, SelectedPurchase purchase, EnumSet validity) {

        TorraBexFragment fragment = new TorraBexFragment();

        // A new fragment normally has no arguments yet, so a fresh Bundle is made; an existing one
        // is extended rather than replaced.
        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putSerializable("ticket", purchase);
        fragment.setArguments(arguments);
        fragment.ticket = purchase;
        fragment.cardController = this;
        int version = customer.version;
        // The customer's note is passed on as the photo path and its version as the photo status.
        fragment.userPhotoPath = customer.note;
        fragment.photoStatus = version;

        fragment.setValidity(validity);

        List<BaseCardScreen> cards = new ArrayList<>();

        cards.add(fragment);

        this.adapter = new FeatureCardFragmentAdapter(getChildFragmentManager(), cards);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Requires a MainActivity host or no activity at all; any other host fails this cast.
        MainActivity activity = (MainActivity) getActivity();

        if (activity != null && activity.appBar != null && activity.toolbarShadow != null) {
            activity.appBar.setVisibility(View.GONE);

            activity.toolbarShadow.setVisibility(View.GONE);
        }

        presenter = new FeatureCardsPresenter();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_cards;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes what onStart and showCards set up: the sliding background, every pending
        // 30-second refresh, and the page listener.
        backgroundHolder.clearAnimation();
        handler.removeMessages(0);
        cardsPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        TextView textView = emptyView.findViewById(R.id.list_empty_text);
        textView.setText(R.string.no_tickets_available);
        ((FrameLayout.LayoutParams) emptyView.getLayoutParams()).height = FrameLayout.LayoutParams.MATCH_PARENT;
        hideProgress();
    }

    @Override
    public void setValidityColor(int color) {
        backgroundValidity.clearColorFilter();
        backgroundValidity2.clearColorFilter();
        // MULTIPLY scales each channel of the image by the color, so a white pixel takes the color
        // exactly (255,255,255 with color 0,128,0 gives 0,128,0) while black stays black.
        backgroundValidity.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        backgroundValidity2.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void showProgress() {
        fullSizeProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void openOnboarding() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("sfarOnb", true);

        // With CLEAR_TOP, if a MainActivity already runs in the task, the activities above it are
        // finished before this intent reaches it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
    }

    @Override
    public void showCards(CustomerRecord customer, SelectedPurchase purchase, EnumSet<TorraBexView.ValidityState> validity, boolean isUpdate, boolean isSynced) {
        // The pager's adapter is read before anything changes, so the checks below see the state
        // at entry: both null on the first call, and both set on later calls with the same view.
        PagerAdapter adapter = cardsPager.getAdapter();

        if (adapter == null && this.adapter == null) {
            setupAdapter(customer, purchase, validity);

            cardsPager.setAdapter(this.adapter);
        }

        // The voucher card is created before the check but is inserted only if the list holds none
        // yet.
        if (enabledServicesStorage.isVoucherCardEnabled()) {
            FeatureCardFragmentAdapter cardsAdapter = this.adapter;
            BaseCardScreen voucherCard = new VoucherCardFragment();
            voucherCard.cardController = this;
            List<BaseCardScreen> cards = cardsAdapter.cards;
            if (cards != null) {
                // Add the voucher card as second page unless it is already there.
                boolean hasVoucherCard = false;
                for (BaseCardScreen card : cards) {
                    if (card instanceof VoucherCardFragment) {
                        hasVoucherCard = true;
                        break;
                    }
                }
                if (!hasVoucherCard) {
                    // Index 1 is valid because the list always holds the TorraBexFragment at 0. The
                    // check above keeps repeated calls from adding a second voucher card.
                    cardsAdapter.cards.add(1, voucherCard);
                }
            }
            pageIndicator.setVisibility(View.VISIBLE);
        }

        // Taken when the pager already had an adapter. A synced result reattaches the adapter so
        // the pager rebuilds every page; otherwise only notifyDataSetChanged is sent.
        if (adapter != null) {
            this.adapter.bindTicket(customer, purchase, validity);

            if (isSynced) {
                cardsPager.setAdapter(this.adapter);
            } else {
                this.adapter.notifyDataSetChanged();
            }
        }

        // Covers a new pager with the adapter kept from before, as after the view is recreated. It
        // also runs on a first call, since setupAdapter has just set the field, and that is where
        // the new adapter gets bound to the ticket.
        if (adapter == null && this.adapter != null) {
            this.adapter.bindTicket(customer, purchase, validity);

            cardsPager.setAdapter(this.adapter);
        }

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // A page index passed in the arguments is applied once and then removed, so later
            // refreshes keep the page the user is on.
            if (bundle.containsKey("akdmaJJ123asdsd")) {
                int page = bundle.getInt("akdmaJJ123asdsd");
                cardsPager.setCurrentItem(page);
                bundle.remove("akdmaJJ123asdsd");
            }
        }

        // The indicator is sized after the voucher insert so its count includes that card, e.g.
        // two pages when the voucher card is enabled.
        if (this.adapter != null) {
            int numberOfPages = this.adapter.getCount();
            pageIndicator.setNumberOfPages(numberOfPages);
            int currentPage = cardsPager.getCurrentItem();
            pageIndicator.setCurrentPage(currentPage);
        }

        // The strip slides from x 0 to minus the right edge of the first validity image over 15
        // seconds, restarting endlessly at constant speed; a right edge of 1080 px moves 72 px per
        // second. Clearing first stops the previous run so animations do not stack.
        backgroundHolder.clearAnimation();
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, -backgroundValidity.getRight(),
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f);
        translateAnimation.setDuration(15000);
        translateAnimation.setRepeatCount(-1);
        translateAnimation.setRepeatMode(Animation.RESTART);
        translateAnimation.setInterpolator(new LinearInterpolator());
        backgroundHolder.setAnimation(translateAnimation);
        backgroundHolder.startAnimation(translateAnimation);
        // Each call queues its own refresh message 30 seconds later, and onPause removes all of
        // them.
        handler.sendEmptyMessageDelayed(0, 30000);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        cardsPager = view.findViewById(R.id.cardsPager);
        backgroundHolder = view.findViewById(R.id.backgroundHolder);
        backgroundValidity = view.findViewById(R.id.backgroundValidity);
        backgroundValidity2 = view.findViewById(R.id.backgroundValidity2);
        fullSizeProgress = view.findViewById(R.id.fullSizeProgress);
        emptyView = view.findViewById(R.id.list_empty);
        horizontalScroll = view.findViewById(R.id.horizontalScroll);
        pageIndicator = view.findViewById(R.id.pageIndicatorView);


        if (bundle != null) {
            // Restores the page saved by onSaveInstanceState, or page 0 when none was saved.
            int page = bundle.getInt("selected_page", 0);
            cardsPager.setCurrentItem(page);
            pageIndicator.setCurrentPage(page);
        }

        final CardSizer cardSizer = App.getComponent().getTicketSizeService();
        // A negative margin makes neighbouring pages overlap by the card gap, e.g. a gap of 16
        // gives a margin of -16; without a sizer the overlap is 1 px.
        cardsPager.setPageMargin(cardSizer != null ? cardSizer.getCardGap() * -1 : -1);
        // Keeps up to five pages on each side of the current one alive, so card fragments are not
        // torn down while swiping.
        cardsPager.setOffscreenPageLimit(5);
        cardsPager.setPagingEnabled(true);
        horizontalScroll.setHorizontalScrollBarEnabled(false);
        // Consume touch event
        horizontalScroll.setOnTouchListener((v, event) -> true);

        presenter.attachView(this);

        Activity activity = getActivity();


        // The rating dialog is considered only when the launching intent carries this flag as
        // true; storage.key is compared with the value saved when the dialog was last dismissed.
        if (activity != null && activity.getIntent().getBooleanExtra("appRatingDialog.ShouldShow", false)) {
            AppUpdateDialog dialog = new AppUpdateDialog(activity);
            StorageRecord storage = dialog.settings;
            String dismissedVersion = storage.store.getPreferences().getString("ar.lastDismissed.appVersion", null);
            // Only ask again if the dialog was not dismissed for this app version.
            if (dismissedVersion == null || !dismissedVersion.equals(storage.key)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(dialog.context);
                builder.setTitle(R.string.ratingDialogTitle);
                builder.setMessage(R.string.ratingDialogMessage);
                builder.setPositiveButton(R.string.ratingDialogOKButton, dialog::onUpdateClick);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setNegativeButton(R.string.ratingDialogCancelButton, dialog::onLaterClick);
                builder.show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Nothing is saved when the view was never created; onViewCreated reads the page back with
        // 0 as its default.
        if (cardsPager != null)
            bundle.putInt("selected_page", cardsPager.getCurrentItem());
    }

    @Override
    public void onStart() {
        super.onStart();

        FragmentActivity fragmentActivity = getActivity();

        // The app bar and its shadow are hidden only when the host is a MainActivity; onStop shows
        // them again.
        if (fragmentActivity instanceof MainActivity) {

            MainActivity activity = (MainActivity) fragmentActivity;

            if (activity != null && activity.appBar != null && activity.toolbarShadow != null) {
                activity.appBar.setVisibility(View.GONE);
                activity.toolbarShadow.setVisibility(View.GONE);
            }
        }

        presenter.attachView(this);

        // Progress shows before loading starts. Cards then come either directly from refreshCards
        // or from syncCards on the presenter's executor, with CardsPresenterCallback receiving the
        // result.
        presenter.getView().showProgress();

        // calendar becomes lastSync plus two minutes; with no lastSync it stays at now, and the
        // reuse branch is skipped anyway because it requires lastSync.
        Calendar calendar = Calendar.getInstance();

        if (presenter.lastSync != null) {
            calendar.setTime(presenter.lastSync);
            calendar.add(Calendar.MINUTE, 2);
        }

        // Reuse the loaded cards if they were synced within the last two minutes, else load them again.
        if (presenter.ticketInfo != null && presenter.ticketCard != null && presenter.lastSync != null
                && !Calendar.getInstance().after(calendar) ) {
            presenter.refreshCards();
        } else {
            ListeningExecutorBase executor = presenter.gateway;
            Callable callable = () -> presenter.syncCards();
            ListeningExecutorService executorService = executor.executor;
            HandlerFactory handlerFactory = executor.handlerFactory;
            ListenableFuture future = executorService.submit(callable);
            new ChainedFuture<>(future, executorService, handlerFactory).addListener(new CardsPresenterCallback(presenter));
        }

        // Added here and removed in onPause, so swipes update the indicator only between those two
        // calls.
        cardsPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Same MainActivity requirement as onCreate; this restores the app bar and shadow that
        // onCreate and onStart hid.
        MainActivity activity = (MainActivity) getActivity();

        if (activity != null && activity.appBar != null && activity.toolbarShadow != null) {
            activity.appBar.setVisibility(View.VISIBLE);
            activity.toolbarShadow.setVisibility(View.VISIBLE);
        }

        // Clearing the view detaches the presenter until onStart attaches it again.
        presenter.view = null;
    }

    @Override
    public void hideProgress() {
        fullSizeProgress.setVisibility(View.GONE);
    }
}
