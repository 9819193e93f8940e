package app.payment.creditcard.number;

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

import d.i.m.q0;
import d.m.d.q;
import d.p.d0;
import d.p.e0;
import d.p.f0;

import i.p.b.a_2;
import i.p.c.i_2;
import i.p.c.p;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.Iterator;
import java.util.List;

/**
 * Fragment for the first step in the card number layout: entering the card number.
 */
public final class CreditCardNumberFragment extends q {

    /**
     * Resolved lazily on the first getValue(), so the store and factory lambdas run then, not
     * during construction.
     */
    public final i.c_2 toolbarViewModel = CommonUtilsKt.viewModelLazy(this, p.a(PaymentViewModel.class), () -> {
        e0 viewModelStore = E0().getViewModelStore();
        i_2.c(viewModelStore, "requireActivity().viewModelStore");
        return viewModelStore;
    }, () -> {
        d0.b_2 defaultViewModelProviderFactory = E0().getDefaultViewModelProviderFactory();
        i_2.c(defaultViewModelProviderFactory, "requireActivity().defaultViewModelProviderFactory");
        return defaultViewModelProviderFactory;
    });

    public final i.c_2 paymentViewModel;
    public final i.c_2 numberViewModel;

    public PlaceholderTextField input;
    public LinearLayout logosView;
    public TextView logoMessage;

    public MenuItem nextMenuItem;
    public MenuItem scannerMenuItem;

    static {
        new Companion();
    }

    public CreditCardNumberFragment() {
        final a_2 parentFragmentGetter = () -> {
            q parentFragment = G0();
            i_2.c(parentFragment, "requireParentFragment()");
            return parentFragment;
        };
        // The card entry model is taken from the owner returned by G0(), so anything else using
        // that owner sees the same card state. The number model below uses this fragment's own
        // store.
        this.paymentViewModel = CommonUtilsKt.viewModelLazy(this, p.a(CardEntryViewModel.class), () -> getOwnerViewModelStore(parentFragmentGetter), () -> getOwnerViewModelFactory(parentFragmentGetter));

        final a_2 fragmentGetter = () -> this;
        this.numberViewModel = CommonUtilsKt.viewModelLazy(this, p.a(CreditCardNumberViewModel.class), () -> getOwnerViewModelStore(fragmentGetter), () -> getOwnerViewModelFactory(fragmentGetter));
    }

    /**
     * The produced owner must be an f0, or the cast throws.
     */
    private static e0 getOwnerViewModelStore(final a_2 ownerProducer) {
        e0 viewModelStore = ((f0) ownerProducer.invoke()).getViewModelStore();
        i_2.c(viewModelStore, "ownerProducer().viewModelStore");
        return viewModelStore;
    }

    // Uses the owner's default factory if it has one, else this fragment's
    private d0.b_2 getOwnerViewModelFactory(final a_2 ownerProducer) {
        Object owner = ownerProducer.invoke();
        d0.b_2 factory = null;
        d.p.i_2 factoryOwner;
        if (owner instanceof d.p.i_2) {
            factoryOwner = (d.p.i_2) owner;
        } else {
            factoryOwner = null;
        }
        if (factoryOwner != null) {
            factory = factoryOwner.getDefaultViewModelProviderFactory();
        }
        if (factory == null) {
            factory = getDefaultViewModelProviderFactory();
        }
        i_2.c(factory, "(ownerProducer() as? Has\u2026tViewModelProviderFactory");
        return factory;
    }

    @Override
    public void R(final Bundle savedInstanceState) {
        // Marks the lifecycle callback as called
        K = true;

        final PaymentViewModel toolbarViewModel = (PaymentViewModel) this.toolbarViewModel.getValue();
        // Observers registered below push their current values into the views, so the views must
        // already exist when this runs.
        toolbarViewModel.setLoading(true);
        String string = I(ch.datatrans.payment.R.string.credit_card_number_input_title);
        i_2.c(string, "getString(R.string.credit_card_number_input_title)");
        PaymentViewModel.showToolbarTitle$default(toolbarViewModel, string, false, null, 6);

        getNumberViewModel().number.e(K(), number -> onNumberChanged(this, number));
        getNumberViewModel().numberLength.e(K(), numberLength -> onNumberLengthChanged(this, numberLength));
        getNumberViewModel().numberSpaces.e(K(), numberSpaces -> onNumberSpacesChanged(this, numberSpaces));
        getNumberViewModel().logos.e(K(), logos -> onLogosLoaded(this, logos));
        getNumberViewModel().cvvLength.e(K(), messageRes -> onLogoMessageChanged(this, messageRes));
        getNumberViewModel().nextVisible.e(K(), nextVisible -> onNextVisibleChanged(this, nextVisible));

        // This observer rebuilds the logo views and then applies the current logo filter, so logos
        // that arrived before any views existed are still applied.
        getPaymentViewModel().cardTypes.e(K(), cardTypes -> onLogosChanged(this, cardTypes));
    }

    @Override
    public void X(final Bundle savedInstanceState) {
        L0(true);
        super.X(savedInstanceState);
    }

    /**
     * Update the card number and resulting view states.
     * @param number card number
     */
    public final void updateCardNumber(final String number) {
        // Do update everything in viewmodel
        final CardEntryViewModel entryModel = getPaymentViewModel();
        // Each number change clears the CVV and the date, so a date or CVV entered for an earlier
        // number is never kept for a new one.
        entryModel.cvv.setCvv("");
        entryModel.date.setDate("");
        List<PaymentMethodType> types = PaymentMethodType.Companion.getPaymentMethodTypesByPrefix$lib_release(number, entryModel.paymentMethodTypes);
        CardNumberFormat format = new CardNumberFormat(types);
        // cardLayout is assigned before the number is pushed to the field below.
        // NumberInputChangeHandler compares field text against cardLayout.number, and this order
        // keeps it from running updateCardNumber again.
        if ((entryModel.cardLayout = new CardNumber(number, format)).isValid()) {
            // A valid number moves to the date and CVV step right away, without waiting for the
            // next menu item.
            entryModel.step.j(CardEntryViewModel.PaymentStep.DATE_CVV);
            int length = entryModel.cvv.maxLength = entryModel.cardLayout.format.cvvLength;
            entryModel.cvvLength.j(length);
            // A format with a CVV length of 0 marks the CVV as not required. A length of 3 sets
            // both maxLength and cvvLength to 3.
            entryModel.cvvRequired.j(entryModel.cardLayout.format.cvvLength > 0);
        }

        // Update input states
        final CardNumber cardNumber = entryModel.cardLayout;
        final CreditCardNumberViewModel numberModel = getNumberViewModel();

        CardNumberFormat cardFormat = cardNumber.format;
        numberModel.number.j(cardNumber.number);
        Integer currentLength = numberModel.numberLength.d();
        int newLength = cardFormat.numberLength;
        // Values are pushed only when they change, so observers do not reset the field's max
        // length, spacing or logos on every keystroke.
        if (currentLength == null || currentLength.intValue() != newLength) {
            numberModel.numberLength.j(cardFormat.numberLength);
        }
        if (!i_2.a(numberModel.numberSpaces.d(), cardFormat.numberSpaces)) {
            numberModel.numberSpaces.j(cardFormat.numberSpaces);
        }
        if (!i_2.a(numberModel.logos.d(), cardFormat.logos)) {
            numberModel.logos.j(cardFormat.logos);
        }
        // This cvvLength field carries the logo message resource, and its observer shows that text
        // under the logos.
        if (!i_2.a(numberModel.cvvLength.d(), (Integer) cardNumber.logoMessage.getValue())) {
            numberModel.cvvLength.j((Integer) cardNumber.logoMessage.getValue());
        }
        // The next item is offered only while the number is valid, matching the check in k0.
        numberModel.nextVisible.j(cardNumber.isValid());
    }

    /**
     * Child views of logosView line up by index with cardTypes, as onLogosChanged builds them. A
     * null list shows every logo except the default one. A non-null list shows only the logos it
     * contains. Visibility 0 is VISIBLE and 8 is GONE.
     */
    public final void updateLogoVisibility(final List<Integer> logos) {
        final List<Integer> cardTypes = getPaymentViewModel().cardTypes.d();
        if (cardTypes != null) {
            Iterator<Integer> iterator = cardTypes.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                Integer item = iterator.next();
                int pos = index;
                index++;
                if (pos < 0) {
                    i.m.m_2.g();
                    throw null;
                }
                final int logoResId = ((Number)item).intValue();
                // There must be a child for every index in cardTypes.
                View child = logosView.getChildAt(pos);
                i_2.c(child, "logosView.getChildAt(index)");
                child.setVisibility(logos == null && logoResId != CardNumberFormat.defaultLogo || (logos != null && logos.contains(logoResId)) ? 0 : 8);
            }
        }
    }

    @Override
    public void a0(final Menu menu, final MenuInflater inflater) {
        i_2.d(menu, "menu");
        i_2.d(inflater, "inflater");
        inflater.inflate(ch.datatrans.payment.R.menu.dtpl_credit_card_number_fragment, menu);
        nextMenuItem = menu.findItem(ch.datatrans.payment.R.id.next);
        scannerMenuItem = menu.findItem(ch.datatrans.payment.R.id.scanner);
    }

    @Override
    public View b0(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        i_2.d(inflater, "inflater");
        View view = inflater.inflate(ch.datatrans.payment.R.layout.dtpl_credit_card_number_fragment, container, false);

        View inputView = view.findViewById(ch.datatrans.payment.R.id.credit_card_number_input);
        i_2.c(inputView, "view.findViewById(R.id.credit_card_number_input)");
        input = (PlaceholderTextField) inputView;
        View logosViewFind = view.findViewById(ch.datatrans.payment.R.id.credit_card_logos);
        i_2.c(logosViewFind, "view.findViewById(R.id.credit_card_logos)");
        logosView = (LinearLayout) logosViewFind;
        View logoMessageFind = view.findViewById(ch.datatrans.payment.R.id.credit_card_logo_message);
        i_2.c(logoMessageFind, "view.findViewById(R.id.credit_card_logo_message)");
        logoMessage = (TextView) logoMessageFind;

        // Focus and the keyboard are deferred by 400 ms, and a focus event follows after 1000 ms.
        input.postDelayed(new Runnable() {

            @Override
            public final void run() {
                CreditCardNumberFragment.requestInputFocus(CreditCardNumberFragment.this);
            }
        }, 400L);

        CommonUtilsKt.postFocusEventDelayed(input, 1000L);

        // Autofill for date and cvv
        // This is done on an invisible dummy to detect the input correctly
        // and correctly enter it into the input fields
        i_2.c(view, "view");
        // Text filled into this dummy is copied into the card entry date by DateTextWatcher.
        // updateCardNumber clears that date, so a date filled in before a number change is lost.
        View dateFind = view.findViewById(ch.datatrans.payment.R.id.credit_card_date_autofill_dummy);
        DateAutofillEditText dateInput = (DateAutofillEditText) dateFind;
        dateInput.setDate(true);
        i_2.c(dateInput, "");
        dateInput.addTextChangedListener(new DateTextWatcher(this));

        TextView cvvFind = view.findViewById(ch.datatrans.payment.R.id.credit_card_cvv_autofill_dummy);
        TextView cvvInput = (AppCompatEditText) cvvFind;
        i_2.c(cvvInput, "");
        cvvInput.addTextChangedListener(new CvvTextWatcher(this));

        return view;
    }

    @Override
    public void c0() {
        // Hide keyboard
        Window window = E0().getWindow();
        new q0(window, window.getDecorView()).a.a(8);

        // Marks the lifecycle callback as called
        K = true;
    }

    @Override
    public boolean k0(final MenuItem item) {
        i_2.d(item, "item");

        int itemId = item.getItemId();
        if (itemId == ch.datatrans.payment.R.id.next) {
            final CardEntryViewModel paymentModel = getPaymentViewModel();
            // The next item is shown only for a valid number. Selecting it otherwise throws
            // IllegalStateException.
            if (!paymentModel.cardLayout.isValid()) {
                throw new IllegalStateException("Check failed.".toString());
            } else {
                paymentModel.step.j(CardEntryViewModel.PaymentStep.DATE_CVV);
                return true;
            }
        }
        if (itemId == ch.datatrans.payment.R.id.scanner) {
            // Launch card.io activity
            Intent intent = new Intent(F0(), CardIOActivity.class);
            intent.putExtra("io.card.payment.suppressManual", true);
            intent.putExtra("io.card.payment.hideLogo", true);
            intent.putExtra("io.card.payment.suppressConfirmation", true);
            intent.putExtra("io.card.payment.keepApplicationTheme", true);
            intent.putExtra("io.card.payment.guideColor", d.i.e.a_2.b(F0(), ch.datatrans.payment.R.color.dtpl_scan_guide));
            // Request code 100 must match the check in S.
            R0(intent, 100, null);
            return true;
        }
        return false;
    }

    @Override
    public void S(final int requestCode, final int resultCode, final Intent data) {
        // Receive result from card.io activity
        if (requestCode == 100) {
            // A missing intent or a missing scan result leaves the number unchanged.
            final CreditCard creditCard = data != null ? (CreditCard) data.getParcelableExtra("io.card.payment.scanResult") : null;
            if (creditCard != null) {
                // Fill card number
                final String number = creditCard.cardNumber;
                i_2.c(number, "creditCard.cardNumber");
                // A scanned number goes through the same update path as typed input.
                updateCardNumber(number);
            }
        }
    }

    @Override
    public void r0() {
        // Marks the lifecycle callback as called
        K = true;
        // The watcher is installed on each r0 call. It is the only path from typed text to
        // updateCardNumber.
        input.setAfterTextWatcher(new NumberInputChangeHandler(this));
    }

    public static final void requestInputFocus(final CreditCardNumberFragment fragment) {
        fragment.input.requestFocus();
        fragment.input.post(() -> CreditCardNumberFragment.showKeyboard(fragment));
    }

    public static final void onNextVisibleChanged(final CreditCardNumberFragment fragment, final Boolean nextVisible) {
        // Posted so the menu update runs later. Either menu item may still be null, and
        // updateNextMenuItem skips null items.
        fragment.H0().post(() -> CreditCardNumberFragment.updateNextMenuItem(fragment, nextVisible));
    }

    public static final void onNumberChanged(final CreditCardNumberFragment fragment, final String number) {
        PlaceholderTextField input = fragment.input;
        i_2.c(number, "number");
        input.setText(number);
    }

    public static final void showKeyboard(final CreditCardNumberFragment fragment) {
        Window window = fragment.E0().getWindow();
        new q0(window, window.getDecorView()).a.b(8);
    }

    public static final void updateNextMenuItem(final CreditCardNumberFragment fragment, final Boolean isNextItemVisible) {
        MenuItem nextItem = fragment.nextMenuItem;
        if (nextItem != null) {
            nextItem.setVisible(isNextItemVisible);
        }
        MenuItem scannerItem = fragment.scannerMenuItem;
        if (scannerItem != null) {
            boolean scannerVisible;
            // The scanner is offered only when next is hidden, fragment.F is false, the device
            // reports a camera and card.io is available. In every other case it is hidden.
            if (!isNextItemVisible && !fragment.F && fragment.F0().getPackageManager().hasSystemFeature("android.hardware.camera")) {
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
        i_2.c(numberSpaces, "numberSpaces");
        input.setDividerSpaces(numberSpaces);
    }

    public static final void onNumberLengthChanged(final CreditCardNumberFragment fragment, final Integer numberLength) {
        PlaceholderTextField input = fragment.input;
        i_2.c(numberLength, "numberLength");
        input.setMaxLength(numberLength);
    }

    public static final void onLogosLoaded(final CreditCardNumberFragment fragment, final List logos) {
        // Before any logo views exist, the filter is skipped. onLogosChanged applies it after
        // building the views.
        if (fragment.logosView.getChildCount() > 0) {
            fragment.updateLogoVisibility(logos);
        }
    }

    public static final void onLogosChanged(final CreditCardNumberFragment fragment, List<Integer> logos) {
        // Views are rebuilt in cardTypes order, which updateLogoVisibility relies on. Each logo is
        // 30 by 20 dp with 2 dp on each side, so it takes 34 dp of row width.
        fragment.logosView.removeAllViews();
        i_2.c(logos, "logos");
        Iterator iterator = logos.iterator();
        while (iterator.hasNext()) {
            final int logoResId = ((Number)iterator.next()).intValue();
            ImageView logoView = new ImageView(fragment.y());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonUtilsKt.dpToPx(30), CommonUtilsKt.dpToPx(20));
            layoutParams.leftMargin = CommonUtilsKt.dpToPx(2);
            layoutParams.rightMargin = CommonUtilsKt.dpToPx(2);
            logoView.setLayoutParams(layoutParams);
            logoView.setImageResource(logoResId);
            fragment.logosView.addView(logoView);
        }
        fragment.updateLogoVisibility(fragment.getNumberViewModel().logos.d());
    }

    public static final void onLogoMessageChanged(final CreditCardNumberFragment fragment, final Integer messageRes) {
        // A non-null message is shown and also announced for accessibility. Null clears and hides
        // the text.
        if (messageRes != null) {
            fragment.logoMessage.setText(messageRes.intValue());
            fragment.logoMessage.setVisibility(0);
            fragment.H0().announceForAccessibility(fragment.F0().getString(messageRes.intValue()));
        } else {
            fragment.logoMessage.setText("");
            fragment.logoMessage.setVisibility(8);
        }
    }

    public final CardEntryViewModel getPaymentViewModel() {
        return (CardEntryViewModel) this.paymentViewModel.getValue();
    }

    public final CreditCardNumberViewModel getNumberViewModel() {
        return (CreditCardNumberViewModel) this.numberViewModel.getValue();
    }

    public static final class Companion {

    }
}
