/*
 * Shows the payment methods screen. It sets the toolbar title, optionally labels the list with a
 * pay-with line, and on each onCreate places a new AboPaymentMethodsFragment in the container.
 */
package ch.dravitor.mobile.android.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ch.dravitor.mobile.android.R;

import app.ui.base.ToolbarActivity;
import f.b.a.a.k.payments.AboPaymentMethodsFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class PaymentMethodListActivity extends ToolbarActivity {

    /**
     * Builds a plain launch intent; a caller that wants the label hidden must add the boolean
     * payments.title extra itself.
     */
    public static Intent createIntent(Activity activity) {
        return new Intent(activity, PaymentMethodListActivity.class);
    }

    @Override
    public String getToolbarTitle() {
        return getResources().getString(R.string.meansOfPayment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method_list);

        String uaboIndicator = getString(R.string.UAboIndicator);
        AboPaymentMethodsFragment paymentsFragment = new AboPaymentMethodsFragment();

        TextView labelTxtView = (TextView) findViewById(R.id.labelTextView);
        Intent intent = getIntent();
        boolean bottomNavEntryConfiguration = intent.getBooleanExtra("payments.title", false);
        // A true payments.title extra hides the label completely. When the extra is absent it
        // defaults to false, and the label shows the payWith text filled with the UAboIndicator
        // string.
        if (bottomNavEntryConfiguration) {
            labelTxtView.setVisibility(View.GONE);
        } else {
            labelTxtView.setText(getString(R.string.payWith, uaboIndicator));
        }

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // replace removes any fragment already in the container, so only this one remains there.
        transaction.replace(R.id.paymentMethodsFragmentContainer, paymentsFragment, null);
        transaction.commit();
    }
}
