package app.ui.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Pixel sizes from dp values, view visibility, and the "required field" checks of the input forms.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    /** Rounds dp to whole pixels for the context's display density. */
    public static int dpToPx(float dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int toPixels(float dp, Context context) {
        return dpToPx(dp, context);
    }

    /** visibility is one of View.VISIBLE, View.INVISIBLE, View.GONE. */
    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * True when the layout's text field holds non-blank text; otherwise shows the message as the
     * layout's error. A filled field clears an earlier error.
     */
    public static boolean requireField(TextInputLayout layout, String message) {
        EditText editText = layout.getEditText();
        boolean filled = editText != null && editText.getText() != null
                && !TextUtils.isEmpty(editText.getText().toString().trim());
        layout.setError(filled ? null : message);
        return filled;
    }

    public static boolean requireNonEmpty(TextInputLayout layout, String message) {
        return requireField(layout, message);
    }

    public static boolean validateRequired(TextInputLayout layout, String message) {
        return requireField(layout, message);
    }

    /** Checks every layout (so each empty one shows the message) and tells whether all are filled. */
    public static boolean requireAll(String message, TextInputLayout... layouts) {
        boolean valid = true;
        for (TextInputLayout layout : layouts) {
            valid &= requireField(layout, message);
        }
        return valid;
    }

    public static boolean validateRequired(String message, TextInputLayout... layouts) {
        return requireAll(message, layouts);
    }
}
