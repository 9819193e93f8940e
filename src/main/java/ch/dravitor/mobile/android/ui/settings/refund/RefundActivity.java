/*
 * Shows the details of one subscription ticket and lets the user ask for a refund. onCreate reads
 * everything from intent extras (price, period, age group, article type, class, validity dates,
 * ticket id), then builds a two-line description and the refund amount. It also wires the refund
 * and support buttons. The refund button opens a confirm dialog holding a RefundConfirmListener
 * for the ticket id. startRefund runs the refund request and then a purchase sync on the injected
 * executor, and reports the outcome to RefundCallback. Phone-call permission results are routed
 * back to the PhoneCallHelper.
 */
package ch.dravitor.mobile.android.ui.settings.refund;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.base.FragmentWrappingActivity;

import app.resource.ArticleType;
import app.customer.model.Customer;
import app.season.RefundTask;
import app.season.SynchronizeTask;
import app.billing.model.Subscription;
import app.billing.store.PurchaseStore;
import app.ui.base.PhoneCallHelper;
import app.ui.base.ToolbarActivity;
import app.settings.refund.DismissListener;
import app.settings.refund.PurchaseSyncTask;
import app.settings.refund.RefundCallback;
import app.settings.refund.RefundConfirmListener;
import app.settings.refund.RefundRequestTask;
import app.ui.util.DateFormats;
import app.ui.util.DialogUtils;
import app.ui.util.PriceFormatter;

import androidx.appcompat.app.AlertDialog;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import app.inject.annotation.Inject;
import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;

import java.util.Date;

public class RefundActivity extends ToolbarActivity {
    /**
     * Created in onCreate before either early finish, and read in onRequestPermissionsResult to
     * start its stored dial intent.
     */
    public PhoneCallHelper permissionRequester;

    /**
     * Refund amount, taken from priceExtra and shown in tvAmount. The price line in the
     * description uses the separate total extra.
     */
    public float price;

    @Inject(R.id.refundContainer)
    public LinearLayout refundContainer;
    @Inject(R.id.aboDetailsRefund)
    public View refundCardDetails;
    @Inject(R.id.refundAmount)
    public TextView tvAmount;
    @Inject(R.id.contactSupportRefund)
    public TextView contactSupportText;
    @Inject(R.id.refundButton)
    public Button refundButton;

    @Inject
    public RefundTask refundSeasonTicketService;
    @Inject
    public SynchronizeTask synchronizeService;
    @Inject
    public PurchaseStore purchaseStorage;
    @Inject
    public ListeningExecutorBase dispatch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        App.bindActivity(this);

        permissionRequester = new PhoneCallHelper(this);

        final Intent intent = getIntent();
        // Without extras the screen cannot be built, so it closes at once. Returning keeps the
        // rest of onCreate from reading missing data.
        if (intent == null) { finish(); return; }

        this.price = intent.getFloatExtra("priceExtra", 0);

        // A missing priceExtra defaults to 0, so a zero price, whether absent or actually sent as
        // 0, also closes the screen.
        if (0 == this.price) { finish(); return; }

        TextView topLineView = (TextView) findViewById(R.id.orderHistroryTopLine);
        TextView bottomLineView = (TextView) findViewById(R.id.orderHistoryBottomLine);

        // Enum.valueOf throws if an extra is missing or names no constant. Callers must therefore
        // send validity, seniority, articleType and later ticketClass as exact constant names.
        Subscription.Period aboPeriod = Subscription.Period.valueOf(intent.getStringExtra("validity"));
        Customer.AgeGroup aboType = Customer.AgeGroup.valueOf(intent.getStringExtra("seniority"));
        ArticleType articleType = ArticleType.valueOf(intent.getStringExtra("articleType"));
        // Missing dates default to 0, which formats as the start of the epoch.
        long from = intent.getLongExtra("validFrom", 0);
        long until = intent.getLongExtra("validUntil", 0);
        Date fromDate = new Date(from);
        Date untilDate = new Date(until);

        // Only ANNUAL selects the yearly label; every other period falls back to the monthly one.
        String validity = Subscription.Period.ANNUAL.equals(aboPeriod) ? getString(R.string.buy_abo_card_yearly) : getString(R.string.buy_abo_card_monthly);
        String title = getString(R.string.refund_ticket_title, validity);
        StringBuilder bottomLineStringBuilder = new StringBuilder();
        // labels are picked by the position of the enum constant
        if (articleType != null && !articleType.equals(ArticleType.NONE)) {
            // Position 0 gives the iv label and position 1 the job label. Any later non-NONE
            // constant adds no label, so the line then starts with the separator.
            switch (articleType.ordinal()) {
                case 0:
                    bottomLineStringBuilder.append(getString(R.string.iv));
                    break;
                case 1:
                    bottomLineStringBuilder.append(getString(R.string.job));
                    break;
                default:
                    break;
            }
        } else {
            // With no article type, or with NONE, the age group decides: positions 0, 1 and 2 map
            // to the junior, adult and senior labels.
            switch (aboType.ordinal()) {
                case 0:
                    bottomLineStringBuilder.append(getString(R.string.junior));
                    break;
                case 1:
                    bottomLineStringBuilder.append(getString(R.string.adult));
                    break;
                case 2:
                    bottomLineStringBuilder.append(getString(R.string.senior));
                    break;
            }
        }
        // The separator is added in every case. An adult second-class ticket gives the adult
        // label, a comma and a space, then the second-class label; a slot that is neither FIRST
        // nor SECOND leaves the line ending in the separator.
        bottomLineStringBuilder.append(',').append(' ');
        Subscription.Slot slot = Subscription.Slot.valueOf(intent.getStringExtra("ticketClass"));
        if (Subscription.Slot.FIRST.equals(slot)) {
            bottomLineStringBuilder.append(getString(R.string.first_class));
        } else if (Subscription.Slot.SECOND.equals(slot)) {
            bottomLineStringBuilder.append(getString(R.string.second_class));
        }
        String bottomLine = bottomLineStringBuilder.toString();
        String formattedFromDate = DateFormats.dateFormat.get().format(fromDate);
        String formattedUntilDate = DateFormats.dateFormat.get().format(untilDate);
        String formattedPrice = PriceFormatter.format(intent.getFloatExtra("total", 0));
        // The HTML line breaks are joined in as styled text and the result is flattened with
        // toString. This gives three lines: the labels, the price from the total extra, and the
        // from-until dates.
        bottomLine = TextUtils.concat(
                bottomLine, Html.fromHtml("<br/>"),
                getString(R.string.price, formattedPrice),
                Html.fromHtml("<br/>"),
                getString(R.string.valid_from_until, formattedFromDate, formattedUntilDate)
        ).toString();

        topLineView.setText(title);
        bottomLineView.setText(bottomLine);

        tvAmount.setText(getString(R.string.price, PriceFormatter.format(price)));

        refundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ticket id is read from the intent when the button is clicked and passed on
                // as the refund signature.
                showRefundDialog(RefundActivity.this, intent.getStringExtra("ticketId"));
            }
        });

        contactSupportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentWrappingActivity.start(RefundActivity.this, 1);
            }
        });

    }

    /**
     * Inflates the disclaimer layout without a parent and hands it to the confirm dialog. The
     * confirm button carries a RefundConfirmListener for the given signature, and the cancel
     * button a DismissListener.
     */
    public static void showRefundDialog(final RefundActivity activity, final String signature) {
        final View disclaimer = LayoutInflater.from(activity).inflate(R.layout.partial_refund_disclaimer, null);
        DialogUtils.showConfirmDialog(activity, null, null,
                activity.getString(R.string.refund_now),
                new RefundConfirmListener(activity, signature),
                true,
                activity.getString(R.string.cancel),
                new DismissListener(activity),
                true,
                disclaimer);
    }

    /**
     * Shows a progress dialog and submits a RefundRequestTask for the signature to the dispatch
     * executor. A PurchaseSyncTask is chained on that result, and RefundCallback then gets the
     * final outcome together with the dialog.
     */
    public static void startRefund(final RefundActivity activity, final String signature) {
        final AlertDialog progressDialog = DialogUtils.progressDialog(activity, activity.getString(R.string.transmitting));
        progressDialog.show();

        ListeningExecutorBase dispatch = activity.dispatch;
        RefundRequestTask refundRequestTask = new RefundRequestTask(activity, signature);
        ListeningExecutorService executorService = dispatch.executor;
        HandlerFactory handlerFactory = dispatch.handlerFactory;
        ListenableFuture future = executorService.submit(refundRequestTask);
        new ChainedFuture<>(future, executorService, handlerFactory)
                .transform(new PurchaseSyncTask(activity))
                .addListener(new RefundCallback(activity, activity, progressDialog));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PhoneCallHelper helper = permissionRequester;
        // start the pending intent once the permission was granted
        if (requestCode == 124 && grantResults.length > 0 && grantResults[0] == 0) {
            helper.activity.startActivity(helper.dial);
        }
    }
}
