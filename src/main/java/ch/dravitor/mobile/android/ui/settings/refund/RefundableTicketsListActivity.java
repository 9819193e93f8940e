/*
 * Shows the refundable tickets list screen. It only sets the toolbar title and inflates the list
 * layout, leaving all content to that layout.
 */
package ch.dravitor.mobile.android.ui.settings.refund;

import android.os.Bundle;

import ch.dravitor.mobile.android.R;

import app.ui.base.ToolbarActivity;

public class RefundableTicketsListActivity extends ToolbarActivity {

    @Override
    public String getToolbarTitle() {
        return getString(R.string.refund_my_uabo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refundable_tickets_list);
    }
}
