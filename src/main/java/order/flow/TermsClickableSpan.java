package order.flow;

import android.text.style.ClickableSpan;
import android.view.View;

import ch.dravitor.mobile.android.ui.buy.OrderOverviewActivity;

import app.mobile.common.core.ui.util.LinkUtils;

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
        // Opens the terms link by its key, with the overview activity as context.
        LinkUtils.open(activity, "termsAndConditions");
    }

}
