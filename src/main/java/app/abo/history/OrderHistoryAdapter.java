/*
 * Binds a list of subscription purchases to rows of the order-history layout, one row per entry.
 * Each bind looks up the row's views by id, hides the top separator on the first row only, and
 * writes the date, price, a description, a class icon and the validity period. The list is kept by
 * reference and indexed directly, so its size and order decide the rows shown.
 */
package app.abo.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

import ch.dravitor.mobile.android.R;

import app.resource.ArticleType;
import app.billing.model.Subscription;
import app.billing.model.SubscriptionPurchase;
import app.customer.model.Customer;
import app.ui.util.DateFormats;
import app.ui.util.PriceFormatter;

import androidx.core.content.ContextCompat;

import java.util.List;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.OrderHistoryViewHolder> {

    /**
     * Kept as passed in; getItemCount and onBindViewHolder both read it directly.
     */
    public List<SubscriptionPurchase> orders;

    /**
     * Holds no view references; onBindViewHolder looks each child up on every bind.
     */
    public class OrderHistoryViewHolder extends RecyclerView.ViewHolder {

        public OrderHistoryViewHolder(View itemView) {
            super(itemView);
        }
    }

    public OrderHistoryAdapter(List<SubscriptionPurchase> orders) {
        this.orders = orders;
    }

    @Override
    public OrderHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent);
    }

    public OrderHistoryViewHolder inflateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_history_item, parent, false);

        return new OrderHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderHistoryViewHolder holder, int position) {
        SubscriptionPurchase order = this.orders.get(position);
        // Only row 0 hides its separator; every other row sets it visible again, since recycled
        // rows may come from position 0.
        boolean isFirst = position == 0;

        Context context = holder.itemView.getContext();

        TextView purchaseTimeTextView = holder.itemView.findViewById(R.id.purchaseDateTextView);
        TextView purchasePriceTextView = holder.itemView.findViewById(R.id.purchasePriceTextView);
        TextView purchaseTypeTextView = holder.itemView.findViewById(R.id.purchaseDescriptionTextView);
        TextView validityPeriodTextView = holder.itemView.findViewById(R.id.validityPeriodTextView);
        ImageView purchaseClassIcon = holder.itemView.findViewById(R.id.purchaseClassIconImageView);

        if (isFirst) {
            View vat = holder.itemView.findViewById(R.id.separator);
            vat.setVisibility(View.GONE);
        } else {
            holder.itemView.findViewById(R.id.separator).setVisibility(View.VISIBLE);
        }

        String uabo = context.getString(R.string.UAboIndicator);
        // The date shown here comes from validUntil, appended after the indicator text and a
        // comma.
        String formattedPurchaseTime = DateFormats.purchaseDateFormat.get().format(order.validUntil);
        purchaseTimeTextView.setText(uabo + ", " + formattedPurchaseTime);
        purchasePriceTextView.setText(context.getString(R.string.price, PriceFormatter.format(order.price)));

        StringBuilder purchaseTypeDescription = new StringBuilder();
        Customer details = order.details;
        // Purchases without a document type are described by age group; others by document type,
        // where only IV and JOB add a label. Any other value adds nothing, so the text starts with
        // ", ".
        if (details.documentType.equals(ArticleType.NONE)) {
            switch (details.ageGroup) {
                case JUNIOR:
                    purchaseTypeDescription.append(context.getString(R.string.junior));
                    break;
                case ADULT:
                    purchaseTypeDescription.append(context.getString(R.string.adult));
                    break;
                case SENIOR:
                    purchaseTypeDescription.append(context.getString(R.string.senior));
                    break;
            }
        } else {
            switch (details.documentType) {
                case IV:
                    purchaseTypeDescription.append(context.getString(R.string.iv));
                    break;
                case JOB:
                    purchaseTypeDescription.append(context.getString(R.string.job));
                    break;
            }
        }

        // Example: NONE with ADULT and active gives the adult label, ", ", then the discounted
        // label.
        purchaseTypeDescription.append(", ");

        // Active orders are labelled discounted, all others regular.
        if (order.active) {
            purchaseTypeDescription.append(context.getString(R.string.discounted));
        } else {
            purchaseTypeDescription.append(context.getString(R.string.regular));
        }

        purchaseTypeTextView.setText(purchaseTypeDescription.toString());

        @DrawableRes final int purchaseClassIconRes;
        // Only slot FIRST gets the first-class icon; every other slot shows the second-class icon.
        if (order.subscription.slot.equals(Subscription.Slot.FIRST)) {
            purchaseClassIconRes = R.drawable.ic_first_class;
        } else {
            purchaseClassIconRes = R.drawable.ic_second_class;
        }
        purchaseClassIcon.setImageDrawable(ContextCompat.getDrawable(context, purchaseClassIconRes));

        // The period uses the subscription's start and end dates, both in validityDateFormat.
        String validityPeriodFormatted = context.getString(R.string.valid_from_until,
                DateFormats.validityDateFormat.get().format(order.subscription.startDate),
                DateFormats.validityDateFormat.get().format(order.subscription.endDate));
        validityPeriodTextView.setText(validityPeriodFormatted);
    }

    @Override
    public int getItemCount() {
        return this.orders.size();
    }

}
