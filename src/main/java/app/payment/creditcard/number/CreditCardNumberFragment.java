/*
 * Drives the card number step of card entry. Text typed into the number field, a card.io scan
 * result and autofill dummies feed updateCardNumber. It builds a CardNumber whose format is chosen
 * by the number's prefix and stores it as formState in the shared card entry model.
 * updateCardNumber then posts the number, maximum length, divider spaces, matching logos, a hint
 * message and next visibility into this fragment's own number view model. Its observers write
 * those values back into the field, the logo row, the message text and the menu. The card entry
 * model comes from the parent fragment and also holds the step, expiry date and CVV state, so a
 * valid number moves that shared step to date and CVV entry.
 */
package app.payment.creditcard.number;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;

import kotlin.Lazy;

import androidx.core.content.ContextCompat;
import kotlin.collections.CollectionsKt;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.util.CommonUtilsKt;
import app.util.PaymentModuleChecker;
import app.creditcard.flow.CardEntryViewModel;
import app.creditcard.flow.CardNumber;
import app.creditcard.flow.CardNumberFormat;
import app.payment.ui.PaymentViewModel;

import ch.datatrans.payment.creditcard.DateAutofillEditText;
import ch.datatrans.payment.creditcard.PlaceholderTextField;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.Iterator;
import java.util.List;

/**
 * Fragment for the first step in the card number layout: entering the card number.
 */
public final class CreditCardNumberFragment extends Fragment {

    /**
     * Takes both the store and the default factory from requireActivity(), so PaymentViewModel is
     * shared at activity level. The lazy resolves on first getValue, which needs the fragment to
     * be attached.
     */
    public final Lazy toolbarViewModel = CommonUtilsKt.viewModelLazy(this, Reflection.getOrCreateKotlinClass(PaymentViewModel.class), () -> {
        ViewModelStore viewModelStore = requireActivity().getViewModelStore();
        Intrinsics.checkNotNullExpressionValue(viewModelStore, "requireActivity().viewModelStore");
        return viewModelStore;
    }, () -> {
        ViewModelProvider.Factory defaultViewModelProviderFactory = requireActivity().getDefaultViewModelProviderFactory();
        Intrinsics.checkNotNullExpressionValue(defaultViewModelProviderFactory, "requireActivity().defaultViewModelProviderFactory");
        return defaultViewModelProviderFactory;
    });

    /**
     * Both lazies are built in the constructor so their producers can capture the owner getters.
     * Each resolves on first use through getPaymentViewModel or getNumberViewModel.
     */
    public final Lazy paymentViewModel;
    public final Lazy numberViewModel;

    public PlaceholderTextField input;
    public LinearLayout logosView;
    public TextView logoMessage;

    public MenuItem nextMenuItem;
    public MenuItem scannerMenuItem;

    static {
        new Companion();
    }

    public CreditCardNumberFragment() {
        final Function0 parentFragmentGetter = () -> {
            Fragment parentFragment = requireParentFragment();
            Intrinsics.checkNotNullExpressionValue(parentFragment, "requireParentFragment()");
            return parentFragment;
        };
        // The card entry model is taken from the owner returned by requireParentFragment(), so anything else using
        // that owner sees the same card state. The number model below uses this fragment's own
        // store.
        this.paymentViewModel = CommonUtilsKt.viewModelLazy(this, Reflection.getOrCreateKotlinClass(CardEntryViewModel.class), () -> getOwnerViewModelStore(parentFragmentGetter), () -> getOwnerViewModelFactory(parentFragmentGetter));

        // The owner producer for the number model is this fragment, so number state lives in this
        // fragment's own store and is not shared.
        final Function0 fragmentGetter = () -> this;
        this.numberViewModel = CommonUtilsKt.viewModelLazy(this, Reflection.getOrCreateKotlinClass(CreditCardNumberViewModel.class), () -> getOwnerViewModelStore(fragmentGetter), () -> getOwnerViewModelFactory(fragmentGetter));
    }

    /**
     * The produced owner must be a ViewModelStoreOwner, or the cast throws.
     */
    private static ViewModelStore getOwnerViewModelStore(final Function0 ownerProducer) {
        ViewModelStore viewModelStore = ((ViewModelStoreOwner) ownerProducer.invoke()).getViewModelStore();
        Intrinsics.checkNotNullExpressionValue(viewModelStore, "ownerProducer().viewModelStore");
        return viewModelStore;
    }

    // Uses the owner's default factory if it has one, else this fragment's
    private ViewModelProvider.Factory getOwnerViewModelFactory(final Function0 ownerProducer) {
        Object owner = ownerProducer.invoke();
        ViewModelProvider.Factory factory = null;
        HasDefaultViewModelProviderFactory factoryOwner;
        if (owner instanceof HasDefaultViewModelProviderFactory) {
            factoryOwner = (HasDefaultViewModelProviderFactory) owner;
        } else {
            factoryOwner = null;
        }
        if (factoryOwner != null) {
            factory = factoryOwner.getDefaultViewModelProviderFactory();
        }
        // Falls back both when the owner has no default factory and when its factory is null.
        if (factory == null) {
            factory = getDefaultViewModelProviderFactory();
        }
        Intrinsics.checkNotNullExpressionValue(factory, "(ownerProducer() as? Has\u2026tViewModelProviderFactory");
        return factory;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // Marks the lifecycle callback as called
        super.onActivityCreated(savedInstanceState);

        // Each time this runs, the toolbar leaves its loading state and shows the card number
        // input title.
        final PaymentViewModel toolbarViewModel = (PaymentViewModel) this.toolbarViewModel.getValue();
        toolbarViewModel.setLoading(false);
        String string = getString(ch.datatrans.payment.R.string.credit_card_number_input_title);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.credit_card_number_input_title)");
        PaymentViewModel.showToolbarTitle(toolbarViewModel, string, false, null, 6);

        // Every observer is bound to the view lifecycle owner, so it stops with the view and is
        // added again for the next view. Each one forwards to a static handler along with this
        // fragment.
        getNumberViewModel().number.observe(getViewLifecycleOwner(), number -> onNumberChanged(this, number));
        getNumberViewModel().numberLength.observe(getViewLifecycleOwner(), numberLength -> onNumberLengthChanged(this, numberLength));
        getNumberViewModel().numberSpaces.observe(getViewLifecycleOwner(), numberSpaces -> onNumberSpacesChanged(this, numberSpaces));
        getNumberViewModel().logos.observe(getViewLifecycleOwner(), logos -> onLogosLoaded(this, logos));
        // Here cvvLength carries the message resource that updateCardNumber takes from numberHint,
        // and it drives the logo message text.
        getNumberViewModel().cvvLength.observe(getViewLifecycleOwner(), messageRes -> onLogoMessageChanged(this, messageRes));
        getNumberViewModel().nextVisible.observe(getViewLifecycleOwner(), nextVisible -> onNextVisibleChanged(this, nextVisible));

        // The shared cardLogos list rebuilds the whole logo row. The number-based logos above only
        // toggle the visibility of children that already exist.
        getPaymentViewModel().cardLogos.observe(getViewLifecycleOwner(), cardTypes -> onLogosChanged(this, cardTypes));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called at all, which is where nextMenuItem and
        // scannerMenuItem get filled.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    /**
     * Update the card number and resulting view states.
     * @param number card number
     */
    public final void updateCardNumber(final String number) {
        // Do update everything in viewmodel
        final CardEntryViewModel entryModel = getPaymentViewModel();
        // Any change to the number clears the CVV and expiry date, so values entered for a
        // previous card are not carried over to a new one.
        entryModel.cardNumberInput.setCvv("");
        entryModel.expiryDateInput.setDate("");
        // Candidate types are looked up by the number's prefix among the supported types, and the
        // format is built from that list of candidates.
        List<PaymentMethodType> types = PaymentMethodType.Companion.getPaymentMethodTypesByPrefix(number, entryModel.supportedTypes);
        CardNumberFormat format = new CardNumberFormat(types);
        // formState is assigned before the number is pushed to the field below.
        // NumberInputChangeHandler compares field text against formState.number, and this order
        // keeps it from running updateCardNumber again.
        if ((entryModel.formState = new CardNumber(number, format)).isValid()) {
            // A valid number advances the shared step to date and CVV entry and publishes the card
            // type's CVV length. A CVV length of 0 posts cvvRequired as false.
            entryModel.step.postValue(CardEntryViewModel.PaymentStep.DATE_CVV);
            int length = entryModel.cardNumberInput.cvvLength = entryModel.formState.cardType.cvvLength;
            entryModel.cvvLength.postValue(length);
            entryModel.cvvRequired.postValue(entryModel.formState.cardType.cvvLength > 0);
        }

        // Update input states
        final CardNumber cardNumber = entryModel.formState;
        final CreditCardNumberViewModel numberModel = getNumberViewModel();

        CardNumberFormat cardFormat = cardNumber.cardType;
        // postValue delivers later on the main thread. Until then getValue returns the last
        // delivered value, so each check below compares against what observers have already been
        // given.
        numberModel.number.postValue(cardNumber.number);
        Integer currentLength = numberModel.numberLength.getValue();
        int newLength = cardFormat.numberLength;
        // Posted only on change. With a current value of 16 and a new format length of 16, nothing
        // is posted, so the field's max length is not set again on every keystroke.
        if (currentLength == null || currentLength.intValue() != newLength) {
            numberModel.numberLength.postValue(cardFormat.numberLength);
        }
        if (!Intrinsics.areEqual(numberModel.numberSpaces.getValue(), cardFormat.numberSpaces)) {
            numberModel.numberSpaces.postValue(cardFormat.numberSpaces);
        }
        if (!Intrinsics.areEqual(numberModel.logos.getValue(), cardFormat.logoResIds)) {
            numberModel.logos.postValue(cardFormat.logoResIds);
        }
        // The hint from the CardNumber travels through the cvvLength live data. A null hint clears
        // and hides the logo message.
        if (!Intrinsics.areEqual(numberModel.cvvLength.getValue(), (Integer) cardNumber.numberHint.getValue())) {
            numberModel.cvvLength.postValue((Integer) cardNumber.numberHint.getValue());
        }
        // Next visibility follows validity on every update, and through updateNextMenuItem it also
        // decides whether the scanner item can show.
        numberModel.nextVisible.postValue(cardNumber.isValid());
    }

    public final void updateLogoVisibility(final List<Integer> logos) {
        // onLogosChanged added the children of logosView in cardLogos order, so index pos of
        // cardTypes addresses the matching child view. With no cardLogos value, nothing changes.
        final List<Integer> cardTypes = getPaymentViewModel().cardLogos.getValue();
        if (cardTypes != null) {
            Iterator<Integer> iterator = cardTypes.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                Integer item = iterator.next();
                int pos = index;
                index++;
                // pos turns negative only if the counter overflows int, in which case this throws
                // instead of indexing.
                if (pos < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                final int logoResId = ((Number)item).intValue();
                View child = logosView.getChildAt(pos);
                Intrinsics.checkNotNullExpressionValue(child, "logosView.getChildAt(index)");
                // With logos null, every logo except defaultLogo is shown. Otherwise only logos
                // contained in the list are shown. For example, cardLogos [a, b] with logos [b]
                // hides a and shows b.
                child.setVisibility(logos == null && logoResId != CardNumberFormat.defaultLogo || (logos != null && logos.contains(logoResId)) ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Both items stay null until this runs, which is why updateNextMenuItem checks each one
        // before use.
        inflater.inflate(ch.datatrans.payment.R.menu.dtpl_credit_card_number_fragment, menu);
        nextMenuItem = menu.findItem(ch.datatrans.payment.R.id.next);
        scannerMenuItem = menu.findItem(ch.datatrans.payment.R.id.scanner);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Inflated without attaching to the container, since the fragment hands the view back and
        // the framework attaches it.
        View view = inflater.inflate(ch.datatrans.payment.R.layout.dtpl_credit_card_number_fragment, container, false);

        View inputView = view.findViewById(ch.datatrans.payment.R.id.credit_card_number_input);
        Intrinsics.checkNotNullExpressionValue(inputView, "view.findViewById(R.id.credit_card_number_input)");
        input = (PlaceholderTextField) inputView;
        View logosViewFind = view.findViewById(ch.datatrans.payment.R.id.credit_card_logos);
        Intrinsics.checkNotNullExpressionValue(logosViewFind, "view.findViewById(R.id.credit_card_logos)");
        logosView = (LinearLayout) logosViewFind;
        View logoMessageFind = view.findViewById(ch.datatrans.payment.R.id.credit_card_logo_message);
        Intrinsics.checkNotNullExpressionValue(logoMessageFind, "view.findViewById(R.id.credit_card_logo_message)");
        logoMessage = (TextView) logoMessageFind;

        // Focus and the keyboard are requested 400 ms after the view is created, through
        // requestInputFocus.
        input.postDelayed(new Runnable() {

            @Override
            public final void run() {
                CreditCardNumberFragment.requestInputFocus(CreditCardNumberFragment.this);
            }
        }, 400L);

        // The accessibility focus event follows at 1000 ms, after the delayed focus request above.
        CommonUtilsKt.sendFocusedAccessibilityEventDelayed(input, 1000L);

        // Autofill for date and cvv
        // This is done on an invisible dummy to detect the input correctly
        // and correctly enter it into the input fields
        Intrinsics.checkNotNullExpressionValue(view, "view");
        View dateFind = view.findViewById(ch.datatrans.payment.R.id.credit_card_date_autofill_dummy);
        DateAutofillEditText dateInput = (DateAutofillEditText) dateFind;
        dateInput.setDate(true);
        Intrinsics.checkNotNullExpressionValue(dateInput, "");
        // Autofilled date text goes to DateTextWatcher, which stores only four-digit text in the
        // shared expiry date.
        dateInput.addTextChangedListener(new DateTextWatcher(this));

        TextView cvvFind = view.findViewById(ch.datatrans.payment.R.id.credit_card_cvv_autofill_dummy);
        TextView cvvInput = (AppCompatEditText) cvvFind;
        Intrinsics.checkNotNullExpressionValue(cvvInput, "");
        // Text autofilled into the CVV dummy is handed to CvvTextWatcher along with this fragment.
        cvvInput.addTextChangedListener(new CvvTextWatcher(this));

        return view;
    }

    @Override
    public void onPause() {
        // Hide keyboard
        Window window = requireActivity().getWindow();
        // Runs before super.onPause, so the keyboard is hidden whenever this step leaves the
        // foreground.
        new WindowInsetsControllerCompat(window, window.getDecorView()).hide(WindowInsetsCompat.Type.ime());

        // Marks the lifecycle callback as called
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");

        int itemId = item.getItemId();
        if (itemId == ch.datatrans.payment.R.id.next) {
            final CardEntryViewModel paymentModel = getPaymentViewModel();
            // Next is visible only while formState is valid. If it is selected otherwise, this
            // throws IllegalStateException instead of changing the step.
            if (!paymentModel.formState.isValid()) {
                throw new IllegalStateException("Check failed.".toString());
            } else {
                paymentModel.step.postValue(CardEntryViewModel.PaymentStep.DATE_CVV);
                return true;
            }
        }
        if (itemId == ch.datatrans.payment.R.id.scanner) {
            // Launch card.io activity
            Intent intent = new Intent(requireContext(), CardIOActivity.class);
            // The extras ask card.io to skip manual entry, its logo and its confirmation step, to
            // keep the app theme, and to use the dtpl_scan_guide color for its guide.
            intent.putExtra("io.card.payment.suppressManual", true);
            intent.putExtra("io.card.payment.hideLogo", true);
            intent.putExtra("io.card.payment.suppressConfirmation", true);
            intent.putExtra("io.card.payment.keepApplicationTheme", true);
            intent.putExtra("io.card.payment.guideColor", ContextCompat.getColor(requireContext(), ch.datatrans.payment.R.color.dtpl_scan_guide));
            // Request code 100 is the one matched in onActivityResult.
            startActivityForResult(intent, 100, null);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Receive result from card.io activity
        if (requestCode == 100) {
            // Only the request code and whether a scan result is present decide what happens;
            // resultCode is not read. A missing intent or a missing extra leaves the number
            // unchanged.
            final CreditCard creditCard = data != null ? (CreditCard) data.getParcelableExtra("io.card.payment.scanResult") : null;
            if (creditCard != null) {
                // Fill card number
                final String number = creditCard.cardNumber;
                Intrinsics.checkNotNullExpressionValue(number, "creditCard.cardNumber");
                // Takes the same path as typed input. The field then receives the number through
                // the number observer, and NumberInputChangeHandler skips that text because
                // formState.number already matches it.
                updateCardNumber(number);
            }
        }
    }

    @Override
    public void onResume() {
        // Marks the lifecycle callback as called
        super.onResume();
        // A new handler is installed on each resume. Observers were attached earlier in
        // onActivityCreated, so typed text reaches updateCardNumber with its outputs already
        // observed.
        input.setAfterTextWatcher(new NumberInputChangeHandler(this));
    }

    public static final void requestInputFocus(final CreditCardNumberFragment fragment) {
        fragment.input.requestFocus();
        // The keyboard is shown from a post on the field, so it runs on a later main-thread pass
        // after the focus request.
        fragment.input.post(() -> CreditCardNumberFragment.showKeyboard(fragment));
    }

    public static final void onNextVisibleChanged(final CreditCardNumberFragment fragment, final Boolean nextVisible) {
        // Deferred through the view's queue. updateNextMenuItem tolerates menu items that have not
        // been created yet.
        fragment.requireView().post(() -> CreditCardNumberFragment.updateNextMenuItem(fragment, nextVisible));
    }

    public static final void onNumberChanged(final CreditCardNumberFragment fragment, final String number) {
        PlaceholderTextField input = fragment.input;
        Intrinsics.checkNotNullExpressionValue(number, "number");
        // Setting the text fires the field's after-text handler again, and the comparison there
        // with formState.number stops the loop.
        input.setText(number);
    }

    public static final void showKeyboard(final CreditCardNumberFragment fragment) {
        Window window = fragment.requireActivity().getWindow();
        new WindowInsetsControllerCompat(window, window.getDecorView()).show(WindowInsetsCompat.Type.ime());
    }

    public static final void updateNextMenuItem(final CreditCardNumberFragment fragment, final Boolean isNextItemVisible) {
        MenuItem nextItem = fragment.nextMenuItem;
        if (nextItem != null) {
            nextItem.setVisible(isNextItemVisible);
        }
        MenuItem scannerItem = fragment.scannerMenuItem;
        if (scannerItem != null) {
            boolean scannerVisible;
            // The scanner is offered only when next is hidden, the fragment is not hidden, the device
            // reports a camera and card.io is available. In every other case it is hidden.
            if (!isNextItemVisible && !fragment.isHidden() && fragment.requireContext().getPackageManager().hasSystemFeature("android.hardware.camera")) {
                PaymentModuleChecker checker = PaymentModuleChecker.instance;
                Boolean cardIoAvailable = (Boolean)PaymentModuleChecker.cardIoAvailable.getValue();
                if (cardIoAvailable) {
                    scannerVisible = true;
                    scannerItem.setVisible(scannerVisible);
                    return;
                }
            }

            scannerVisible = false;
            scannerItem.setVisible(scannerVisible);
        }
    }

    public static final void onNumberSpacesChanged(final CreditCardNumberFragment fragment, final List numberSpaces) {
        PlaceholderTextField input = fragment.input;
        Intrinsics.checkNotNullExpressionValue(numberSpaces, "numberSpaces");
        // Divider positions come from the current card format and are applied to the field's
        // placeholder layout.
        input.setDividerSpaces(numberSpaces);
    }

    public static final void onNumberLengthChanged(final CreditCardNumberFragment fragment, final Integer numberLength) {
        PlaceholderTextField input = fragment.input;
        Intrinsics.checkNotNullExpressionValue(numberLength, "numberLength");
        // The max length changes only when updateCardNumber sees a new format length.
        input.setMaxLength(numberLength);
    }

    public static final void onLogosLoaded(final CreditCardNumberFragment fragment, final List logos) {
        // While the logo row is still empty, nothing is toggled here. onLogosChanged later reads
        // the latest logos value when it builds the row.
        if (fragment.logosView.getChildCount() > 0) {
            fragment.updateLogoVisibility(logos);
        }
    }

    public static final void onLogosChanged(final CreditCardNumberFragment fragment, List<Integer> logos) {
        // The row is rebuilt from scratch: one 30 by 20 dp image with 2 dp side margins for each
        // logo resource, in list order, then the number-based visibility is applied again.
        fragment.logosView.removeAllViews();
        Intrinsics.checkNotNullExpressionValue(logos, "logos");
        Iterator iterator = logos.iterator();
        while (iterator.hasNext()) {
            final int logoResId = ((Number)iterator.next()).intValue();
            ImageView logoView = new ImageView(fragment.getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonUtilsKt.getDp(30), CommonUtilsKt.getDp(20));
            layoutParams.leftMargin = CommonUtilsKt.getDp(2);
            layoutParams.rightMargin = CommonUtilsKt.getDp(2);
            logoView.setLayoutParams(layoutParams);
            logoView.setImageResource(logoResId);
            fragment.logosView.addView(logoView);
        }
        fragment.updateLogoVisibility(fragment.getNumberViewModel().logos.getValue());
    }

    public static final void onLogoMessageChanged(final CreditCardNumberFragment fragment, final Integer messageRes) {
        // A resource id shows the message and announces it for accessibility. Null clears the text
        // and removes it from the layout.
        if (messageRes != null) {
            fragment.logoMessage.setText(messageRes.intValue());
            fragment.logoMessage.setVisibility(View.VISIBLE);
            fragment.requireView().announceForAccessibility(fragment.requireContext().getString(messageRes.intValue()));
        } else {
            fragment.logoMessage.setText("");
            fragment.logoMessage.setVisibility(View.GONE);
        }
    }

    public final CardEntryViewModel getPaymentViewModel() {
        // Resolved from the parent fragment's store on the first call, so the parent must be
        // present by then.
        return (CardEntryViewModel) this.paymentViewModel.getValue();
    }

    public final CreditCardNumberViewModel getNumberViewModel() {
        return (CreditCardNumberViewModel) this.numberViewModel.getValue();
    }

    public static final class Companion {

    }
}
