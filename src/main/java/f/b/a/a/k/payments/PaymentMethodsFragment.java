/*
 * Shows the user's stored payment aliases in a RecyclerView and handles deleting, making default
 * and registering them, with PaymentMethodsPresenter doing the storage work on an executor.
 * onViewCreated looks up views and services from App.getComponent() and builds the presenter;
 * onStart shows the progress view and asks the presenter to reload, and the presenter calls back
 * showPaymentMethods or showDeleteDialog. Row events arrive through the listener field: a
 * selection stores the default alias, and a delete either removes the alias at once or, when it is
 * the default subscription or VL alias, opens a dialog to replace or keep it. The product type
 * comes from getAppType, which subclasses override.
 */
package f.b.a.a.k.payments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.settings.PaymentMethodListActivity;

import androidx.appcompat.app.AlertDialog;

import app.core.ProductType;
import app.payment.DatatransManager;
import app.payment.alias.model.PaymentAlias;
import app.payment.alias.storage.PaymentAliasData;
import app.payment.alias.storage.PaymentAliasManager;
import app.ui.base.BaseFragment;
import app.payment2.PaymentLogos;
import app.payment.methods.adapter.PaymentMethodAdapter;
import app.ui.util.SubscriptionChecker;

import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.inject.annotation.Inject;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Using Datatrans, this fragment displays a list of the the payment methods for the passed in
 * ProductType.
 *
 */
public abstract class PaymentMethodsFragment extends BaseFragment implements PaymentMethodsView {

    /**
     * Listener for selecting a payment method or making it the default one.
     */
    private PaymentMethodListener listener = new AdapterListener() {

        // Progress is shown first; it is hidden again by showPaymentMethods or by cancelling the
        // delete dialog.
        public void onPaymentMethodDelete(PaymentAlias alias) {
            showProgress();
            selectPaymentMethod(alias.alias);
        }

        // The activity result is set to OK right away, before the default alias has been stored in
        // the background; getActivity() is null once detached.
        public void onPaymentMethodSelected(PaymentAlias alias) {
            showProgress();
            presenter.makeDefaultPayment(alias);

            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
            }
        }
    };

    /** The list's listener, which also lets the adapter reach this fragment. */
    public abstract class AdapterListener implements PaymentMethodListener {
        /**
         * Exposes the enclosing fragment to whoever holds this listener.
         */
        public final PaymentMethodsFragment fragment = PaymentMethodsFragment.this;
    }

    public interface PaymentPickListener {
        void onPaymentPicked(PaymentAlias selectedPayment);
    }

    public interface PaymentSelectionListener {
        void onPaymentSelected(PaymentAlias selectedPayment);
    }

    public final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger("PaymentMethodsFragment");
    @Inject
    public PaymentAliasManager paymentMethodStorage;
    public View registerButton;
    public View progressView;
    // Group including to views that should be shown when the payment methods are loaded.
    public Group paymentMethodsGroup;
    public RecyclerView paymentMethodsList;
    public PaymentMethodsPresenter presenter;
    public DatatransManager datatransManager;
    public boolean deleteMode;
    public PaymentSelectionListener selectionListener;

    /**
     * When deletePayment is true, which showDeleteDialog passes for the only remaining alias, the
     * user goes straight into registering a new method. Otherwise the payment method list activity
     * is opened with the payments.title extra, and replace false additionally sets the
     * abo.payments extra.
     */
    public static void launchPaymentList(PaymentMethodsFragment fragment, boolean replace,
            boolean deletePayment) {
        if (deletePayment) {
            fragment.presenter.startSeasonTicketPurchase(fragment.requireActivity());
        } else {
            Intent i;
            if (replace) {
                i = PaymentMethodListActivity.createIntent(fragment.getActivity());
            } else {
                i = PaymentMethodListActivity.createIntent(fragment.getActivity());
                i.putExtra("abo.payments", true);
            }
            i.putExtra("payments.title", true);
            fragment.startActivity(i);
        }
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // The host activity may implement either listener interface; each is picked up only if it
        // does and otherwise stays null.
        if (ctx instanceof PaymentPickListener) {
            pickListener = (PaymentPickListener) ctx;
        }
        if (ctx instanceof PaymentSelectionListener) {
            selectionListener = (PaymentSelectionListener) ctx;
        }
    }

    /**
     * Decides how a delete request is handled. Example: with aliases A and B where A is the
     * default subscription alias, deleting A opens the dialog with forSubscription true and
     * onlyAlias false, while deleting B removes it in the background at once. Nothing happens
     * until the presenter has loaded data once.
     */
    public void selectPaymentMethod(String alias) {
        PaymentMethodsPresenter presenter2 = this.presenter;
        if (presenter2.paymentMethods != null) {

            String subscriptionAlias = presenter2.paymentMethods.defaultAlias;

            String vlAlias = presenter2.paymentMethods.viaLibreAlias;

            boolean forSubscription = alias.equals(subscriptionAlias);
            boolean forVl = alias.equals(vlAlias);

            if (forSubscription || forVl) {

                // onlyAlias is true when the loaded data holds exactly one alias, so the alias
                // being deleted is the last one.
                boolean onlyAlias = presenter2.paymentMethods.aliases.size() == 1;

                PaymentAlias paymentAlias = presenter2.paymentMethods.getAliasByName(alias);
                presenter2.getView().showDeleteDialog(paymentAlias, forSubscription, forVl, onlyAlias);
            } else {
                presenter2.removePaymentMethodAsync(alias);
            }
        }

    }

    /**
     * Returns the subscription label only when the alias is the subscription default, otherwise
     * null.
     */
    public final String getSubscriptionLabel(boolean isSubscriptionDefault) {
        String subscriptionReplaceLabel = isSubscriptionDefault ? getString(R.string.forUaboLabel) : null;
        return subscriptionReplaceLabel;
    }

    public void hideProgress() {
        this.progressView.setVisibility(View.GONE);
    }

    /**
     * Positive dialog action: deletes the alias on the presenter's executor and chains
     * PaymentMethodCallback, so the follow-up (opening the list or starting a new registration)
     * runs only after deletion has finished, and a failure reloads the list instead. The dialog is
     * dismissed right after the task is submitted, without waiting for it.
     */
    public void confirmReplacePayment(PaymentAlias paymentAlias, boolean replace, boolean deletePayment, DialogInterface dialog,
            int which) {

        PaymentMethodsPresenter presenter2 = this.presenter;

        String alias = paymentAlias.alias;

        PaymentMethodCallback paymentCallback = new PaymentMethodCallback(this, this, replace, deletePayment);

        /*
         * Delete the payment method in the background, then continue in the callback.
         */
        ListeningExecutorBase executor = presenter2.executor;
        Callable callable = () -> presenter2.deletePaymentMethod(alias);
        ListeningExecutorService service = executor.executor;
        HandlerFactory handlerFactory = executor.handlerFactory;
        ListenableFuture deleteFuture = service.submit(callable);
        new ChainedFuture<>(deleteFuture, service, handlerFactory).addListener(paymentCallback);

        dialog.dismiss();
    }

    /*
     * PaymentMethodsView methods
     */

    @Override
    public void showPaymentMethods(PaymentAliasData paymentAliasData) {
        // This method always lists for U_ABO, whatever getAppType returns.
        ProductType selectedProduct = ProductType.U_ABO;

        Collection<PaymentAlias> paymentMethods = paymentAliasData.aliases.values();

        List<Pair<Boolean, PaymentAlias>> filtered = new ArrayList<>(paymentMethods.size());

        Date now = new Date();

        // Each alias becomes a pair whose first value is true when SubscriptionChecker finds it
        // not valid at the current time; all aliases are kept, valid or not.
        for (PaymentAlias alias : paymentMethods) {
            boolean valid = SubscriptionChecker.isValidAt(now, alias);

            filtered.add(new Pair<>(!valid, alias));
        }

        // ** ADAPTER **
        PaymentMethodAdapter adapter = new PaymentMethodAdapter(filtered, paymentAliasData,
                this.deleteMode, false, selectedProduct);

        // Row clicks go to the listener field, which routes them back into this fragment and the
        // presenter.
        adapter.callback = this.listener;

        this.paymentMethodsList.setAdapter(adapter);

        // A listening host is told which alias belongs to U_ABO each time the list is shown.
        if (this.pickListener != null) {
            PaymentAlias selectedAlias = paymentAliasData.getAliasFor(selectedProduct);
            this.pickListener.onPaymentPicked(selectedAlias);
        }

        // The progress view shown in onStart or by a row action is hidden, and the list group
        // revealed, only once data has arrived.
        hideProgress();
        this.paymentMethodsGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Negative dialog action: the alias is removed without replacement, and the presenter reloads
     * the list on success.
     */
    public void keepPaymentMethod(PaymentAlias paymentAlias, DialogInterface dialog, int which) {
        String alias = paymentAlias.alias;

        this.presenter.removePaymentMethodAsync(alias);
        dialog.dismiss();
    }

    /**
     * @see PaymentMethodsView#showDeleteDialog(PaymentAlias, boolean, boolean, boolean)
     */
    @Override
    public void showDeleteDialog(PaymentAlias alias, boolean replaceSubscription, boolean replaceVL, boolean onlyAlias) {
        // Nothing is shown when neither flag is set; selectPaymentMethod only calls this with at
        // least one of them true.
        if (replaceSubscription || replaceVL) {

            String subscriptionReplaceLabel = getSubscriptionLabel(replaceSubscription);

            String message = getString(R.string.delete_payment_method_message,
                    PaymentLogos.getLabel(alias), subscriptionReplaceLabel);

            PaymentMethodsFragment that = this;

            // Replace passes replaceSubscription as replace and onlyAlias as deletePayment to
            // confirmReplacePayment; keep removes the alias directly.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(that.getActivity())
                    .setPositiveButton(R.string.replacePayment,
                            (dialog, which) -> confirmReplacePayment(alias, replaceSubscription, onlyAlias, dialog, which))
                    .setNegativeButton(R.string.doNotReplacePayment,
                            (dialog, which) -> keepPaymentMethod(alias, dialog, which));

            dialogBuilder.setCancelable(true);

            // Both the Cancel button and a back press or outside tap end in hideProgress, since
            // the dialog is cancelable and also has a cancel listener.
            DialogInterface.OnClickListener cancelHandler = (dialog, which) -> {
                dialog.cancel();
                that.hideProgress();
            };

            dialogBuilder.setNeutralButton(R.string.cancel, cancelHandler);
            dialogBuilder.setTitle(R.string.delete_payment_method_title);

            dialogBuilder.setMessage(message);

            DialogInterface.OnCancelListener cancelListener = (dialog) -> this.hideProgress();

            dialogBuilder.setOnCancelListener(cancelListener);

            dialogBuilder.create().show();
        }
    }

    public void showProgress() {
        this.progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Initialize this activity.
     */
    @Override
    public void init() {
        // Called at the end of onViewCreated, once registerButton and paymentMethodsList have been
        // looked up; earlier they would be null.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.paymentMethodsList.setLayoutManager(layoutManager);

        // Register a new payment method
        this.registerButton.setOnClickListener((v) -> this.presenter
                .startSeasonTicketPurchase(requireActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hands the manager the activity this fragment is attached to on each resume.
        this.datatransManager.activity = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Show progress the first time, before showing the registered payment methods
        showProgress();
        // Relies on the presenter built in onViewCreated, which runs before onStart; each start
        // reloads the list.
        this.presenter.reloadPaymentMethods();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            // delete.payment.mode defaults to false; it is read before the presenter is built
            // because the presenter copies the flag.
            boolean deleteMode = arguments.getBoolean("delete.payment.mode",
                    false);
            this.deleteMode = deleteMode;
        }

        this.registerButton = view.findViewById(R.id.registerPaymentMethodButton);
        this.paymentMethodsList = (RecyclerView) view.findViewById(R.id.paymentMethodsRecyclerView);
        this.progressView = view.findViewById(R.id.fullSizeProgress);
        this.paymentMethodsGroup = (Group) view.findViewById(R.id.paymentMethodsGroup);

        // The manager and storage are taken from the component here, replacing any injected value.
        this.datatransManager = App.getComponent().getDatatransManager();

        this.paymentMethodStorage = App.getComponent().getPaymentMethodStorage();

        this.presenter = new PaymentMethodsPresenter(this.paymentMethodStorage,
                this.datatransManager, this.deleteMode, App.getComponent()
                .getBuySeasonTicketService());

        // The view is attached before init and onStart, since presenter callbacks reach this
        // fragment through getView().
        this.presenter.view = this;

        init();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_payment_methods_list;
    }

    @Override
    public ProductType getAppType() {
        // No product type in the base fragment; subclasses such as AboPaymentMethodsFragment
        // return one, and in delete mode the presenter uses U_ABO instead.
        return null;
    }

    /**
     * Set in onAttach only when the host implements PaymentPickListener.
     */
    public PaymentPickListener pickListener;
}
