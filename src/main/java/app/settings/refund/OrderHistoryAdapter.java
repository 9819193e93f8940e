/*
 * Renders each purchased subscription as a list row with two text views. The headline names the
 * billing period. The body holds the category and class, the price and the validity range. The
 * ArrayAdapter holds the purchases. getView reuses or inflates the row layout given to the
 * constructor, then builds both texts from the item's subscription and details using string
 * resources, DateFormats and PriceFormatter.
 */
package app.settings.refund;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.dravitor.mobile.android.R;

import app.billing.model.DetailedPurchase;
import app.billing.model.Subscription;
import app.resource.ArticleType;
import app.ui.util.DateFormats;
import app.ui.util.PriceFormatter;

import java.util.Date;
import java.util.List;

public class OrderHistoryAdapter extends ArrayAdapter<DetailedPurchase>{


    public final LayoutInflater inflater;

    public final int layoutResId;
    public OrderHistoryAdapter(Context context, int layoutResId, List<DetailedPurchase> articleTypes) {
        super(context, layoutResId, articleTypes);
        this.layoutResId = layoutResId;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    @SuppressLint("StringFormatMatches")
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated with a null parent and reused when the list passes back a convertView,
        // so every text is set again on each call.
        if(convertView == null) {
            convertView = inflater.inflate(layoutResId, null);
        }
        DetailedPurchase detailedPurchase = getItem(position);

        TextView tvHeadline = (TextView) convertView.findViewById(R.id.orderHistroryTopLine);
        TextView tvBottomLine = (TextView) convertView.findViewById(R.id.orderHistoryBottomLine);

        Subscription sbs = detailedPurchase.subscription;
        Date validFrom = sbs.startDate;
        Date validUntil = sbs.endDate;


        Context context = getContext();
        String yearly = context.getString(R.string.buy_abo_card_yearly);
        String monthly = context.getString(R.string.buy_abo_card_monthly);

        // Any cycle other than ANNUAL, null included, is labelled monthly.
        String period = context.getString(R.string.refund_ticket_title, !Subscription.Period.ANNUAL.equals(detailedPurchase.subscription.cycle) ? monthly : yearly);

        ArticleType type = detailedPurchase.details.documentType;
        StringBuilder articleType = new StringBuilder();
        // A missing or NONE document type falls back to the age group. An age group other than
        // SENIOR, ADULT or JUNIOR adds nothing, and a null age group throws in the switch.
        if(type == null || type.equals(ArticleType.NONE)) {
            switch (detailedPurchase.details.ageGroup) {
                case SENIOR:      articleType.append(context.getString(R.string.senior)); break;
                case ADULT:       articleType.append(context.getString(R.string.adult)); break;
                case JUNIOR:      articleType.append(context.getString(R.string.junior)); break;
                default: break;
            }
        } else {
            // Only IV and JOB add a label here; any other type leaves the builder empty at this
            // point.
            switch (type) {
                case IV:
                    articleType.append(context.getString(R.string.iv));
                    break;
                case JOB:
                    articleType.append(context.getString(R.string.job));
                    break;
            }
        }
        // The separator is always appended. For example, ADULT with slot SECOND gives "<adult>,
        // <second class>", while an unlabelled item starts with ", ".
        articleType.append(',');
        articleType.append(' ');

        // A slot other than FIRST or SECOND, or a null slot, adds no class text.
        if(Subscription.Slot.FIRST.equals(detailedPurchase.subscription.slot)) {
            articleType.append(context.getString(R.string.first_class));
        } else if(Subscription.Slot.SECOND.equals(detailedPurchase.subscription.slot)) {
            articleType.append(context.getString(R.string.second_class));
        }

        String region = articleType.toString();
        String from = DateFormats.dateFormat.get().format(validFrom);
        String until = DateFormats.dateFormat.get().format(validUntil);
        String price = PriceFormatter.format(detailedPurchase.price);

        // Html.fromHtml of "<br/>" supplies a line break, so the body becomes three lines:
        // category and class, then price, then validity.
        CharSequence bottomLine = TextUtils.concat(region, Html.fromHtml("<br/>"), context.getString(R.string.price, price), Html.fromHtml("<br/>"), context.getString(R.string.valid_from_until, from, until));

        tvHeadline.setText(period);
        // toString keeps the line breaks but drops any spans from the concatenation.
        tvBottomLine.setText(bottomLine.toString());

        return convertView;
    }
}
