/*
 * Collects the details of a season ticket: start date, validity period (month or year) and class
 * (second or first). It then shows the price and a short summary. onCreate seeds the model's
 * Subscription, either from an existing one (request code 3001) or from defaults, and wires both
 * pickers. Once a period and a class are both chosen, a background task works out the selectable
 * days and hands them to CalendarLoadTask. Picking a date stores it and calls loadPrice, which
 * fills in the price, end date and summary. onResult and onClick then copy the choices into the
 * Ticket and move on.
 */
package ch.dravitor.mobile.android.ui.input;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.torrabex.ArticleTorraBexLogic;
import app.torrabex.CardSizer;
import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.billing.model.Subscription;
import app.billing.model.Ticket;
import app.billing.store.PurchaseStore;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import app.customer.model.Customer;
import app.customer.model.CustomerRecord;
import app.ui.util.DateFormatter;
import app.ui.util.DensityUtils;
import app.ui.util.InfoTextBuilder;
import app.ui.util.PriceFormatter;
import app.inject.annotation.Inject;
import app.input.ui.CalendarLoadTask;
import app.input.ui.InputActivityBase;
import app.resource.ArticleType;
import app.season.SeasonTicketCalendar;
import app.season.TicketDateCalculator;
import app.ui.KeyboardUtils;
import app.ui.base.callback.ActivityBoundCallback;
import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.input.view.OptionsView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import order.flow.OrderCallback;
import order.flow.OrderFlow;
import order.flow.OrderSubmitTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Serves as its own click listener; onClick tells the start-date field apart from any other
 * clicked view by its id.
 */
public class TorraBexDetailsActivity extends InputActivityBase implements View.OnClickListener {
    @Inject(R.id.torraBexContinueButton)
    public Button continueButton;
    @Inject(R.id.buyAboInfoTextLayout)
    public ViewGroup vgInfoText;
    @Inject(R.id.buyAboInfoText)
    public TextView tvInfoText;
    @Inject(R.id.buyAboTicketInfo)
    public TextView tvTicketInfo;
    @Inject(R.id.buyAboPriceInvalid)
    public TextView tvPriceInvalid;
    @Inject(R.id.regularDatePickerContainer)
    public LinearLayout regularDatePickerContainer;
    @Inject(R.id.radioGroupContainer)
    public RadioGroup jobDatePickerContainer;
    @Inject
    public ArticleTorraBexLogic ticketValidityService;
    @Inject
    public TicketDateCalculator buyTicketUtilityService;
    @Inject
    public SeasonTicketCalendar renewTicketUtilityService;
    @Inject
    public OrderFlow buySeasonTicketManager;
    @Inject
    public CardSizer ticketSizeService;
    @Inject
    public PurchaseStore purchaseStorage;

    /**
     * Passed to showDatePicker as the allowed dates; when it is null, the picker gets today
     * through two months ahead and no list of allowed days.
     */
    public Calendar[] datePickerOptions;

    public TextInputLayout validFromLayout;
    public TextView priceText;
    public OptionsView validityPicker;
    public OptionsView classPicker;

    /**
     * Both flags must be true before any price work runs. onCreate sets both by calling each
     * picker listener once.
     */
    public boolean validityChosen = false;
    public boolean classChosen = false;

    /**
     * These fields mirror the Subscription being edited; onResult copies them back into the
     * Ticket.
     */
    public Date validFromDate;
    public Date validUntilDate;
    public Subscription.Period period;
    public Subscription.Slot classLevel;

    public TextInputEditText validFromInput;
    public TextInputEditText validUntilInput;

    /**
     * A value of -1.0 marks a price that could not be worked out; loadPrice's callback sets it and
     * onResult copies it into the Ticket.
     */
    public double price = 0.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.bindActivity(this);

        validFromLayout = findViewById(R.id.buyAboValidFrom);
        TextInputLayout validUntilLayout = findViewById(R.id.buyAboValidUntil);
        validityPicker = findViewById(R.id.buyAboValidityPicker);
        classPicker = findViewById(R.id.buyAboClassPicker);
        priceText = findViewById(R.id.buyAboPrice);
        validFromInput = findViewById(R.id.buyAboValidFromInput);
        validUntilInput = findViewById(R.id.buyAboValidUntilEditText);
        // With no key listener the end date cannot be typed; only loadPrice's callback writes it.
        validUntilInput.setKeyListener(null);

        Subscription abo = ((Ticket) model).subscription;
        // Request code 3001 edits an existing subscription. Picker index 0 stands for MONTH or
        // SECOND, and index 1 for any other value.
        if (requestCode == 3001) {
            classLevel = abo.slot;
            validityPicker.setOptionChecked(true, abo.cycle == Subscription.Period.MONTH ? 0 : 1);
            classPicker.setOptionChecked(true, abo.slot == Subscription.Slot.SECOND ? 0 : 1);
            period = abo.cycle;
            validFromDate = abo.startDate;
            Calendar cal = Calendar.getInstance();
            cal.setTime(validFromDate);
            validFromInput.setText(DateFormatter.format(cal));
        } else {
            period = Subscription.Period.MONTH;
            // Copies the current validFromDate into the new subscription; the real start date
            // arrives later through onDateSelected.
            abo.startDate = validFromDate;
            abo.cycle = period;
            classLevel = Subscription.Slot.SECOND;
            abo.slot = classLevel;
            validityPicker.setOptionChecked(true, 0);
            classPicker.setOptionChecked(true, 0);
        }
        Customer customer = ((Ticket) model).details;
        // The age group is recalculated from the whole ticket rather than kept from earlier input.
        customer.ageGroup = buyTicketUtilityService.calculatePassengerType((Ticket) model);
        ((Ticket) model).subscription = abo;
        if (validFromInput != null) {
            // Gaining focus opens the picker with a window from today to two months ahead.
            validFromInput.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    Date now = new Date();
                    showDatePicker(now, buyTicketUtilityService.addTwoMonths(now), validFromInput, datePickerOptions);
                }
            });
            // Removing the key listener leaves the date picker as the only way to fill this field.
            validFromInput.setKeyListener(null);
            validFromInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // not implemented
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // not implemented
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Re-checks the field after every change, so the layout shows the required
                    // error whenever it becomes empty.
                    DensityUtils.requireNonEmpty(validFromLayout, getString(R.string.required));
                }
            });
        }

        // Position 0 maps to MONTH and any other position to ANNUAL. The choice is written both to
        // the field and to the captured subscription.
        OptionsView.OptionsViewListener optionsListener = new OptionsView.OptionsViewListener() {
            @Override
            public void onOptionSelected(int position) {
                TorraBexDetailsActivity.this.validityChosen = true;
                TorraBexDetailsActivity.this.period = position == 0
                        ? Subscription.Period.MONTH : Subscription.Period.ANNUAL;
                abo.cycle = TorraBexDetailsActivity.this.period;

                // Price work is reset and restarted only when a class has also been chosen.
                if (TorraBexDetailsActivity.this.validityChosen && TorraBexDetailsActivity.this.classChosen) {
                    resetPriceUi(TorraBexDetailsActivity.this);
                    TorraBexDetailsActivity.requestPriceUpdate(TorraBexDetailsActivity.this, customer.documentType);
                }
            }

            @Override
            public void onOptionDeselected(int position) {
                // not implemented
            }
        };
        validityPicker.setOptionsViewListener(optionsListener);
        // Runs the listener once for the preset option. Here classChosen is still false, so only
        // the period is stored and no request starts.
        optionsListener.onOptionSelected(validityPicker.getSelectedOption());

        OptionsView.OptionsViewListener classOptionsListener = new OptionsView.OptionsViewListener() {
            @Override
            public void onOptionSelected(int position) {
                TorraBexDetailsActivity.this.classChosen = true;
                // Position 0 maps to SECOND and any other position to FIRST, matching the index
                // mapping used when the pickers were preset.
                TorraBexDetailsActivity.this.classLevel = position == 0
                        ? Subscription.Slot.SECOND : Subscription.Slot.FIRST;
                abo.slot = TorraBexDetailsActivity.this.classLevel;

                if (TorraBexDetailsActivity.this.validityChosen && TorraBexDetailsActivity.this.classChosen) {
                    resetPriceUi(TorraBexDetailsActivity.this);
                    TorraBexDetailsActivity.requestPriceUpdate(TorraBexDetailsActivity.this, customer.documentType);
                }
            }

            @Override
            public void onOptionDeselected(int position) {
                // not implemented
            }
        };
        classPicker.setOptionsViewListener(classOptionsListener);
        // This second manual call makes both flags true. It therefore resets the price area and
        // sends the first calendar request while the activity is still being created.
        classOptionsListener.onOptionSelected(classPicker.getSelectedOption());

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_buy_card;
    }

    @Override
    public Serializable createDefaultModel() {
        Ticket reg = new Ticket();
        return reg;
    }

    
    /**
     * Shows the upselling hint only when three conditions hold: the customer is eligible for
     * renewal, the document does not expire before the start date, and first class (option 1) is
     * selected. Otherwise the hint is hidden.
     */
    public final void updateInfoText(Ticket ticket) {
        Customer reg = ticket.details;
        Customer.AgeGroup age = reg.ageGroup;

        ArticleType articleType = reg.documentType;
        // Compares the document's expiry with the chosen start date; the start date is null until
        // a date has been picked.
        boolean docIsValid = buyTicketUtilityService.isNotBefore(ticket.details.documentExpiry, validFromDate);


        boolean isEligibleAge = ticketValidityService.isRenewalEligible(age, articleType);

        if (isEligibleAge && docIsValid) {
            boolean firstClassIsChosen = (classPicker.getSelectedOption() == 1);

            if (firstClassIsChosen) {
                vgInfoText.setVisibility(View.VISIBLE);
                InfoTextBuilder builder = InfoTextBuilder.create(getString(R.string.upseling_hint_title));
                builder.markTitle();
                builder.addInfo(getString(R.string.upseling_hint_info));
                tvInfoText.setText(builder.text);
            } else {
                vgInfoText.setVisibility(View.GONE);
            }

        } else {
            vgInfoText.setVisibility(View.GONE);

        }
    }

    /**
     * Stores the picked date both in the field and in the model's subscription, since loadPrice
     * and onResult read the field. The price loads only after both pickers are set.
     */
    public final void onDateSelected(Calendar cal, String dateString) {
        this.validFromDate = cal.getTime();
        ((Ticket) model).subscription.startDate = cal.getTime();
        validFromInput.setText(dateString);
        updateInfoText((Ticket) model);

        boolean isInputComplete = validityChosen && classChosen;
        if (isInputComplete) {
            loadPrice((Ticket) model);
        }
    }

    /**
     * With allowed dates, the caller's bounds are used. Without them, minDate and maxDate are
     * ignored and the window is today through two months ahead.
     */
    public final void showDatePicker(Date minDate, Date maxDate, View anchor, Calendar[] allowedDates) {
        KeyboardUtils.hideKeyboard(anchor);
        if (allowedDates != null) {
            DateFormatter.showPicker(
                    getSupportFragmentManager(),
                    validFromDate,
                    this::onDateSelected,
                    minDate,
                    maxDate,
                    allowedDates
            );
        } else {
            KeyboardUtils.hideKeyboard(anchor);
            DateFormatter.showPicker(
                    getSupportFragmentManager(),
                    validFromDate,
                    this::onDateSelected,
                    new Date(),
                    buyTicketUtilityService.addTwoMonths(new Date()),
                    null
            );
        }
    }

    /**
     * Disables continuing and hides the price and summary; only a valid result in loadPrice's
     * callback enables continuing again.
     */
    public static void resetPriceUi(TorraBexDetailsActivity activity) {
        activity.continueButton.setEnabled(false);
        activity.priceText.setVisibility(View.GONE);
        activity.tvTicketInfo.setVisibility(View.GONE);
    }

    /**
     * Despite its name, this does not price anything. On the app dispatcher's executor it collects
     * the days available from today to two months ahead, based on the activity's current period
     * and stored purchases. ChainedFuture, using the dispatcher's handler factory, delivers the
     * result to a CalendarLoadTask.
     */
    public static void requestPriceUpdate(TorraBexDetailsActivity activity, ArticleType articleType) {
        ListeningExecutorBase executor = App.getComponent().getDispatcher();

        Callable<Calendar[]> getPurchasesCallable = () -> {
            // Stored purchases are consulted only once the storage reports it has migrated; before
            // that, an empty list is used.
            Collection purchases = activity.purchaseStorage.isMigrated()
                    ? activity.purchaseStorage.getAllPurchases()
                    : new ArrayList<>();

            Date minValidFrom = new Date();

            Date maxValidUntil = activity.buyTicketUtilityService.addTwoMonths(minValidFrom);

            return activity.renewTicketUtilityService.availableDays(
                    minValidFrom, maxValidUntil,
                    activity.period, purchases);
        };

        ListeningExecutorService listeningExecutor = executor.executor;
        HandlerFactory handlerFactory = executor.handlerFactory;
        ListenableFuture future = listeningExecutor.submit(getPurchasesCallable);
        new ChainedFuture<>(future, listeningExecutor, handlerFactory)
                .addListener(new CalendarLoadTask(activity, activity, articleType));
    }

    /**
     * Builds one callback shared by the local price path and the order path. That callback updates
     * the price, end date, summary and hint.
     */
    public final void loadPrice(Ticket ticket) {
        ActivityBoundCallback<Double> callback = new ActivityBoundCallback<Double>(this) {
            @Override
            public void onResult(Double price) {
                TorraBexDetailsActivity.this.price = price;

                // -1.0 hides the price and summary, shows the invalid-price text and blocks
                // continuing. The end date and summary text are still worked out below.
                if (TorraBexDetailsActivity.this.price == -1.0) {
                    tvPriceInvalid.setVisibility(View.VISIBLE);
                    priceText.setVisibility(View.GONE);
                    tvTicketInfo.setVisibility(View.GONE);
                    continueButton.setEnabled(false);
                } else {
                    tvTicketInfo.setVisibility(View.VISIBLE);
                    tvPriceInvalid.setVisibility(View.GONE);
                    priceText.setVisibility(View.VISIBLE);
                    priceText.setText(getString(R.string.total_price, PriceFormatter.format(price)));
                    continueButton.setEnabled(true);
                }
                // The end date is derived from the chosen start date and period. This needs
                // validFromDate to be set, which onDateSelected guarantees before it calls
                // loadPrice.
                Calendar cal = Calendar.getInstance();
                cal.setTime(validFromDate);
                Calendar until = buyTicketUtilityService.calculateValidUntil(period, cal);
                validUntilDate = until.getTime();
                validUntilInput.setText(DateFormatter.format(until));

                Ticket currentTicket = (Ticket) model;
                String slot;
                String type;

                if (currentTicket.subscription.slot == Subscription.Slot.SECOND) {
                    slot = getString(R.string.second_class);
                } else {
                    slot = getString(R.string.first_class);
                }

                if (currentTicket.subscription.cycle == Subscription.Period.MONTH) {
                    type = getString(R.string.buy_abo_card_monthly);
                } else {
                    type = getString(R.string.buy_abo_card_yearly);
                }

                Subscription.Slot classLevel = currentTicket.subscription.slot;
                Customer reg = currentTicket.details;
                ArticleType articleType = reg.documentType;
                String category;

                // First class for a non-JOB document with a renewal-eligible customer is always
                // labelled adult, whatever the age group.
                if (!ArticleType.JOB.equals(articleType) && classLevel.equals(Subscription.Slot.FIRST)
                        && ticketValidityService.isRenewalEligible(reg.ageGroup, reg.documentType)) {

                    category = getString(R.string.adult);
                } else {
                    boolean docIsValid = buyTicketUtilityService.isNotBefore(reg.documentExpiry,
                            validFromDate);

                    // Any document type other than NONE, if it is still valid on the start date,
                    // is labelled IV when the type is IV and job otherwise.
                    if (articleType != null && !articleType.equals(ArticleType.NONE) && docIsValid) {
                        category = getString(articleType.equals(ArticleType.IV) ? R.string.iv : R.string.job);
                    } else {
                        boolean hasTorraBex = buySeasonTicketManager.torraBex != null;

                        boolean isPrivateCompanyEligible =
                                buySeasonTicketManager.findTransportCompany(currentTicket) != null;

                        Customer.AgeGroup ageGroup = currentTicket.details.ageGroup;

                        // A senior age group is only kept when the card or the transport company confirms it
                        if (ageGroup.equals(Customer.AgeGroup.SENIOR)) {
                            CustomerRecord torraBex;
                            // An active card decides on its own: verified keeps senior, unverified
                            // falls back to adult. The transport company is checked only when
                            // there is no active card.
                            if (hasTorraBex && (torraBex = buySeasonTicketManager.torraBex).active) {
                                if (torraBex.verified) {
                                    ageGroup = Customer.AgeGroup.SENIOR;
                                } else {
                                    ageGroup = Customer.AgeGroup.ADULT;
                                }
                            } else if (isPrivateCompanyEligible) {
                                ageGroup = Customer.AgeGroup.SENIOR;
                            } else {
                                ageGroup = Customer.AgeGroup.ADULT;
                            }
                        }

                        // Labels follow the declaration order of the AgeGroup constants (0 junior,
                        // 1 adult, 2 senior); any further ordinal gives an empty label.
                        switch (ageGroup.ordinal()) {
                            case 0:
                                category = getResources().getString(R.string.junior);
                                break;
                            case 1:
                                category = getResources().getString(R.string.adult);
                                break;
                            case 2:
                                category = getResources().getString(R.string.senior);
                                break;
                            default:
                                category = "";
                                break;
                        }
                    }
                }
                // Joins the labels as category, period, class, for example the adult, monthly and
                // second class strings separated by commas.
                tvTicketInfo.setText(TextUtils.concat(category, ", ", type, ", ", slot).toString());
                updateInfoText((Ticket) model);
                ((Ticket) model).subscription.endDate = validUntilDate;
            }

            @Override
            public void onError2(Throwable ex) {
                continueButton.setEnabled(false);
                tvPriceInvalid.setVisibility(View.VISIBLE);
                tvTicketInfo.setVisibility(View.GONE);
                priceText.setVisibility(View.GONE);
            }
        };

        // A local computation is tried first; only its -1.0 result triggers the order request
        // below.
        double ticketPrice = buySeasonTicketManager.computePrice(ticket);
        // A local result of -1.0 sends the order through OrderSubmitTask on the manager's
        // executor. Its outcome reaches the same callback through OrderCallback, so both paths end
        // in onResult or onError2.
        if (ticketPrice == -1.0) {// -1.0 indicates an invalid price
            ListeningExecutorBase asyncExecutor = buySeasonTicketManager.sessionStore;
            OrderSubmitTask submitTask = new OrderSubmitTask(buySeasonTicketManager);
            ListeningExecutorService listeningExecutor = asyncExecutor.executor;
            HandlerFactory handlerFactory = asyncExecutor.handlerFactory;
            ListenableFuture future = listeningExecutor.submit(submitTask);
            new ChainedFuture<>(future, listeningExecutor, handlerFactory)
                    .addListener(new OrderCallback(buySeasonTicketManager, callback, ticket));
        } else {
            callback.onSuccess(ticketPrice);
        }
    }

    /**
     * Writes the start and end dates, class, period and price from the fields into the returned
     * Ticket and makes it the activity's model.
     */
    @Override
    public void onResult(Object model) {
        Ticket payload = (Ticket) model;
        Subscription abo = payload.subscription;
        abo.startDate = validFromDate;
        abo.endDate = validUntilDate;
        abo.slot = classLevel;
        abo.cycle = period;
        payload.price = price;
        this.model = payload;
    }

    /**
     * A click on the start-date field opens the picker. Any other click continues only if a start
     * date has been entered.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buyAboValidFromInput) {
            Date now = new Date();
            showDatePicker(now, buyTicketUtilityService.addTwoMonths(now), view, datePickerOptions);
        } else if (DensityUtils.requireNonEmpty(validFromLayout, getString(R.string.required))) {
            // In edit mode (3001), the current ticket goes into the result intent under "resDt"
            // before moving on; a null model puts no extra.
            if (this.requestCode == 3001) {
                Ticket ticket = (Ticket) this.model;
                ensureResultIntent();
                if (ticket != null) {
                    resultIntent.putExtra("resDt", ticket);
                }
            }
            proceedToNextStep();
        }
    }
}
