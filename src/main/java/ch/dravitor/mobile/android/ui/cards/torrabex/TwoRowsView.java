/*
 * Vertical layout with a bold, centered header line above a centered body line. Both constructors
 * run init, which builds the two TextViews, sizes them from dimension resources and card units,
 * and adds them in top-then-bottom order. setValidity switches text colors between an invalid
 * scheme and a normal scheme.
 */
package ch.dravitor.mobile.android.ui.cards.torrabex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;

import app.torrabex.CardSizer;
import app.ui.util.ColorUtils;
import app.ui.util.EnumSetUtils;

import java.util.EnumSet;

/**
 * Vertical layout with a top and a bottom text view.
 */
public class TwoRowsView extends LinearLayout {

    public TextView topTextView;
    public TextView bottomTextView;

    public TwoRowsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TwoRowsView(Context context) {
        super(context);
        init(context);
    }

    public final void init(Context context) {
        CardSizer sizer;

        // In the layout editor a CardSizer is built from the context; otherwise the app
        // component's instance is used.
        if (isInEditMode()) {
            sizer = new CardSizer(context);
        } else {
            sizer = App.getComponent().getTicketSizeService();
        }

        setOrientation(VERTICAL);

        // Header text view
        topTextView = new TextView(context);

        // Body text view
        bottomTextView = new TextView(context);

        // Text size style
        Resources res = this.getResources();
        // getDimension already returns pixels, so the size is set in PX units to avoid scaling the
        // value a second time.
        topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.vialibre_large_text));
        bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.vialibre_small_text));

        // Layout params for both views
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Apply layout params.
        topTextView.setLayoutParams(layoutParams);
        // The gap under the header is a quarter of the small card unit; for example, a unit of 40
        // px gives 10 px, with integer division rounding down.
        topTextView.setPadding(0, 0, 0, sizer.getSmallUnit() / 4);
        // Long headers wrap to at most two lines and are cut off with an ellipsis at the end.
        topTextView.setMaxLines(2);
        topTextView.setEllipsize(TextUtils.TruncateAt.END);
        // The same LayoutParams instance is shared by both text views.
        bottomTextView.setLayoutParams(layoutParams);

        topTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        bottomTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        topTextView.setTypeface(null, Typeface.BOLD);

        addView(topTextView);
        addView(bottomTextView);
    }

    /**
     * Resolves the color resource and applies it to each given view; passing no views does
     * nothing.
     */
    public final void applyTextColor(int colorRes, TextView... views){
        for (TextView textView: views){
            textView.setTextColor(ColorUtils.getColor(getContext(), colorRes));
        }

    }

    public TextView getBottomTextView() {
        return bottomTextView;
    }

    public TextView getTextViewTop() {
        return topTextView;
    }

    public float getTopTextViewTExtSize() {
        return topTextView.getTextSize();
    }

    public void setTextBottom(int strRes) {
        setTextBottom(getContext().getString(strRes));
    }

    public void setTextTop(int strRes) {
        setTextTop(getContext().getString(strRes));
    }

    public void setValidity(EnumSet<TorraBexView.ValidityState> state) {
        // Only INVALID counts here; FUTURE_VALID keeps the normal colors.
        boolean invalid = EnumSetUtils.containsAny(state, TorraBexView.ValidityState.INVALID);

        if (invalid) {
            applyTextColor(R.color.abo_invalid_text, topTextView, bottomTextView);

        } else {
            // In the normal scheme the header uses the primary text color and the body uses the
            // secondary abo color.
            applyTextColor(R.color.primary_text, topTextView);
            applyTextColor(R.color.abo_valid_color_secondary, bottomTextView);
        }
    }

    public void setTextBottom(String text) {
        bottomTextView.setText(text);
    }

    public void setTextTop(String text) {
        topTextView.setText(text);
    }
}
