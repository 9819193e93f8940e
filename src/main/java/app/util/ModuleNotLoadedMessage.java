package app.util;

import android.content.Context;

import app.net.StringResolver;
import ch.datatrans.payment.R;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;

/** Tells which payment method cannot be used because its module is missing from the app. */
public final class ModuleNotLoadedMessage implements StringResolver {
    public final PaymentMethodType paymentMethodType;

    public ModuleNotLoadedMessage(PaymentMethodType paymentMethodType) {
        this.paymentMethodType = paymentMethodType;
    }

    @Override
    public String resolve(Context context) {
        return context.getString(R.string.error_message_module_missing,
                paymentMethodType.getTitle().resolve(context));
    }
}
