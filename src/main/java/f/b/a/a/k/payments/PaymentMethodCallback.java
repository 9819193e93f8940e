/*
 * Continues after a payment method deletion started by confirmReplacePayment: a result hands over
 * to PaymentMethodsFragment.launchPaymentList with the stored replace and deletePayment flags,
 * while an error only reloads the list through the presenter. The base class is given the fragment
 * as its bound owner.
 */
package f.b.a.a.k.payments;

import androidx.fragment.app.Fragment;

import app.ui.base.callback.FragmentBoundCallback;

/**
 * A payment method was deleted: callback (so that deletion is performed before any other action).
 *
 */
public class PaymentMethodCallback extends FragmentBoundCallback<Object> {

    public final PaymentMethodsFragment fragment2;
    public final boolean replace;
    public final boolean deletePayment;

    public PaymentMethodCallback(PaymentMethodsFragment fragment, Fragment fragmentManager,
            boolean replace, boolean deletePayment) {
        super(fragmentManager);
        this.fragment2 = fragment;
        this.replace = replace;
        this.deletePayment = deletePayment;
    }

    @Override
    public void onError2(Throwable error) {
        fragment2.presenter.reloadPaymentMethods();
    }

    @Override
    public void onResult(Object result) {
        PaymentMethodsFragment.launchPaymentList(fragment2, replace, deletePayment);
    }
}
