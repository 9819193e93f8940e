/*
 * Wraps one SavedPaymentMethod as a one-argument function that takes a Context and returns that
 * method's display title, so the title can be resolved later, whenever a Context is at hand.
 */
package app.payment.selection;

import android.content.Context;

import ch.datatrans.payment.paymentmethods.SavedPaymentMethod;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class DisplayTitleMapper extends FunctionReferenceImpl implements Function1 {

    @Override
    public Object invoke(Object arg) {
        final Context context = (Context)arg;
        return ((SavedPaymentMethod)this.receiver).getDisplayTitle(context);
    }

    public DisplayTitleMapper(Object receiver) {
        super(1, receiver, SavedPaymentMethod.class, "getDisplayTitle", "getDisplayTitle(Landroid/content/Context;)Ljava/lang/String;", 0);
    }
}
