/*
 * RecyclerView adapter over SelectionItems, with an optional trailing "other payment methods" row.
 * getItemViewType picks the layout from the position and the item class, onCreateViewHolder
 * inflates it, and onBindViewHolder fills only method rows. Each holder installs its click
 * listener once, at creation. On every click the listener looks up the item at the holder's
 * current position and runs that item's selectionAction, while the trailing row runs
 * otherPaymentMethodsAction instead.
 */
package app.payment.selection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtilsKt;

import ch.datatrans.payment.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final List<SelectionItem> items;
    /**
     * Null means no trailing row. The field is read on every count, view-type lookup and click.
     */
    public Function0<Unit> otherPaymentMethodsAction;

    public SelectionAdapter(List<? extends SelectionItem> values) {
        // The list is kept as given, and rows index straight into it by position.
        items = (List<SelectionItem>) values;
    }

    public final class MethodViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;
        public final TextView text;

        public MethodViewHolder(final View view) {
            super(view);
            final View icon = view.findViewById(R.id.icon);
            this.icon = (ImageView)icon;
            final View text = view.findViewById(R.id.text);
            this.text = (TextView)text;
            view.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    handleClick(SelectionAdapter.this, MethodViewHolder.this, it);
                }

                private void handleClick(SelectionAdapter adapter, MethodViewHolder holder, View it) {
                    // The position is read at click time rather than captured at creation, so a
                    // recycled holder runs the action of the item it currently shows.
                    final SelectionItem selectionItem = adapter.items.get(holder.getAdapterPosition());
                    selectionItem.selectionAction.invoke();
                }
            });
        }
    }

    public final class GooglePayViewHolder extends RecyclerView.ViewHolder {

        public GooglePayViewHolder(final View view) {
            super(view);
            // Only the Google Pay button inside the row takes clicks, not the whole row.
            final View button = view.findViewById(R.id.buy_with_google_pay_button);
            button.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    handleClick(SelectionAdapter.this, GooglePayViewHolder.this, it);
                }

                private void handleClick(SelectionAdapter adapter, GooglePayViewHolder holder, View it) {
                    // By the view-type rule the item at this position is a GooglePayItem, and its
                    // own action runs.
                    final SelectionItem selectionItem = adapter.items.get(holder.getAdapterPosition());
                    selectionItem.selectionAction.invoke();
                }
            });
        }
    }

    public final class OtherMethodViewHolder extends RecyclerView.ViewHolder {

        public OtherMethodViewHolder(final View view) {
            super(view);
            view.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    handleClick(SelectionAdapter.this, it);
                }

                private void handleClick(SelectionAdapter adapter, View it) {
                    // The field is read at click time, so whichever action is set when the row is
                    // tapped is the one that runs.
                    final Function0<Unit> action = adapter.otherPaymentMethodsAction;
                    action.invoke();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Example: three items with the action set give four rows, and position 3 is the trailing
        // row.
        return this.otherPaymentMethodsAction != null ? this.items.size() + 1 : this.items.size();
    }

    // View types: 1 = "other payment methods" row, 2 = Google Pay button, 0 = saved payment method
    @Override
    public int getItemViewType(int index) {
        // The trailing-row check comes first because index equals items.size() there, which is
        // past the end of the list.
        return this.otherPaymentMethodsAction != null && index == this.items.size() ?
                1 :
                (this.items.get(index) instanceof GooglePayItem ?
                        2 :
                        0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        // Google Pay and other-methods rows need no binding. Every item that is not a
        // GooglePayItem must be a PaymentMethodItem, since type 0 rows are cast here.
        if (holder instanceof MethodViewHolder) {
            final PaymentMethodItem item = (PaymentMethodItem)this.items.get(index);
            ((MethodViewHolder)holder).icon.setImageResource(item.logoRes);
            CommonUtilsKt.setUiText(((MethodViewHolder)holder).text, item.title);
            ((MethodViewHolder)holder).text.setContentDescription(item.accessibilityTitle);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            // The default branch covers type 0 and any unknown value, so every type other than 1
            // and 2 gets a method row.
            default: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dtpl_payment_method_item, parent, false);
                final ImageView imageView = view.findViewById(R.id.icon);
                // Clips the logo to the view's outline shape.
                imageView.setClipToOutline(true);
                viewHolder = new MethodViewHolder(view);
                break;
            }
            case 2: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dtpl_google_pay_native_item, parent, false);
                viewHolder = new GooglePayViewHolder(view);
                break;
            }
            case 1: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dtpl_other_payment_method_item, parent, false);
                viewHolder = new OtherMethodViewHolder(view);
                break;
            }
        }
        return viewHolder;
    }
}
