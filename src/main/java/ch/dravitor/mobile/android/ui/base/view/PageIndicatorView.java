/*
 * Draws a horizontal row of equal dots, one per page, with one dot shown as selected. The
 * constructor reads the dot drawable from the styled attributes and builds one shared
 * layout-params object with 4dp side margins. setNumberOfPages must run first: it rebuilds the
 * children and selects the first dot. setCurrentPage then moves the selection among those
 * children.
 */
package ch.dravitor.mobile.android.ui.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import ch.dravitor.mobile.android.R;

import app.di.StyleableIds;
import app.ui.util.DensityUtils;

public class PageIndicatorView extends LinearLayout {

    public int indicatorDrawableRes;
    public int[] pageMargins = new int[4];
    public LinearLayout.LayoutParams dotLayoutParams;
    /**
     * Also bounds the loop in setCurrentPage, so it must match the child count that
     * setNumberOfPages created.
     */
    public int numberOfPages = 0;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        final TypedArray attributes =
                context.getTheme().obtainStyledAttributes(attrs, StyleableIds.PageIndicatorView, 0, 0);
        try {
            // Index 0 of the styleable array holds the dot drawable; page_indicator_dark is used
            // when the attribute is absent.
            indicatorDrawableRes = attributes.getResourceId(0, R.drawable.page_indicator_dark);
        } finally {
            attributes.recycle();
        }
        final int indicatorWidth = DensityUtils.dpToPx(8f, getContext());
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // last argument is the layout weight
        dotLayoutParams = new LinearLayout.LayoutParams(indicatorWidth, LayoutParams.MATCH_PARENT, 17.0F);
        final int marginHorizontal = DensityUtils.dpToPx(4f, getContext());
        pageMargins[0] = marginHorizontal;
        pageMargins[1] = 0;
        pageMargins[2] = marginHorizontal;
        pageMargins[3] = 0;
    }

    public void setCurrentPage(final int active) {
        // An index outside 0..numberOfPages-1 leaves every dot unselected.
        for (int i = 0; i < numberOfPages; i++) {
            getChildAt(i).setSelected(i == active);
        }
        invalidate();
    }

    public void setNumberOfPages(final int count) {
        numberOfPages = count;
        // Margins are applied before the dots are built because each PageDot copies
        // dotLayoutParams in its constructor, and all dots share this one object.
        dotLayoutParams.setMargins(pageMargins[0], pageMargins[1], pageMargins[2], pageMargins[3]);
        if (getChildCount() > 0) {
            removeAllViews();
        }
        for (int i = 0; i < numberOfPages; i++) {
            final View indicator = new PageDot(getContext());
            indicator.setSelected(i == 0);
            addView(indicator, i);
        }
    }

    public class PageDot extends View {

        /**
         * Inner class so it can reach the enclosing view's shared layout params and drawable id.
         */
        public PageDot(final Context context) {
            super(context);
            setLayoutParams(dotLayoutParams);
            setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), indicatorDrawableRes));
        }
    }
}
