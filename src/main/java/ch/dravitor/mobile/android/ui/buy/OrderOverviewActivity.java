/*
 * Shows the order summary for a season-ticket purchase and drives checkout through payment to
 * ticket retrieval. onCreate and onActivityResult fill the summary from the Ticket model, work out
 * company and price, and enable the continue button only when the terms box is checked and the
 * price is not the -1.0 sentinel. A click runs startPaymentFlow, then optionally the payment
 * chooser, then startBuyFlow, and the static start*Payment helpers hand the order to
 * datatransManager. datatransCallback reacts to payment outcomes: it cancels the order on error or
 * info, or confirms the saved alias and polls until the ticket arrives.
 */
package ch.dravitor.mobile.android.ui.buy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.service.data.model.CountryModel;
import ch.dravitor.mobile.android.service.data.model.TransportCompany;
import ch.dravitor.mobile.android.ui.input.TorraBexDetailsActivity;
import ch.dravitor.mobile.android.ui.input.PersonalInfoInputActivity;

import app.core.ProductType;
import app.customer.model.Customer;
import app.customer.model.CustomerRecord;
import app.customer.serializer.CustomerStorage;
import app.permission.session.CredentialStore;
import app.payment.DatatransManager;
import app.payment.PaymentListener;
import app.payment.alias.model.PaymentAlias;
import app.payment.alias.model.PaymentAliasExtended;
import app.payment.alias.storage.PaymentAliasManager;
import app.resource.ArticleType;
import app.resource.CountryService;
import app.resource.TrilingualTextResolver;
import app.season.BuyTicketCallback;
import app.season.BuyTicketTask;
import app.season.CancelOrderTask;
import app.season.RebuyTicketCallback;
import app.season.RebuyTicketTask;
import app.season.TicketDateCalculator;
import app.season.TicketService;
import app.billing.model.DetailedPurchase;
import app.billing.model.Subscription;
import app.billing.model.Ticket;
import app.billing.store.LongPreferenceWriter;
import app.billing.store.PurchaseStore;
import app.storage.SecondaryStorage;
import app.security.DebuggerCheck;
import app.ui.base.callback.ActivityBoundCallback;
import app.input.ui.InputActivityBase;
import app.validation.ValidationLauncher;
import order.flow.OrderFlow;
import order.flow.PriceCheckCallback;
import order.flow.ProceedCallback;
import order.flow.TermsClickableSpan;
import app.ui.util.ColorUtils;
import app.ui.util.DateFormatter;
import app.ui.util.DialogUtils;
import app.ui.util.InfoTextBuilder;
import app.ui.util.PriceFormatter;
import app.ui.util.TextHelper;

import androidx.appcompat.app.AlertDialog;

import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.env.EnvironmentProvider;
import app.storage.error.StorageException;
import app.storage.impl.PublicPreferences;
import app.inject.annotation.Inject;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.io.Serializable;
import java.util.Calendar;
import java.util.concurrent.Callable;

public class OrderOverviewActivity extends InputActivityBase implements View.OnClickListener {
   /**
    * Views bound by the injection framework from the layout IDs; they are read in onCreate, so
    * binding must finish before the view code there runs.
    */
   @Inject(R.id.summaryPrice) public TextView price;
   @Inject(R.id.summaryPriceInvalid) public TextView tvInvalidPrice;
   @Inject(R.id.overviewUpper) public TextView tvUpper;
   @Inject(R.id.overviewBottom) public TextView tvBottom;
   @Inject(R.id.orderOverviewAgbCheckbox) public CheckBox cbAgb;
   @Inject(R.id.orderOverviewAgbLink) public TextView tvAgb;
   @Inject(R.id.orderOverviewAgbError) public TextView tvAgbError;
   @Inject(R.id.orderOverviewContinue) public Button continueBtn;

   @Inject public CountryService countryService;
   @Inject public TicketService buySeasonTicketService;
   @Inject public DatatransManager datatransManager;
   @Inject public OrderFlow buySeasonTicketManager;
   @Inject public CancelOrderTask pendingOrderService;
   @Inject public ListeningExecutorBase dispatch;
   @Inject public ListeningExecutorBase dispatcher;
   @Inject public CredentialStore deviceInfoStorage;
   @Inject public DebuggerCheck securityCheckService;
   @Inject public CustomerStorage personalDataStorage;
   @Inject public ValidationLauncher loginAboManager;
   @Inject public PaymentAliasManager paymentMethodStorage;
   @Inject public TrilingualTextResolver textService;
   @Inject public PurchaseStore purchaseStorage;
   @Inject public LongPreferenceWriter purchaseTimeStampStorage;
   @Inject public TicketDateCalculator buyTicketUtilityService;
   @Inject public EnvironmentProvider buildTypeService;
   /**
    * Callback that receives the buy-ticket result; startPaymentFlow replaces it, and so does a
    * result from the payment chooser (request 235), which sets the chosen alias.
    */
   public ActivityBoundCallback<TicketService.BuyTicketResult> paymentCallback;
   
   
   /**
    * Encrypted storage used for payment data; onCreate creates its key on first use, before any
    * payment can start.
    */
   @Inject
   public SecondaryStorage paymentMethodEncryptedStorage;
   
   @Override
   public int getLayoutId() {
      return R.layout.activity_order_overview;
   }
   
   @Override
   public Serializable createDefaultModel() {
      return new Ticket();
   }
   
   /**
    * Also refreshes the label so the price shown on the button matches the current model while it
    * is disabled.
    */
   public final void disableContinue() {
      continueBtn.setEnabled(false);
      updateContinueLabel();
   }
   
   /**
    * Used while a background buy or poll is running; the button stays disabled until
    * updateContinueState or disableContinue runs again.
    */
   public final void showPleaseWait() {
      continueBtn.setText(R.string.please_wait_alert);
      continueBtn.setEnabled(false);
   }
   
   /**
    * The button is enabled only when the terms checkbox is checked and the model holds a price
    * other than -1.0; in every other case it stays disabled.
    */
   public final void updateContinueState() {
      updateContinueLabel();
      final boolean enabled;
      if (cbAgb.isChecked() && hasValidPrice()) {
         enabled = true;
      } else {
         enabled = false;
      }
      continueBtn.setEnabled(enabled);
   }
   
   /**
    * Builds the lower summary: a type label, then validity start and end dates, then billing cycle
    * and class. The type label comes from the document type only when the document expires no
    * earlier than the validity start. An IV document on a FIRST slot falls back to the age-based
    * label. Otherwise ordinal 1 gives R.string.job, ordinal 0 gives R.string.iv and any other
    * ordinal gives an empty label. A missing, NONE or expired document also uses the age-based
    * label.
    */
   public final String buildBottomText(final Ticket data) {
      final Calendar validFrom = Calendar.getInstance();
      validFrom.setTime(data.subscription.startDate);
      final Calendar validUntil = Calendar.getInstance();
      validUntil.setTime(data.subscription.endDate);
      // Age, slot and document type come from the activity model, while the dates and expiry come
      // from the argument; callers pass the model, so both refer to the same ticket.
      final Customer.AgeGroup age = ((Ticket) model).details.ageGroup;
      final Subscription.Slot slot = ((Ticket) model).subscription.slot;
      final ArticleType docType = ((Ticket) model).details.documentType;
      final boolean docValid = this.buyTicketUtilityService.isNotBefore(data.details.documentExpiry, validFrom.getTime());
      final String typeText;
      if(docType != null && !ArticleType.NONE.equals(docType) && docValid)
      {
         if(ArticleType.IV.equals(docType) && slot.equals(Subscription.Slot.FIRST))
            typeText = getTicketTypeLabel(age, slot);
         else
         {

            switch(docType.ordinal())
            {
               case 1:
                  typeText = getString(R.string.job);
                  break;
               case 0:
                  typeText = getString(R.string.iv);
                  break;
               default:
                  typeText = "";
                  break;
            }
         }
      } else
         typeText = getTicketTypeLabel(age, slot);
      final InfoTextBuilder builder = new InfoTextBuilder(typeText);
      builder.startBlock();
      builder.append(getString(R.string.valid_from));
      builder.endBlock();
      builder.append(DateFormatter.format(validFrom));
      builder.startBlock();
      builder.append(getString(R.string.valid_until));
      builder.endBlock();
      builder.append(DateFormatter.format(validUntil));
      builder.startBlock();
      // Any cycle other than MONTH is shown as yearly, and any slot other than FIRST as second
      // class.
      builder.append(getString((data.subscription.cycle == Subscription.Period.MONTH) ? R.string.buy_abo_card_monthly : R.string.buy_abo_card_yearly));
      builder.append(", ");
      builder.append(getString(Subscription.Slot.FIRST == data.subscription.slot ? R.string.first_class : R.string.second_class));
      return builder.text.toString();
   }
   
   /**
    * Builds the upper summary from the traveller's names, then the contact name, email, address,
    * country and birth date. The country is found by looking up the contact phone number in the
    * country service cache.
    */
   public final String buildUpperText(final Ticket seasonDetailsModel) {
      final CountryModel country = this.countryService.findCountry(this.countryService.getCache(), seasonDetailsModel.details.contact.phone);
      final Calendar birthDay = Calendar.getInstance();
      birthDay.setTime(seasonDetailsModel.details.birthDate);
      final String birthDayString = DateFormatter.format(birthDay);
      final String firstName = seasonDetailsModel.details.contact.firstName;
      final String lastName = seasonDetailsModel.details.contact.lastName;
      final InfoTextBuilder builder = new InfoTextBuilder(seasonDetailsModel.details.firstName);
      builder.endBlock();
      builder.append(seasonDetailsModel.details.lastName);
      TextHelper.appendName(firstName, lastName, builder);
      builder.startBlock();
      builder.append(seasonDetailsModel.details.contact.email);
      builder.endBlock();
      builder.append(seasonDetailsModel.details.contact.address);
      builder.startBlock();
      // Resolves the country's trilingual text for the locale given by R.string.locale, with "de"
      // passed as the first argument.
      builder.append(this.textService.resolve("de", getString(R.string.locale), country.getTrilingualText()));
      builder.startBlock();
      builder.append(birthDayString);
      return builder.text.toString();
   }
   
   
   /**
    * Maps the adjusted passenger type to a label: ordinal 0 is junior, 1 adult and 2 senior. Any
    * other ordinal returns an empty string. The adjustment takes into account whether a transport
    * company is found for the current model.
    */
   public final String getTicketTypeLabel(final Customer.AgeGroup age, final Subscription.Slot klass) {
      final boolean hasTransportCompany = this.buySeasonTicketManager.findTransportCompany((Ticket) model) != null;
      final int type = this.buyTicketUtilityService.adjustPassengerType(age, klass, hasTransportCompany).ordinal();
      String typeStr = "";
      switch(type)
      {
         case 0:
            typeStr = getString(R.string.junior);
            break;
         case 1:
            typeStr = getString(R.string.adult);
            break;
         case 2:
            typeStr = getString(R.string.senior);
            break;
      }
      return typeStr;
   }
   
   /**
    * Marks the result intent with fnshExt so the caller can close its flow, opens the success
    * screen with its message and the next screen to open, then advances this activity's flow.
    */
   public final void finishWithSuccess() {
      ensureResultIntent();
      resultIntent.putExtra("fnshExt", true);
      setResult(RESULT_OK);
      final Intent next = new Intent(this, BuySuccessScreen.class);
      next.putExtra("text", R.string.payment_success);
      next.putExtra("nxtInt", MainActivity.class);
      startActivity(next);
      proceedToNextStep();
   }
   
   /**
    * Entry point for checkout. If the terms box is unchecked, it shows the error and refreshes the
    * button without contacting any service. Otherwise it registers datatransCallback with the
    * payment manager and creates a fresh price-check callback with no alias.
    */
   public final void startPaymentFlow(final PaymentAlias alias) {
      securityCheckService.checkDebugger();
      if (!cbAgb.isChecked()) {
         tvAgbError.setVisibility(View.VISIBLE);
         updateContinueState();
         return;
      }
      
      showPleaseWait();
      tvAgbError.setVisibility(View.GONE);
      this.datatransManager.listener = this.datatransCallback;
      this.paymentCallback = new PriceCheckCallback(this, this, null);
      // The payment-method chooser opens only when aliases are enabled and the preference to
      // always prompt is set; its answer comes back as request 235 in onActivityResult.
      if (paymentMethodStorage.aliasesEnabled && ((PublicPreferences) paymentMethodStorage.sharedPreferences).getPreferences().getBoolean("alwaysPromptForPaymentMethod", false)) {
         startActivityForResult(new Intent(this, PaymentChooserActivity.class), 235);      }
      else {
         startBuyFlow(paymentCallback, getIntent());
      }
   }
   
   @Override
   public void onClick(View view) {
      // The click always starts without a preselected alias; an alias can only come from the
      // chooser result.
      startPaymentFlow(null);
   }
   
   @Override
   public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      App.bindActivity(this);
      continueBtn.setEnabled(false);
   
      // The key must exist before any payment data is written, so it is created here once if it is
      // missing.
      if(!paymentMethodEncryptedStorage.hasKey())
      {
         paymentMethodEncryptedStorage.initKey();
      }
      
      // Checking the box enables continue only if the price is valid, while unchecking always
      // disables it and shows the terms error.
      cbAgb.setOnCheckedChangeListener((buttonView, isChecked) -> {
         if (isChecked) {
            if(hasValidPrice())
            {
               updateContinueState();
            }
            tvAgbError.setVisibility(View.GONE);
         }
         else {
            disableContinue();
            tvAgbError.setVisibility(View.VISIBLE);
         }
      });
      
      updateContinueLabel();
      // Without a model there is nothing to summarise, so the texts, price and customer lookup are
      // skipped.
      final Ticket seasonDetailsModel = (Ticket) model;
      if (seasonDetailsModel == null) {
         return;
      }
   
      final TransportCompany company = this.buySeasonTicketManager.findTransportCompany(seasonDetailsModel);
      // When no transport company matches the ticket, BLT is used, so company is never null for
      // the payment helpers that read it.
      seasonDetailsModel.company = company != null ? company : TransportCompany.BLT;
      tvUpper.setText(buildUpperText(seasonDetailsModel));
      tvBottom.setText(buildBottomText(seasonDetailsModel));
      // computePrice returns -1.0 for a price it cannot determine, and that value decides which
      // price view is shown.
      seasonDetailsModel.price =  this.buySeasonTicketManager.computePrice(seasonDetailsModel);
      model = seasonDetailsModel;
      if(seasonDetailsModel.price != -1.0)
      {
         updateContinueState();
         // With a stored alias for U_ABO the buy-for wording is used, otherwise the plain
         // total-price wording; the same rule drives updateContinueLabel.
         price.setText(getString(paymentMethodStorage.hasAliases(ProductType.U_ABO)? R.string.buy_ticket_for : R.string.total_price, PriceFormatter.format(seasonDetailsModel.price)));
         price.setVisibility(View.VISIBLE);
         tvInvalidPrice.setVisibility(View.GONE);
      } else {
         tvInvalidPrice.setVisibility(View.VISIBLE);
         price.setVisibility(View.GONE);
         disableContinue();
      }
      // Loads the stored customer in the background. If none exists or the load fails, the upper
      // summary is made editable so the user can enter personal data.
      final Callable callable = () -> personalDataStorage.getCustomer();
      final ListeningExecutorService executor = dispatcher.executor;
      final HandlerFactory handler = dispatcher.handlerFactory;
      final ListenableFuture future = executor.submit(callable);
      new ChainedFuture<>(future, executor, handler).addListener(new ActivityBoundCallback<CustomerRecord>(OrderOverviewActivity.this) {
         @Override
         public void onResult(final CustomerRecord result){
            if (result == null) {
               enableUpperEdit(OrderOverviewActivity.this);
            }
         }
   
         @Override
         public void onError2(final Throwable t){
            enableUpperEdit(OrderOverviewActivity.this);
         }
      });
      tvBottom.setOnClickListener(this::openTorraBexDetails);
   }
   
   /**
    * Adds an edit icon at the end of the upper text, makes it clickable, and routes clicks to the
    * personal-info input screen.
    */
   public static void enableUpperEdit(final OrderOverviewActivity act) {
      final Drawable adornment = ColorUtils.getDrawable(act, R.drawable.ic_edit_overview);
      act.tvUpper.setCompoundDrawablesWithIntrinsicBounds(null, null, adornment, null);
      act.tvUpper.setEnabled(true);
      act.tvUpper.setOnClickListener(act::openPersonalInfoInput);
   }
   
   
   
   @Override
   public void onResume() {
      super.onResume();
      // Re-pointed on every resume so payment callbacks use the activity instance currently in the
      // foreground and the stored payment methods.
      this.datatransManager.activity = this;
      this.datatransManager.presenter = paymentMethodStorage;
      // color link part of AGB text
      final String linkPart =  getString(R.string.agb_checkbox_link_text);
      final String agbText = getString(R.string.agb_checkbox_text, linkPart);
      final SpannableString strSpanned = new SpannableString(agbText);
      // Start and end of the link text inside the full terms sentence; all three spans below share
      // this range.
      int linkUnderlineStartIndex = strSpanned.toString().indexOf(linkPart);
      int linkUnderlineEndIndex = linkUnderlineStartIndex + linkPart.length();
      // set clickable span (the link)
      final TermsClickableSpan clickableSpan = new TermsClickableSpan(this);
      strSpanned.setSpan(clickableSpan, linkUnderlineStartIndex, linkUnderlineEndIndex, 0);
      // make underlined
      strSpanned.setSpan(new UnderlineSpan(), linkUnderlineStartIndex, linkUnderlineEndIndex, 0);
      // colorize
      final int linkTextColor = ColorUtils.getColor(this, R.color.clickable_text_color);
      ForegroundColorSpan fgcs = new ForegroundColorSpan(linkTextColor);
      strSpanned.setSpan(fgcs, linkUnderlineStartIndex, linkUnderlineEndIndex, 0);
      // set up the text view
      tvAgb.setText(strSpanned, TextView.BufferType.SPANNABLE);
      tvAgb.setMovementMethod(LinkMovementMethod.getInstance());
   }
   
   // Polls for the purchased ticket with growing delays; cancels the order if none arrives
   public Void pollOrderStatus(final String orderId) throws Exception {
      // Up to six attempts, waiting (7 - count) seconds after each miss: 1 s, then 2 s, up to 6 s,
      // at most 21 s in total. A found purchase sets count to 0, so the decrement ends the loop at
      // -1. A failure on earlier attempts is swallowed after the wait, but a failure on the last
      // attempt (count 1) is rethrown.
      securityCheckService.checkDebugger();
      int count = 6;
      DetailedPurchase purchase = null;
      do {
         final int waitTime = (7 - count) * 1000;
         try {
            purchase = buySeasonTicketService.getSeasonTicket(orderId).seasonTicket;
            if (purchase != null) {
               count = 0;
            }
            else {
               Thread.sleep(waitTime);
            }
         }
         catch(final Exception e) {
            if (count == 1) {
               throw e;
            }
            Thread.sleep(waitTime);
         }
         count--;
      } while (count > 0);
      
      // If no purchase arrived within the attempts, the order is cancelled on the server before
      // the failure is reported.
      if (purchase == null) {
         pendingOrderService.cancelSeasonTicketOrder(orderId);
         throw new IllegalStateException(getString(R.string.error_global_message));
      }
      
      // The purchase signature is stored in shared preferences and also used as the key for the
      // purchase timestamp.
      final String hash =  purchase.signature;
      
      final PublicPreferences prefs = App.getComponent().getSharedPreferencesStorage();
      SharedPreferences.Editor edit = prefs.getPreferences().edit();
      edit.putString("akdmaJJ123asdsd", hash);
      // commit writes synchronously; this method runs on a background executor, so the block does
      // not touch the UI thread.
      edit.commit();
      
      purchaseStorage.addPurchase(purchase);
      // elapsedRealtime counts from device boot, so the saved value only compares with readings
      // taken before the next reboot.
      purchaseTimeStampStorage.saveLong(purchase.signature, SystemClock.elapsedRealtime());
      
      return null;
   }
   
   public void onAfterStart() {
   
   }
   
   /**
    * Sends the current model to the personal-info screen under request 2001; the edited ticket
    * comes back as resDt in onActivityResult.
    */
   public void openPersonalInfoInput(final View anchor) {
      final Intent intent = new Intent(this, PersonalInfoInputActivity.class);
      intent.putExtra("rqsCd", 2001);
      intent.putExtra("stmMdl", model);
      startActivityForResult(intent, 2001);
   }
   
   @Override
   public void onResult(final Object model){
      final Ticket input = (Ticket)model;
      onAfterStart();
   }
   
   /**
    * Same pattern as openPersonalInfoInput, with request code 3001 for the ticket-details screen.
    */
   public void openTorraBexDetails(final View anchor) {
      final Intent intent = new Intent(this, TorraBexDetailsActivity.class);
      intent.putExtra("rqsCd", 3001);
      intent.putExtra("stmMdl", this.model);
      startActivityForResult(intent, 3001);
   }
   
   @Override
   public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      // Both edit screens return an updated Ticket. It gets the same company fallback and price
      // computation as onCreate, becomes the model, and both summaries are rebuilt from it. An
      // absent result leaves everything unchanged.
      if (requestCode == 2001 || requestCode == 3001) {
         if (data != null) {
            Ticket tmp = (Ticket)data.getSerializableExtra("resDt");
            if (tmp != null) {
               final TransportCompany company = this.buySeasonTicketManager.findTransportCompany(tmp);
               tmp.company = company != null ? company : TransportCompany.BLT;
               tmp.price = this.buySeasonTicketManager.computePrice(tmp);
               model = tmp;
               if(tmp.price == -1.0)
               {
                  disableContinue();
                  tvInvalidPrice.setVisibility(View.VISIBLE);
                  price.setVisibility(View.GONE);
                  continueBtn.setEnabled(false);
               } else {
                  updateContinueState();
                  tvInvalidPrice.setVisibility(View.GONE);
                  price.setVisibility(View.VISIBLE);
                  price.setText(getString(paymentMethodStorage.hasAliases(ProductType.U_ABO)? R.string.buy_ticket_for : R.string.total_price, PriceFormatter.format(((Ticket) model).price)));
               }
               tmp = (Ticket) model;
               tvUpper.setText(buildUpperText(tmp));
               tvBottom.setText(buildBottomText(tmp));
            }
         }
      } else if (requestCode == 1002 && data != null) {
         // Request 1002 restarts checkout only when the returned flag is true.
         if (data.getBooleanExtra("kanaHHamnsdma", false)) {
            showPleaseWait();
            startPaymentFlow(null);
         }
      } else if(requestCode == 235)
      {
         // A null result from the chooser only refreshes the button. A result without an alias
         // still starts the buy flow, with a null alias.
         if(data != null)
         {
            final Serializable aliasSerialized = data.getSerializableExtra("selectedAlias");
            PaymentAlias alias = null;
            if(aliasSerialized != null)
            {
               alias = (PaymentAlias) aliasSerialized;
            }
            // the chosen method pays the order
            paymentCallback = new PriceCheckCallback(this, this, alias);
            showPleaseWait();
            startBuyFlow(paymentCallback, getIntent());
         } else
         {
            updateContinueState();
         }
      }
      else {
         super.onActivityResult(requestCode, resultCode, data);
      }
   }
   
   /**
    * False when there is no model or its price is the -1.0 sentinel.
    */
   public final boolean hasValidPrice() {
      return model != null && ((Ticket) model).price != -1.0;
   }
   
   /**
    * A true AmsjaaJAJ flag in the intent selects the rebuy task, otherwise the regular buy task.
    * Both run on the ticket service's own executor, and their result reaches the given callback
    * through a wrapping callback on completion.
    */
   public final void startBuyFlow(final ActivityBoundCallback<TicketService.BuyTicketResult> callback, final Intent data) {
      if (data.getBooleanExtra("AmsjaaJAJ", false)) {
         final TicketService service = this.buySeasonTicketService;
         final Ticket ticket = (Ticket) this.model;
         final ListeningExecutorBase serviceDispatcher = service.session;
         final RebuyTicketTask task = new RebuyTicketTask(service, ticket);
         final ListeningExecutorService executor = serviceDispatcher.executor;
         final HandlerFactory handler = serviceDispatcher.handlerFactory;
         final ListenableFuture future = executor.submit(task);
         new ChainedFuture<>(future, executor, handler).addListener(new RebuyTicketCallback(service, callback));
      } else {
         final TicketService service = this.buySeasonTicketService;
         final Ticket ticket = (Ticket) this.model;
         final ListeningExecutorBase serviceDispatcher = service.session;
         final BuyTicketTask task = new BuyTicketTask(service, ticket);
         final ListeningExecutorService executor = serviceDispatcher.executor;
         final HandlerFactory handler = serviceDispatcher.handlerFactory;
         final ListenableFuture future = executor.submit(task);
         new ChainedFuture<>(future, executor, handler).addListener(new BuyTicketCallback(service, callback));
      }
   }
   
   /**
    * Shows the price on the button only when a payment alias exists for U_ABO, because then the
    * click can pay directly; otherwise it shows a plain continue label.
    */
   public final void updateContinueLabel() {
      if(paymentMethodStorage.hasAliases(ProductType.U_ABO))
      {
         final String formatted = PriceFormatter.format(((Ticket) model).price);
         continueBtn.setText(getString(R.string.pay, formatted ));
      } else
      {
         continueBtn.setText(R.string.btn_continue);
      }
   }
   
   /**
    * Static entry point that lets the anonymous payment listener and other callbacks refresh the
    * button.
    */
   public static void refreshContinueButton(final OrderOverviewActivity self)
   {
      self.updateContinueState();
   }
   
   /**
    * Receives outcomes from the payment manager, set in startPaymentFlow. Error and info both
    * cancel the pending order in the background and re-enable checkout. A saved payment confirms
    * the order and then polls for the ticket.
    */
   public PaymentListener datatransCallback = new PaymentListener(){
      @Override
      public void showError(final String orderId, final String error, final boolean normalTransactionFlow){
         // The error is shown at once; cancelling the order runs in the background, and its result
         // is not observed.
         OrderOverviewActivity.this.errorHandler.handleError(OrderOverviewActivity.this.getText(R.string.error).toString(), error, null);
         final Callable callable = () -> {
            OrderOverviewActivity.this.pendingOrderService.cancelSeasonTicketOrder(orderId);
            return null;
         };
         final ListeningExecutorService executor = OrderOverviewActivity.this.dispatcher.executor;
         final HandlerFactory handler = OrderOverviewActivity.this.dispatcher.handlerFactory;
         final ListenableFuture future = executor.submit(callable);
         new ChainedFuture<>(future, executor, handler);
         OrderOverviewActivity.this.updateContinueState();     }
      
      @Override
      public void onPaymentSaved(final String orderId, final PaymentAlias alias){
         // The confirm call must finish before polling starts. Polling opens a progress dialog, so
         // it is posted to the UI thread.
         final Callable callable = () -> storeSeasonTicket(alias, orderId);
         final ListeningExecutorService executor = OrderOverviewActivity.this.dispatcher.executor;
         final HandlerFactory handler = OrderOverviewActivity.this.dispatcher.handlerFactory;
         final ListenableFuture future = executor.submit(callable);
         new ChainedFuture<>(future, executor, handler).addListener(new FutureCallback<Void>() {
            
            @Override
            public void onSuccess(final Void result){
               OrderOverviewActivity.this.runOnUiThread(() -> retrieveOrderWithProgress(OrderOverviewActivity.this, orderId));
            }
      
            @Override
            public void onFailure(final Throwable t){
               refreshContinueButton(OrderOverviewActivity.this);
               OrderOverviewActivity.this.errorHandler.handleError(getString(R.string.error), getString(R.string.error_storing_alias), t);
            }
         });
      }
   
      @Override
      public void showInfo(final String orderId, final String error){
         final Callable callable = () -> {
            OrderOverviewActivity.this.pendingOrderService.cancelSeasonTicketOrder(orderId);
            return null;
         };
         final ListeningExecutorService executor = OrderOverviewActivity.this.dispatcher.executor;
         final HandlerFactory handler = OrderOverviewActivity.this.dispatcher.handlerFactory;
         final ListenableFuture future = executor.submit(callable);
         new ChainedFuture<>(future, executor, handler);
         updateContinueState();
      }
      
      // Only extended aliases trigger confirmation: rank is used as the year and position as a
      // 1-based month, turned into the first day of that month. For example, position 3 becomes
      // Calendar month index 2, the third month. Other alias types return without contacting the
      // service.
      public Void storeSeasonTicket(final PaymentAlias alias, final String orderId) throws Exception {
         if (alias instanceof PaymentAliasExtended) {
            final int year = ((PaymentAliasExtended) alias).rank;
            final int month = ((PaymentAliasExtended) alias).position;
            final Calendar cal =  Calendar.getInstance();
            cal.set(year, month - 1, 1);
            buySeasonTicketService.confirmOrder(alias.alias, cal.getTime(), orderId);
         }
         return null;
      }
   };
   
   /**
    * Shows a non-cancellable progress dialog while pollOrderStatus runs in the background;
    * ProceedCallback receives the dialog and the order ID to finish or report the outcome.
    */
   public static void retrieveOrderWithProgress(final OrderOverviewActivity self, final String orderId) {
      final AlertDialog progress = DialogUtils.showProgress(self, self.getString(R.string.retrieving_ticket));
      progress.setCancelable(false);
      final Callable callable = () -> self.pollOrderStatus(orderId);
      final ListeningExecutorService executor = self.dispatcher.executor;
      final HandlerFactory handler = self.dispatcher.handlerFactory;
      final ListenableFuture future = executor.submit(callable);
      new ChainedFuture<>(future, executor, handler).addListener(new ProceedCallback(self, self, progress, orderId));
   }
   
   /**
    * Records the order so it can be cancelled later, then starts a saved-method payment only when
    * a U_ABO alias exists; in any other case no payment is started here.
    */
   public static void startDatatransPayment(final OrderOverviewActivity self, final String orderId, final PaymentAlias alias, final String aliasExp) {
      final TransportCompany company = ((Ticket)self.model).company;
      final String message = "Starting payment to " + company;
      self.pendingOrderService.saveCancelledOrderRefs(orderId);
      if (self.paymentMethodStorage.hasAliases(ProductType.U_ABO)) {
         self.datatransManager.startWithSavedMethod(orderId, alias, company, aliasExp);
      }
      self.securityCheckService.checkDebugger();
   }
   
   /**
    * Tries to pay with the stored U_ABO alias first. If there is no alias, or a StorageException
    * occurs while reading it, the finally block starts a new transaction instead. That branch sets
    * order, company and pending product type on the manager, because the new transaction has no
    * alias.
    */
   public static void startStoredPayment(final OrderOverviewActivity self, final String orderId, final String ticketPrice)
   {

      final TransportCompany company = ((Ticket)self.model).company;
      
      final String message = "Starting payment to " + company;

      self.pendingOrderService.saveCancelledOrderRefs(orderId);

      boolean started = false;
      try
      {
         if(self.paymentMethodStorage.hasAliases(ProductType.U_ABO))
         {
            final PaymentAliasManager storage = self.paymentMethodStorage;
            storage.log.debug("Reading stored data.");
            final PaymentAlias data = storage.loadAliasData().getAliasFor(ProductType.U_ABO);
            self.datatransManager.startWithSavedMethod(orderId, data, company, ticketPrice);
            started = true;
         }

      } catch(final StorageException e)
      {
         // falls back to a new transaction below
      } finally
      {
         // started stays false whenever the saved-method call did not return normally, so any
         // exception in the try block leads here before it propagates.
         if(!started)
         {
            final DatatransManager manager = self.datatransManager;
            manager.orderId = orderId;
            manager.company = company;
            manager.pendingTransaction = ProductType.U_ABO;
            manager.startTransaction2(orderId, null, null, ticketPrice);
         }
         self.securityCheckService.checkDebugger();
      }
   }
   
   /**
    * Completion hook for the flow callbacks; it delegates to finishWithSuccess.
    */
   public static void finishPurchaseFlow(final OrderOverviewActivity self, final String orderId) {
      self.finishWithSuccess();
   }
}
