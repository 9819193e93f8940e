/*
 * A selection row for one payment method. It holds the title source, logo drawable and
 * accessibility text that SelectionAdapter binds into a method row, plus the action run when the
 * row is tapped.
 */
package app.payment.selection;

import androidx.annotation.DrawableRes;

import app.net.StringResolver;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PaymentMethodItem extends SelectionItem {

    public final StringResolver title;

    @DrawableRes public final int logoRes;
    public final String accessibilityTitle;

    public PaymentMethodItem(StringResolver name, @DrawableRes int logoRes, String accessibilityTitle,
                             Function0<Unit> selectionAction) {
        super(selectionAction);
        this.title = name;
        this.logoRes = logoRes;
        this.accessibilityTitle = accessibilityTitle;
    }
}
