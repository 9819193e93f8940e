/*
 * Shows a list of payment aliases in a RecyclerView. Each row is bound from a pair whose Boolean
 * flag marks the entry and whose second element is the alias. The constructor fixes the mode. In
 * deletable mode, rows show a trash icon that reports deletion to callback, and flagged rows get
 * alert styling. Otherwise a marker appears on the alias matching the stored selection, and
 * tapping a row reports selection. Each view holder records the inflated layout's original
 * drawables and visibilities so a recycled row can be reset before another alias is bound.
 */
package app.payment.methods.adapter;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ch.datatrans.payment.paymentmethods.PaymentMethodType;
import ch.dravitor.mobile.android.R;

import app.core.ProductType;
import app.payment.alias.model.PaymentAlias;
import app.payment.alias.model.PaymentAliasDetailed;
import app.payment.alias.storage.PaymentAliasData;
import f.b.a.a.k.payments.PaymentMethodListener;
import f.b.a.a.k.payments.PaymentMethodsFragment;
import app.payment2.PaymentLogos;
import app.ui.util.DensityUtils;

import java.util.List;

public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.PaymentMethodViewHolder> {

    /**
     * Receives delete and select events and is not set by the constructor. In deletable mode it is
     * also cast to PaymentMethodsFragment.AdapterListener whenever a flagged row is bound, so it
     * must be of that type by then.
     */
    public PaymentMethodListener callback;

    public PaymentAlias selectedMethod;

    /**
     * Stored as passed, not copied; getItemCount and onBindViewHolder read it directly.
     */
    public List<Pair<Boolean, PaymentAlias>> items;

    public boolean hasPreselected;

    public boolean isDeletable;

    public boolean isSelectable;

    /**
     * Aliases whose rows are disabled in selectable mode; stays null unless hasPreselected is
     * true.
     */
    public List<String> preselectedIds;

    public PaymentMethodAdapter(@NonNull List<Pair<Boolean, PaymentAlias>> items, @NonNull PaymentAliasData data,
                                boolean isDeletable, boolean isSelectable, @NonNull ProductType productType) {
        this.items = items;
        // The marker goes on the row whose alias string equals this alias's; null means no row
        // gets the marker.
        selectedMethod = data.getAliasFor(productType);
        // False for both a null and an empty list, so preselectedIds is only assigned when there
        // is at least one entry.
        hasPreselected = data.postFinanceAliases != null && !data.postFinanceAliases.isEmpty();
        this.isDeletable = isDeletable;
        this.isSelectable = isSelectable;
        if (hasPreselected) {
            preselectedIds = data.postFinanceAliases;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public PaymentMethodViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored: every row uses the same layout.
        PaymentMethodViewHolder viewHolder = createViewHolder(parent);
        return viewHolder;
    }

    public PaymentMethodViewHolder createViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_payment_method_2, parent, false);
        PaymentMethodViewHolder viewHolder = new PaymentMethodViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentMethodViewHolder holder, int position) {
        holder.bind(items.get(position));
    }


    public class PaymentMethodViewHolder extends RecyclerView.ViewHolder {

        public ImageView logoImageView;
        public TextView dataTextView;
        public TextView typeTextView;
        public ImageView defaultIconView;

        public View disabledOverlay;

        /**
         * Originals captured from the freshly inflated layout, used to undo per-row changes when
         * this holder is bound to another alias.
         */
        private final Drawable defaultIcon;
        private final Drawable[] typeDrawables;
        private final Drawable containerBackground;
        private final int indicatorVisibility;
        private final int overlayVisibility;

        public PaymentMethodViewHolder(View itemView) {
            super(itemView);
            logoImageView = itemView.findViewById(R.id.paymentMethodLogoImageView);
            dataTextView = itemView.findViewById(R.id.paymentMethodDataTextView);
            typeTextView = itemView.findViewById(R.id.paymentMethodTypeTextView);
            defaultIconView = itemView.findViewById(R.id.defaultPaymentMethodIconImageView);
            disabledOverlay = itemView.findViewById(R.id.disabledOverlay);
            defaultIcon = defaultIconView.getDrawable();
            typeDrawables = typeTextView.getCompoundDrawables();
            containerBackground = itemView.findViewById(R.id.paymentMethodItemContainer).getBackground();
            indicatorVisibility = itemView.findViewById(R.id.expiredMethodIndicator).getVisibility();
            overlayVisibility = disabledOverlay.getVisibility();
        }

        public void onDeleteClicked(@NonNull PaymentAlias paymentAlias, View view) {
            callback.onPaymentMethodDelete(paymentAlias);
        }

        public void onSelectClicked(@NonNull PaymentAlias paymentAlias, View view) {
            callback.onPaymentMethodSelected(paymentAlias);
        }

        public void onExpiredClicked(View view) {
            // clicks on disabled entries are ignored
        }

        public void bind(Pair<Boolean, PaymentAlias> aliasPair) {
            PaymentAlias paymentMethod = aliasPair.second;

            int paymentLogoResourceId = PaymentLogos.getLogoResource(paymentMethod);

            logoImageView.setImageResource(paymentLogoResourceId);
            // Shows the enum constant name of the type found for the alias's type identifier.
            typeTextView.setText(PaymentMethodType.fromIdentifier(paymentMethod.type).name());
            final String alias = paymentMethod.alias;
            if (PaymentMethodAdapter.this.isDeletable) {
                dataTextView.setText(PaymentLogos.getMaskedNumber(paymentMethod));
                Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_trash);
                defaultIconView.setImageDrawable(drawable);
                defaultIconView.setOnClickListener((View v) -> {
                    onDeleteClicked(paymentMethod, v);
                });
                // Flagged rows get a 20dp alert icon left of the type text with 4dp padding, a
                // tinted background and a visible indicator. The else branch restores the captured
                // originals, because holders are reused across rows.
                if (aliasPair.first) {
                    Context ctx = itemView.getContext();
                    Drawable res = ContextCompat.getDrawable(ctx, R.drawable.ic_alert);
                    if (res != null) {
                        res.setBounds(0, 0, DensityUtils.toPixels(20, ctx), DensityUtils.toPixels(20, ctx));
                        typeTextView.setCompoundDrawables(res, null, null, null);
                        typeTextView.setCompoundDrawablePadding(DensityUtils.toPixels(4, ctx));
                    }
                    itemView.findViewById(R.id.paymentMethodItemContainer)
                            .setBackground(new ColorDrawable(ContextCompat.getColor(ctx, R.color.expired_payment_method_bg)));
                    typeTextView.setGravity(Gravity.CENTER_VERTICAL);
                    itemView.findViewById(R.id.expiredMethodIndicator).setVisibility(View.VISIBLE);

                    // The fragment's selectionListener is notified with the flagged alias on every
                    // bind of this row, so scrolling it back into view repeats the call.
                    PaymentMethodsFragment.PaymentSelectionListener expiredListener =
                            ((PaymentMethodsFragment.AdapterListener) callback).fragment.selectionListener;
                    if (expiredListener != null) {
                        expiredListener.onPaymentSelected(paymentMethod);
                    }
                } else {
                    typeTextView.setCompoundDrawables(typeDrawables[0], typeDrawables[1], typeDrawables[2], typeDrawables[3]);
                    itemView.findViewById(R.id.paymentMethodItemContainer).setBackground(containerBackground);
                    itemView.findViewById(R.id.expiredMethodIndicator).setVisibility(indicatorVisibility);
                }
            } else {
                // Restores the layout's own icon, since a holder last bound to a preselected row
                // would still show the info icon.
                defaultIconView.setImageDrawable(defaultIcon);
                // INVISIBLE keeps the icon's space, so row content stays aligned whether or not
                // the marker shows. alias must be non-null here, since equals is called on it.
                if (PaymentMethodAdapter.this.selectedMethod != null) {
                    if (alias.equals(PaymentMethodAdapter.this.selectedMethod.alias)) {
                        defaultIconView.setVisibility(View.VISIBLE);

                    } else {
                        defaultIconView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    defaultIconView.setVisibility(View.INVISIBLE);

                }
                // In selectable mode, preselected aliases get a no-op listener and all others
                // report selection. Example: with preselectedIds ["A"], tapping alias "A" does
                // nothing and tapping "B" calls onPaymentMethodSelected.
                View.OnClickListener clickListener = (PaymentMethodAdapter.this.isSelectable && PaymentMethodAdapter.this.hasPreselected && PaymentMethodAdapter.this.preselectedIds != null && PaymentMethodAdapter.this.preselectedIds.contains(alias)) ?
                        (View v) -> {
                            onExpiredClicked(v);
                        }
                        : (View v) -> {
                    onSelectClicked(paymentMethod, v);
                };

                itemView.setOnClickListener(clickListener);
            }

            // Reset to the captured visibility first, so the overlay ends up shown only on rows
            // that pass the check below.
            disabledOverlay.setVisibility(overlayVisibility);
            // Detailed aliases that are preselected in selectable mode get the info icon and the
            // overlay, replacing whichever icon the branch above set.
            if (paymentMethod instanceof PaymentAliasDetailed) {
                boolean isSelectable = PaymentMethodAdapter.this.isSelectable;

                // preselected aliases are shown with an info icon and a disabled overlay
                if (PaymentMethodAdapter.this.hasPreselected && PaymentMethodAdapter.this.preselectedIds != null && PaymentMethodAdapter.this.preselectedIds.contains(paymentMethod.alias) && isSelectable) {
                    defaultIconView.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_info_gray));
                    defaultIconView.setVisibility(View.VISIBLE);
                    disabledOverlay.setVisibility(View.VISIBLE);
                }
            } else {
                // Non-detailed aliases get the masked number here in both modes; in selectable
                // mode the branch above sets no text.
                dataTextView.setText(PaymentLogos.getMaskedNumber(paymentMethod));
            }
        }
    }
}
