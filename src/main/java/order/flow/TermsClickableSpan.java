/*
 * Makes a span of text clickable so that a tap opens the content page keyed "termsAndConditions"
 * from the order overview activity; the tapped view itself is not used.
 */
package order.flow;

import android.text.style.ClickableSpan;
import android.view.View;

import ch.dravitor.mobile.android.ui.buy.OrderOverviewActivity;

import app.ui.util.ContentPages;

/**
 * Clickable span opening terms page.
 */
public class TermsClickableSpan extends ClickableSpan {

    public final OrderOverviewActivity activity;

    public TermsClickableSpan(OrderOverviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        ContentPages.open(activity, "termsAndConditions");
    }

}
