/*
 * Derives card layout sizes and text sizes in pixels from the display width. That width is read
 * once, capped at three inches' worth of pixels (densityDpi × 3) and cached, so every size scales
 * from that one value; most sizes then pass through scale, which takes 90% and truncates.
 */
package app.torrabex;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

public class CardSizer {

    public Context context;
    public int minWidth;
    public int cachedWidth = -1;

    public CardSizer(Context context) {
        this.context = context;
        // Example: densityDpi 480 gives a cap of 1440 px.
        this.minWidth = (int) (context.getResources().getDisplayMetrics().densityDpi * 3f);

        // Fills the cache now; nothing in this class clears it later, so later display changes do
        // not alter the width.
        cachedWidth = getScreenWidth();
    }

    public int getSmallUnit() {
        return getScreenWidth() / 18;
    }

    public int getCoverHeight() {
        int width = getScreenWidth();

        float aspectRatio = getAspectRatio();

        float idealHeight = 1.6f * scale(width);

        // Displays whose height/width ratio is below 16:9 get MATCH_PARENT; otherwise a 1080 px
        // width gives 1.6 × 972 = 1555 px.
        if (aspectRatio < 16f / 9f) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }

        return (int) idealHeight;
    }

    public int getCardGap() {
        float coefficient = 0.17f;
        // Example: width 1080 → scale 972 → × 0.17 = 165 px.
        return (int) (scale(getScreenWidth()) * coefficient);
    }

    public int getIconSize() {
        return scale(getScreenWidth());
    }

    public final float getAspectRatio() {
        // Uses the uncapped display metrics, unlike getScreenWidth.
        float height = context.getResources().getDisplayMetrics().heightPixels;
        float width = context.getResources().getDisplayMetrics().widthPixels;

        return height / width;
    }

    public int getScreenWidth() {
        if (cachedWidth < 0) {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            // Example: widthPixels 1600 with a 1440 cap yields 1440, while 1080 stays 1080.
            cachedWidth = width > minWidth ? minWidth : width;
        }

        return cachedWidth;
    }

    public int getLeftOffset() {
        int width = getScreenWidth();
        // Centers the scaled width within the full, uncapped display width, then adds a fifteenth
        // of the capped width: a 1600 px display with a 1440 cap gives (1600 − 1296) / 2 = 152,
        // plus 96 = 248.
        int offset = (context.getResources().getDisplayMetrics().widthPixels - scale(width)) / 2;
        return offset + (width / 15);
    }

    public enum TextElement {
        LAST_CHECK,
        TICKET_TEXT,
        TICKET_DESCRIPTION,
        VALIDITY,
        GENERAL,
        TOP_TEXT_SIZE,
        BOTTOM_TEXT_SIZE,
        TICKET_HINT_LARGE,
        TICKET_HINT,
        VALIDITY_PERIOD,
        TICKET_CLASS,
        FUTURE_TICKET_CLASS,
        ONBOARDING_TITLE,
        ONBOARDING_TEXT,
        ONBOARDING_HEADER_TITLE
    };

    public void applyTextSize(TextView textView, TextElement type) {
        int size = (int) (getScreenWidth() / 1.5f);
        // Integer steps: width 1080 → size 720 → 720 − 180 = 540, so the /14 cases give 38 px.
        int textScreenWidth = size - (size / 4);
        int textSize;

        switch (type) {
            case LAST_CHECK:
                textSize = textScreenWidth / 14;
                break;
            case TICKET_TEXT:
                textSize = textScreenWidth / 17;
                break;
            case TICKET_DESCRIPTION:
                textSize = textScreenWidth / 14;
                break;
            case VALIDITY:
                textSize = textScreenWidth / 14;
                break;
            case GENERAL:
                textSize = textScreenWidth / 14;
                break;
            case TOP_TEXT_SIZE:
                textSize = textScreenWidth / 9;
                break;
            case BOTTOM_TEXT_SIZE:
                textSize = textScreenWidth / 14;
                break;
            case TICKET_HINT_LARGE:
                textSize = textScreenWidth / 14;
                break;
            case TICKET_HINT:
                textSize = textScreenWidth / 17;
                break;
            case VALIDITY_PERIOD:
                textSize = (int)(textScreenWidth / 11f);
                break;
            case TICKET_CLASS:
                textSize = textScreenWidth / 13;
                break;
            case FUTURE_TICKET_CLASS:
                textSize = textScreenWidth / 16;
                break;
            case ONBOARDING_HEADER_TITLE:
                textSize = textScreenWidth / 9;
                break;
            case ONBOARDING_TEXT:
                textSize = (int)(textScreenWidth / 12f);
                break;
            case ONBOARDING_TITLE:
                textSize = textScreenWidth / 9;
                break;
            default:
                textSize = textScreenWidth / 14;
        }

        // Sizes are applied in raw pixels, not in scaled sp units.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public int scale(int value) {
        return (int) (value * 0.9);
    }
}
