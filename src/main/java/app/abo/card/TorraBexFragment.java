/*
 * Renders one purchased subscription card and sends the card's clicks on to photo upload, the
 * selfie screen, the shop or renewal. onViewCreated binds cardView and registers the fragment as
 * the presenter's view; onResume reads the ticket from the arguments and calls updateUi, which
 * fills the content view and pushes a color worked out from validityFlags. setValidity can refresh
 * the card again later. A renewal asks the presenter's calendar for start dates, then either fills
 * and starts the presenter's OrderFlow through startTicketFlow or shows the already-bought dialog.
 */
package app.abo.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.aboshop.AboShopActivity;
import ch.dravitor.mobile.android.ui.cards.torrabex.TorraBexView;
import ch.dravitor.mobile.android.ui.tickets.seasonticket.AboTicketActivity;

import app.resource.ArticleType;
import app.billing.model.DetailedPurchase;
import app.billing.model.SelectedPurchase;
import app.billing.model.Subscription;
import app.customer.model.Customer;
import app.inject.annotation.Inject;
import app.photo.PersonalPhotoFlow;
import app.identity.IdInputModel;
import app.billing.store.LongPreferenceWriter;
import app.ui.util.StringHelper;
import app.torrabex.ArticleTorraBexLogic;
import order.flow.OrderFlow;
import view.card.BaseCardScreen;
import app.ui.feature.FeatureCardsView;
import abo.card.TorraBexLayout;
import app.ui.util.DateFormats;
import app.ui.util.DialogUtils;
import app.ui.util.EnumSetUtils;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * This class contains the all the User Interface elements to show the user his torraBex.
 *
 */

public class TorraBexFragment extends BaseCardScreen implements TorraBexContract {

    /**
     * Built with the fragment; its constructor reads all its services from the App component, so
     * that component must exist first.
     */
    public TorraBexPresenter presenter = new TorraBexPresenter();

    /**
     * Assigned in onViewCreated; updateUi and onResume use it without a null check.
     */
    public TorraBexView cardView;

    /**
     * Written only through setValidity; read by getCardColor and handed to cardView at the end of
     * updateUi.
     */
    public EnumSet<TorraBexView.ValidityState> validityFlags;

    /**
     * Storage for the timer start, read in updateUi under the ticket signature as key.
     */
    @Inject
    public LongPreferenceWriter purchaseTimeStampStorage;

    /**
     * updateUi branches on these: status 2 with a non-null path shows the photo, status 1 shows
     * the being-reviewed frame, and any other case shows the not-uploaded frame.
     */
    public int photoStatus;
    public String userPhotoPath;

    /**
     * Replaced from the fragment arguments on every onResume; updateUi and onRenewClick expect it
     * to be set.
     */
    public SelectedPurchase ticket;

    /**
     * onPhotoClick gives this shared flow a new IdInputModel before building its intent.
     */
    @Inject
    public PersonalPhotoFlow personalPhotoUploadManager;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_abo;
    }

    @Override
    public int getCardColor() {
        // Color precedence: INVALID picks the invalid color, otherwise NOT_CONFIRMED_ADDRESS or
        // NOT_SYNCED picks not_confirmed, otherwise the valid color.
        ArticleTorraBexLogic aboLogic = App.getComponent().getTicketValidityService();
        App context = App.getInstance2();
        EnumSet<TorraBexView.ValidityState> validityEnumSet = this.validityFlags;
        // A missing validity service ends in a NullPointerException before any color is worked
        // out.
        if (aboLogic == null) {
            throw null;
        }
        int validityColor = EnumSetUtils.containsAny(validityEnumSet, TorraBexView.ValidityState.INVALID)
                ? ContextCompat.getColor(context, R.color.invalid_abo)
                : EnumSetUtils.containsAny(validityEnumSet, TorraBexView.ValidityState.NOT_CONFIRMED_ADDRESS,
                        TorraBexView.ValidityState.NOT_SYNCED)
                ? ContextCompat.getColor(context, R.color.not_confirmed)
                : ContextCompat.getColor(context, R.color.valid_abo);
        // FUTURE_VALID overrides every other flag, so {INVALID, FUTURE_VALID} gives the
        // future-valid background, not the invalid color.
        return EnumSetUtils.containsAll(validityEnumSet, TorraBexView.ValidityState.FUTURE_VALID)
                ? ContextCompat.getColor(context, R.color.future_valid_background)
                : validityColor;
    }

    /**
     * Nothing to prepare here; the view is bound in onViewCreated and filled in onResume.
     */
    @Override
    public void init() {
    }

    public void onPhotoClick(final View v) {
        PersonalPhotoFlow flow = personalPhotoUploadManager;
        Activity context = getActivity();
        if (flow == null) {
            throw null;
        }

        // A new model replaces whatever an earlier photo run left in the shared flow.
        flow.idModel = new IdInputModel();

        Intent intent = flow.createIntent(context);
        context.startActivity(intent);
    }

    public void onSelfieClick(View view) {
        Context context = getActivity();
        Intent intent = new Intent(context, AboTicketActivity.class);
        String ticketExtraKey = AboTicketActivity.EXTRA_ABO_TICKET;
        // Only the base purchase is sent to the selfie screen, under the literal "abo.ticket" key.
        intent.putExtra("abo.ticket", ticket.base);
        startActivity(intent);
    }

    public void onRenewClick(View view) {
        TorraBexPresenter presenter = this.presenter;
        SelectedPurchase ticket = this.ticket;
        if (presenter == null) {
            throw null;
        }

        DetailedPurchase base = ticket.base;
        List<DetailedPurchase> tickets = ticket.asList();
        // A copy of the base subscription, so setting the renewal dates leaves the purchased
        // ticket unchanged.
        Subscription renewal = new Subscription(base.subscription);
        ArticleType documentType = base.details.documentType;
        Subscription.Period period = renewal.cycle;
        Date now = new Date();

        // the first possible start date of the renewed subscription, if any
        Calendar[] startDates = presenter.cardRepository.availableDays(now,
                presenter.ticketService.addTwoMonths(now), period, tickets);
        // Start dates are searched from now up to two months ahead, against every purchase in the
        // ticket; the earliest returned day becomes the start.
        if (startDates != null && startDates.length > 0) {
            Calendar start = startDates[0];
            renewal.startDate = start.getTime();
            // The end date comes from the period and the chosen start, e.g. a start on the 1st
            // with the ticket's cycle gives the date calculateValidUntil returns for that cycle.
            renewal.endDate = presenter.ticketService.calculateValidUntil(period, start).getTime();
            presenter.getView().startTicketFlow(presenter.purchaseFlow, renewal);
        } else {
            // No free start day in the window means the user already holds tickets covering it.
            presenter.getView().showAlreadyBought();
        }
    }

    public void onAboShopClick(View view) {
        startActivity(new Intent(getActivity(), AboShopActivity.class));
    }

    /**
     * Refreshes only when both the old and the new set are non-null and differ; the first call,
     * where the field is still null, and a null argument only store the value.
     */
    public void setValidity(EnumSet<TorraBexView.ValidityState> validity) {
        if (validity != null && this.validityFlags != null && !this.validityFlags.equals(validity)) {
            this.validityFlags = validity;
            updateUi();
        } else {
            this.validityFlags = validity;
        }
    }

    /**
     * Needs ticket (set in onResume) and cardView (set in onViewCreated); both are dereferenced without checks.
     */
    public final void updateUi() {
        // The selected ticket is read through its DetailedPurchase fields for the code, dates,
        // signature and holder.
        DetailedPurchase purchasedTicket = ticket;

        String ticketBarCode = purchasedTicket.sku;
        Subscription subscription = purchasedTicket.subscription;

        Date validityBegin = subscription.startDate;
        Date validityEnd = subscription.endDate;
        String validityCode = purchasedTicket.signature;
        Customer customer = purchasedTicket.details;

        String firstName = customer.firstName;
        String lastName = customer.lastName;
        Date birthDate = customer.birthDate;

        String name = StringHelper.join(firstName, " ", lastName);

        String formattedDate = DateFormats.birthDateFormat.get()
                .format(birthDate);

        TorraBexLayout torraBexContentView = cardView.getAboContentView();
        // True when the ticket's currency field equals either of two fixed codes; the layout
        // receives this through setFreizeitAbo.
        boolean isFreizeitAbo =
                "11023399".equals(this.ticket.currency) ||
                        "10023399".equals(this.ticket.currency);

        torraBexContentView.setFreizeitAbo(isFreizeitAbo);
        torraBexContentView.setQrCodeString(ticketBarCode);
        torraBexContentView.setQrCodeString(ticketBarCode);
        torraBexContentView.setTicketCode(validityCode);
        // The layout's own validityPeriod view receives the start and end dates.
        torraBexContentView.setValidityDates(torraBexContentView.validityPeriod, validityBegin,
                validityEnd);
        torraBexContentView.getPersonalInfoView().setTextTop(name);
        torraBexContentView.getPersonalInfoView().setTextBottom(formattedDate);
        torraBexContentView.setCurrentTicketClass(this.ticket.subscription.slot);

        Date purchaseDate = new Date(this.ticket.purchaseTime);
        Date now = Calendar.getInstance().getTime();

        Calendar purchaseCalendar = Calendar.getInstance();
        purchaseCalendar.setTime(purchaseDate);
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(now);

        int purchaseYear = purchaseCalendar.get(Calendar.YEAR);
        int nowYear = nowCalendar.get(Calendar.YEAR);
        int purchaseDayOfYear = purchaseCalendar.get(Calendar.DAY_OF_YEAR);
        int nowDayOfYear = nowCalendar.get(Calendar.DAY_OF_YEAR);

        // Starts at 1 so purchases from another year always count as a different day; within the
        // same year it is the distance in days of the year.
        int dayDiff = 1;

        if (purchaseYear == nowYear) {
            dayDiff = Math.abs(purchaseDayOfYear - nowDayOfYear);
        }

        SimpleDateFormat formatter = DateFormats.dayMonthFormat.get();

        // Any nonzero difference switches to validityDateFormat, e.g. purchase on day 40 and today
        // day 42 gives 2; only a purchase from today keeps dayMonthFormat.
        if (dayDiff > 0) {
            formatter = DateFormats.validityDateFormat.get();
        }

        // Status 2 with a path shows the photo; status 1 shows the review frame; anything else
        // shows the upload prompt.
        if (this.userPhotoPath != null && this.photoStatus == 2) {
            torraBexContentView.setUserPhoto(this.userPhotoPath);
        } else if (this.photoStatus == 1) {
            torraBexContentView.userPhotoInfo.setBackgroundResource(R.drawable.frame_user_photo_being_reviewed);
            ((ImageView) torraBexContentView.userPhotoInfo.findViewById(R.id.icon)).setImageResource(R.drawable.ic_selfie_being_reviewed);
            TextView message = ((TextView) torraBexContentView.userPhotoInfo.findViewById(R.id.message));
            message.setText(torraBexContentView.getResources().getString(R.string.aboUserPhotoBeingReviewedMessage));
            message.setTextColor(torraBexContentView.getResources().getColor(R.color.text_abo_photo_being_reviewed));
            torraBexContentView.userPhoto.setVisibility(View.INVISIBLE);
            torraBexContentView.userPhotoInfo.setVisibility(View.VISIBLE);
        } else {
            torraBexContentView.userPhotoInfo.setBackgroundResource(R.drawable.frame_user_photo_not_uploaded);
            ((ImageView) torraBexContentView.userPhotoInfo.findViewById(R.id.icon)).setImageResource(R.drawable.ic_selfie);
            TextView message = ((TextView) torraBexContentView.userPhotoInfo.findViewById(R.id.message));
            message.setText(torraBexContentView.getResources().getString(R.string.aboNoUserPhotoMessage));
            message.setTextColor(torraBexContentView.getResources().getColor(R.color.brand));
            torraBexContentView.userPhoto.setVisibility(View.INVISIBLE);
            message.setVisibility(View.VISIBLE);
            // Only the not-uploaded state makes the photo container open the photo flow.
            torraBexContentView.setPhotoContainerClickListener(this::onPhotoClick);
        }

        torraBexContentView.setShowSelfieAndQrCodeClickListener(this::onSelfieClick);

        torraBexContentView.setFutureTickets(ticket.others);

        // The last-check text shows the purchase time in the format picked above.
        torraBexContentView.setLastCheck(getString(R.string.ticket_latest_check, formatter.format(new Date(ticket.purchaseTime))));

        // -1 is passed to the timer when no timestamp is stored for this signature.
        long time = purchaseTimeStampStorage.prefs.getPreferences().getLong(ticket.signature, -1);
        torraBexContentView.setTimer(time);

        torraBexContentView.setAboShopButtonClickListener(this::onAboShopClick);
        torraBexContentView.setRenewButtonClickListener(this::onRenewClick);

        // The view gets the flags before the color is pushed, so both come from the same set.
        cardView.setValidity(this.validityFlags);

        // The card color is pushed only when the card is visible to the user and a card controller
        // exists; getCardColor reads validityFlags, so the flags must be set first.
        if (getUserVisibleHint() && cardController != null) {
            FeatureCardsView quartetView = cardController;

            int cardBackgroundColor = getCardColor();

            quartetView.setValidityColor(cardBackgroundColor);
        }
    }

    @Override
    public void showAlreadyBought() {
        DialogUtils.showDialog(getActivity(), null,
                getString(R.string.already_a_ticket));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fails if no arguments were set or the "ticket" entry is not a SelectedPurchase.
        this.ticket = (SelectedPurchase) getArguments().getSerializable("ticket");

        // Filled before the progress bar is hidden, so the content never shows unfilled.
        updateUi();

        View cardLoadingProgressBar = cardView.getProgressBar();
        cardLoadingProgressBar.setVisibility(View.GONE);

        View contentView = cardView.getContentView();
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void startTicketFlow(OrderFlow purchaseFlow, Subscription ticket) {
        Activity activity = getActivity();
        // The renewal subscription becomes the flow's pricing context, and torraBexEntered is
        // always set to true.
        purchaseFlow.pricingContext = ticket;
        purchaseFlow.torraBexEntered = true;
        // userInfoEntered stays false unless getCustomer returns a non-null card. If that call
        // throws, torraBex keeps its earlier value, userInfoEntered stays false and the flow still
        // starts.
        purchaseFlow.userInfoEntered = false;

        try {
            purchaseFlow.torraBex = purchaseFlow.loginManager.getCustomer();
            purchaseFlow.userInfoEntered = purchaseFlow.torraBex != null;
        } catch(Exception e) {}

        // The flow builds its own intent from its current state and is started from the host
        // activity.
        Intent intent = purchaseFlow.createIntent(activity);
        activity.startActivity(intent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run before onResume, which calls updateUi on this view.
        cardView = view.findViewById(R.id.aboTicketContainer);

        // Lets onRenewClick reach startTicketFlow and showAlreadyBought through
        // presenter.getView().
        presenter.view = this;
    }
}
