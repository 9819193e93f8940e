package app.util;

import java.util.List;

import ch.datatrans.payment.exception.ModuleMissingException;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;
import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Checks that the libraries a payment method needs are part of the app: Google Pay, Samsung Pay,
 * Klarna and PayPal each depend on an outside library, found by one of its classes.
 */
public final class PaymentModuleChecker {
    public static final PaymentModuleChecker instance = new PaymentModuleChecker();

    /** Whether card.io, which scans card numbers with the camera, is present. */
    public static final Lazy<Boolean> cardIoAvailable = LazyKt.lazy(() -> isPresent("io.card.payment.CardIOActivity"));

    /** @throws ModuleMissingException for the first of the types whose library is missing */
    public final void verifyModulesAvailable(List<? extends PaymentMethodType> types) {
        for (PaymentMethodType type : types) {
            String moduleClass = moduleClass(type);
            if (moduleClass != null && !isPresent(moduleClass)) {
                throw new ModuleMissingException(type);
            }
        }
    }

    private static String moduleClass(PaymentMethodType type) {
        switch (type) {
            case GOOGLE_PAY:
                return "com.google.android.gms.wallet.Wallet";
            case SAMSUNG_PAY:
                return "com.samsung.android.sdk.samsungpay.v2.SpaySdk";
            case KLARNA:
                return "com.klarna.mobile.sdk.api.payments.KlarnaPaymentView";
            case PAY_PAL:
                return "k.a.a.a.a.d_2";
            default:
                return null;
        }
    }

    private static boolean isPresent(String className) {
        try {
            Class.forName(className, false, PaymentModuleChecker.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
