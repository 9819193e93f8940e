/*
 * Stacks a bold title above a message, each set from styled attributes or setters. Each line is
 * hidden when its text is blank. The constructor resolves text and colours, then creates both
 * TextViews. It calls the two update methods before adding the views, so those methods depend on
 * the views already existing. setTitle and setMessage store the text and re-run the matching
 * update, which also reapplies the stored colour.
 */
package ch.dravitor.mobile.android.ui.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dravitor.mobile.android.R;

import app.di.StyleableIds;
import app.ui.util.ColorUtils;
import app.ui.util.DensityUtils;

import org.apache.commons.lang3.StringUtils;

public class TitleAndMessageView extends LinearLayout {

    public TextView titleView;
    public TextView messageView;

    public String titleText;
    public String messageText;

    /**
     * -1 means "not set"; the constructor replaces it with a default, and an attribute colour
     * equal to -1 is treated the same way.
     */
    public int titleColor = -1;
    public int messageColor = -1;

    public TitleAndMessageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final TypedArray attributes =
                context.getTheme().obtainStyledAttributes(attrs, StyleableIds.TitleAndMessageView, 0, 0);
        try {
            // Styleable indices used here: 2 is the title text, 1 the message text, 3 the title
            // colour and 0 the message colour.
            if (attributes.hasValue(2)) {
                titleText = attributes.getString(2);
            }
            if (attributes.hasValue(1)) {
                messageText = attributes.getString(1);
            }
            if (attributes.hasValue(3)) {
                titleColor = attributes.getColor(3, -1);
            }
            if (attributes.hasValue(0)) {
                messageColor = attributes.getColor(0, -1);
            }
        } finally {
            attributes.recycle();
        }
        if (titleColor == -1) {
            titleColor = ColorUtils.getColor(context, android.R.color.black);
        }
        if (messageColor == -1) {
            // If the secondary_text colour cannot be resolved, the colour stays -1, and that value
            // is then passed to setTextColor.
            try {
                messageColor = ColorUtils.getColor(context, R.color.secondary_text);
            } catch (RuntimeException e) {
                messageColor = -1;
            }
        }
        titleView = new TextView(context);
        messageView = new TextView(context);
        updateTitleView();
        updateMessageView();
        setOrientation(VERTICAL);
        final LayoutParams fullWidth = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        final LayoutParams paddedWidth = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Only the message gets a 10dp top margin, which separates it from the title; a hidden
        // message is GONE, so no gap remains.
        paddedWidth.topMargin = DensityUtils.dpToPx(10f, context);
        titleView.setLayoutParams(fullWidth);
        messageView.setLayoutParams(paddedWidth);
        addView(titleView);
        addView(messageView);
    }

    /**
     * The message is shown only when StringUtils.isNotBlank accepts the text; otherwise it is GONE
     * and takes no space.
     */
    public final void updateMessageView() {
        if (StringUtils.isNotBlank(messageText)) {
            messageView.setText(messageText);
            messageView.setVisibility(VISIBLE);
            messageView.setTextColor(messageColor);
        } else {
            messageView.setVisibility(GONE);
        }
    }

    public final void updateTitleView() {
        if (StringUtils.isNotBlank(titleText)) {
            titleView.setText(titleText);
            titleView.setTypeface(null, Typeface.BOLD);
            // API levels above 23 use the context-free setTextAppearance overload; older levels
            // use the overload that takes a Context.
            if (Build.VERSION.SDK_INT > 23) {
                titleView.setTextAppearance(android.R.style.TextAppearance_Medium);
            } else {
                titleView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
            }
            titleView.setVisibility(VISIBLE);
            titleView.setTextColor(titleColor);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    public void setTitle(final String title) {
        titleText = title;
        updateTitleView();
    }

    /**
     * Changes only the TextView, not titleColor, so a later setTitle call resets the colour to
     * titleColor.
     */
    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setMessage(final String message) {
        messageText = message;
        updateMessageView();
    }

    /**
     * Like setTitleTextColor, a later setMessage call restores messageColor.
     */
    public void setMsgTextColor(int color) {
        messageView.setTextColor(color);
    }
}
