/*
 * Lets the user pick one stored payment alias and returns it as the activity result. onCreate
 * loads the alias data on the injected executor. The callback then either fills the list or, if
 * nothing was loaded, finishes with RESULT_OK and no data. populateMethods inflates one row per
 * alias and records each row's container in methodViews. It pre-selects the alias that is set for
 * the U_ABO product. Clicks on rows go through onClick to selectMethod, which keeps
 * selectedMethod, the highlighted row and the enabled choose button in step.
 */
package ch.dravitor.mobile.android.ui.buy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;

import app.core.ProductType;
import app.payment.alias.model.PaymentAlias;
import app.payment.alias.model.PaymentAliasExtended;
import app.payment.alias.storage.PaymentAliasData;
import app.payment.alias.storage.PaymentAliasManager;
import app.ui.base.ToolbarActivity;
import app.ui.base.callback.ActivityBoundCallback;
import app.payment2.PaymentLogos;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.inject.annotation.Inject;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class PaymentChooserActivity extends ToolbarActivity implements View.OnClickListener {

    @Inject
    public ListeningExecutorBase dispatch;

    public ViewGroup methodsContainer;
    public View progressBar;
    public Button chooseButton;
    /**
     * Maps each row's clickable container, not the whole inflated item, to its alias, so the
     * lookup in selectMethod works with the view passed to onClick.
     */
    public Map<ViewGroup, PaymentAlias> methodViews = new HashMap<>();

    /**
     * Null until a row is selected; onClick clears it before selecting the new row.
     */
    public PaymentAlias selectedMethod;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_chooser);
        App.bindActivity(this);

        methodsContainer = (ViewGroup) findViewById(R.id.methodsContainer);
        chooseButton = (Button) findViewById(R.id.paymentChooserChooseSelected);
        progressBar = findViewById(R.id.paymentChooserProgressbar);

        final ListeningExecutorBase dispatch = this.dispatch;
        final Callable<PaymentAliasData> task = () -> {
            final PaymentAliasManager aliasManager = App.getComponent().getPaymentMethodStorage();
            return aliasManager.loadAliasData();
        };
        final ListeningExecutorService executor = dispatch.executor;
        final HandlerFactory handlerFactory = dispatch.handlerFactory;
        final ListenableFuture future = executor.submit(task);
        new ChainedFuture<>(future, executor, handlerFactory).addListener(new ActivityBoundCallback(this) {
            @Override
            public void onResult(final Object result) {
                final PaymentAliasData data = (PaymentAliasData) result;
                // A null result ends the activity with RESULT_OK but no Intent, so the caller gets
                // no "selectedAlias" extra.
                if (data != null) {
                    populateMethods(PaymentChooserActivity.this, data);
                } else {
                    PaymentChooserActivity.this.setResult(RESULT_OK, null);
                    PaymentChooserActivity.this.finish();
                }
            }
            @Override
            public void onError2(final Throwable error) {
                // Load failures go to the shared error handler with the generic title and message,
                // and the progress bar stays visible.
                PaymentChooserActivity.this.errorHandler.handleError(
                        PaymentChooserActivity.this.getString(R.string.error_global_title),
                        PaymentChooserActivity.this.getString(R.string.error_global_message),
                        error);
            }
        });
    }

    public static void populateMethods(final PaymentChooserActivity activity,
                                       final PaymentAliasData data) {
        LayoutInflater inflater = activity.getLayoutInflater();
        activity.progressBar.setVisibility(View.GONE);
        for (PaymentAlias alias : data.aliases.values()) {
            final View view = inflater.inflate(R.layout.item_payment_method, null);
            final ViewGroup methodDataContainer = (ViewGroup) view.findViewById(R.id.paymentMethodItemContainer);
            View removeButton = view.findViewById(R.id.paymentMethodRemove);
            // Removing aliases is not offered here, so the remove control is hidden on every row.
            removeButton.setVisibility(View.GONE);
            // Row selection uses the container click, which routes to this activity's onClick.
            methodDataContainer.setOnClickListener(activity);
            view.findViewById(R.id.paymentMethodRemove).setVisibility(View.GONE);
            ImageView methodImage = (ImageView) view.findViewById(R.id.paymentMethodItemImage);
            TextView methodDisplayData = (TextView) view.findViewById(R.id.paymentMethodItemDisplayData);
            CompoundButton defaultCheckbox = (CompoundButton) view.findViewById(R.id.paymentMethodItemDefaultMethod);
            // The checkbox only shows the selection; making it non-clickable means only the
            // container click changes it.
            defaultCheckbox.setClickable(false);
            final PaymentAliasManager aliasManager = App.getComponent().getPaymentMethodStorage();
            final Date now = new Date();
            // Population stops with an exception if the payment storage component is missing.
            if (aliasManager == null) {
                throw new NullPointerException();
            }
            // only card aliases carry an expiry date (year and 1-based month)
            boolean isExpired = false;
            if (alias instanceof PaymentAliasExtended) {
                final PaymentAliasExtended cardAlias = (PaymentAliasExtended) alias;
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(now);
                // For card aliases, rank holds the expiry year and position the 1-based month.
                // Calendar.MONTH is 0-based, so the code compares against position - 1. For
                // example, with position 3 in year rank, MONTH 3 (the fourth month) is greater
                // than 2, so the alias is expired. MONTH 2 is not, so it is still valid during its
                // own expiry month.
                final boolean pastYear = calendar.get(Calendar.YEAR) > cardAlias.rank;
                final boolean pastMonth = calendar.get(Calendar.YEAR) == cardAlias.rank
                        && calendar.get(Calendar.MONTH) > cardAlias.position - 1;
                isExpired = pastYear || pastMonth;
            }
            if (isExpired) {
                view.findViewById(R.id.paymentMethodExpiredErrorText).setVisibility(View.VISIBLE);
            }
            String strDetail = alias.getDetail();
            if (strDetail != null) {
                methodDisplayData.setText(strDetail);
            }
            final int logoId = PaymentLogos.getLogoResource(alias);
            // -1 means no logo is known; INVISIBLE keeps the image's space, so the text stays
            // aligned with other rows.
            if (logoId != -1) {
                methodImage.setImageResource(logoId);
            } else {
                methodImage.setVisibility(View.INVISIBLE);
            }
            activity.methodViews.put(methodDataContainer, alias);
            activity.methodsContainer.addView(view);
            // The alias assigned to U_ABO is pre-selected, which also enables the choose button
            // without a click.
            if (alias.equals(data.getAliasFor(ProductType.U_ABO))) {
                activity.selectMethod(methodDataContainer);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // The choose button and the rows share this listener; any view other than the button is
        // taken to be a row container.
        if (v.getId() == R.id.paymentChooserChooseSelected) {
            final Intent data = new Intent();
            data.putExtra("selectedAlias", selectedMethod);
            setResult(RESULT_OK, data);
            finish();
        } else {
            selectedMethod = null;
            // Every row is reset before the clicked one is highlighted, so only one row stays
            // selected.
            for (View methodView : methodViews.keySet()) {
                methodView.setBackgroundResource(R.color.white);
                CompoundButton checkBox = (CompoundButton) methodView.findViewById(R.id.paymentMethodItemDefaultMethod);
                checkBox.setChecked(false);
            }
            selectMethod(v);
        }
    }

    public final void selectMethod(final View v) {
        // The cast holds because only row containers registered in methodViews call this method.
        selectedMethod = methodViews.get((ViewGroup) v);
        v.setBackgroundResource(R.color.light_gray);
        ((CompoundButton) v.findViewById(R.id.paymentMethodItemDefaultMethod)).setChecked(true);
        chooseButton.setEnabled(true);
    }
}
