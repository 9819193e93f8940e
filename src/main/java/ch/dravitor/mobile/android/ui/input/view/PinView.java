/*
 * A PIN entry widget. A transparent, cursorless number field covers the whole view and takes the
 * input, while a row of pinLength TextView cells shows one character each on an empty or filled
 * background. A PinTextWatcher built with this view watches the field, and applyPin copies a
 * string into the cells. Clearing is split between requestClear, which empties the field and sets
 * clearPending, and onDelete, the field's delete callback, which then wipes the cells and the
 * error. setColorOfVisibleText and setValid act only while the field holds exactly pinLength
 * characters.
 */
package ch.dravitor.mobile.android.ui.input.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dravitor.mobile.android.R;

import app.di.StyleableIds;
import app.ui.input.fields.DeleteAwareEditText;
import app.ui.input.fields.PinActionModeCallback;
import app.ui.input.fields.PinTextWatcher;
import app.ui.util.ColorUtils;
import app.ui.util.DensityUtils;

public class PinView extends FrameLayout implements DeleteAwareEditText.OnDeleteListener {

    /**
     * The number of cells and the input length limit, read from attribute 3 with a default of 4.
     */
    public int pinLength;

    /**
     * The empty and filled backgrounds follow whether a cell has text; the valid and invalid
     * backgrounds are used only by setValid.
     */
    public Drawable filledBackground;
    public Drawable emptyBackground;
    public Drawable validBackground;
    public Drawable invalidBackground;

    public OnPinEnteredListener onPinEnteredListener;
    public LinearLayout container;
    public LinearLayout cellContainer;
    public DeleteAwareEditText inputField;
    public int textColor;
    public TextView errorView;
    public PinValidityCheck validityCheck;
    public InputFilter[] lengthFilters;

    public LinearLayout.LayoutParams cellParams;
    public float aspectRatio;
    /**
     * Upper bound on the measured width, set to three times the density in dpi; for example, 480
     * dpi gives 1440 px.
     */
    public int maxWidth;
    /**
     * Only true while requestClear(true) runs, because the method resets it before returning.
     */
    public boolean clearing;

    /**
     * Stays true after requestClear(true) until onDelete consumes it.
     */
    public boolean clearPending;

    public PinView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        cellParams = new LinearLayout.LayoutParams(0, 0);
        aspectRatio = 5.5f;
        pinLength = 4;
        textColor = -1;
        maxWidth = -1;
        clearing = false;
        clearPending = false;

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.PinView, 0, 0);
        try {
            pinLength = a.getInteger(3, 4);
            filledBackground = a.getDrawable(1);
            emptyBackground = a.getDrawable(0);
            validBackground = a.getDrawable(5);
            invalidBackground = a.getDrawable(2);

            if (a.hasValue(4)) {
                textColor = a.getColor(4, -1);
            }
        } finally {
            a.recycle();
        }

        // If either main background is missing, all four backgrounds are replaced by app
        // drawables, with filled and valid sharing one image and empty and invalid sharing the
        // other. The default text colour is applied only in this branch.
        if (emptyBackground == null || filledBackground == null ) {

            final Resources res = context.getResources();

            filledBackground = res.getDrawable(
                    R.drawable.pin_background_inputed, context.getTheme());

            emptyBackground = res.getDrawable(R.drawable.pin_background_normal,
                    context.getTheme());

            validBackground = res.getDrawable(R.drawable.pin_background_inputed,
                        context.getTheme());

            invalidBackground = res.getDrawable(R.drawable.pin_background_normal,
                        context.getTheme());
            
            // Only -1, the value without the colour attribute, is replaced here.
            if (textColor == -1) {
                textColor = ColorUtils.getColor(context, android.R.color.primary_text_dark);
            }
        }

        // For example, 160 dpi gives a cap of 480 px.
        maxWidth = (int) (context.getResources().getDisplayMetrics().densityDpi * 3f);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The field is added last with match-parent size, so it sits above the cells and receives
        // touches and key input. Its transparent text and background leave only the cells visible.
        inputField = new DeleteAwareEditText(context);
        lengthFilters = new InputFilter[1];
        // The length filter caps typed input at pinLength. The array is kept so that the clear
        // methods can restore it after lifting it.
        lengthFilters[0] = new InputFilter.LengthFilter(pinLength);
        inputField.setFilters(lengthFilters);
        // Long-click and text selection are turned off on the hidden field, and its action mode is
        // handled by PinActionModeCallback.
        inputField.setCustomSelectionActionModeCallback(new PinActionModeCallback(this));
        inputField.setLongClickable(false);
        inputField.setTextIsSelectable(false);

        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        inputField.setLayoutParams(textParams);
        inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputField.setOnDeleteListener(this);

        int transparency;
        if (Build.VERSION.SDK_INT >= 23) {
            transparency = getResources().getColor(android.R.color.transparent, context.getTheme());
        } else{
            transparency = getResources().getColor(android.R.color.transparent);
        }

        inputField.setBackgroundColor(transparency);
        inputField.setTextColor(transparency);
        inputField.setCursorVisible(false);

        cellContainer = new LinearLayout(context);

        final LinearLayout.LayoutParams textLabelParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        textLabelParams.weight = 1;
        int margin = DensityUtils.dpToPx(8.0F, context);

        for (int cellIndex = 0; cellIndex < pinLength; cellIndex++) {
            TextView pinDisplay = new TextView(context);

            if (cellIndex != 0) {
                textLabelParams.leftMargin = margin;
            } else {
                textLabelParams.leftMargin = 0;
            }

            if (cellIndex == pinLength - 1) {
                textLabelParams.rightMargin = margin;
            } else {
                textLabelParams.rightMargin = 0;
            }

            pinDisplay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
            pinDisplay.setLayoutParams(textLabelParams);
            pinDisplay.setGravity(Gravity.CENTER);
            pinDisplay.setTypeface(null, Typeface.BOLD);
            pinDisplay.setTextColor(textColor);

            // In the layout editor preview, each cell shows "0" so the row has visible content.
            if (isInEditMode()){
                pinDisplay.setText("0");
            }
            pinDisplay.setBackground(emptyBackground);

            cellContainer.addView(pinDisplay);
        }

        inputField.addTextChangedListener(new PinTextWatcher(this));

        // An error line below the cells, hidden until setError receives non-empty text.
        errorView = new TextView(context);
        LinearLayout.LayoutParams errorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        errorView.setTextColor(ColorUtils.getColor(context, android.R.color.holo_red_light));
        errorParams.setMargins(margin, margin, margin, margin);
        errorView.setLayoutParams(errorParams);
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(View.GONE);

        container.addView(cellContainer);
        container.addView(errorView);

        addView(container);
        addView(inputField);

    }
    /**
     * A static entry point to the private setPin.
     */
    public static void applyPin(final PinView view, final String input) {
        view.setPin(input);
    }

    /**
     * Cell i shows character i of pin, or empty text beyond the pin's length, and then has its
     * background refreshed. For example, "12" on a 4-cell view fills cells 0 and 1 and empties
     * cells 2 and 3. Characters past pinLength are ignored.
     */
    private void setPin(final String pin){
        for (int i = 0; i < pinLength; i++) {
            TextView cell = (TextView) cellContainer.getChildAt(i);

            if (i < pin.length()) {
                cell.setText(String.valueOf(pin.charAt(i)));
            }
            else {
                cell.setText("");
            }
            setPinDisplayBackground(cell);
        }
    }

    /**
     * Gives the filled background when the cell has any text and the empty one otherwise; a null
     * cell is skipped.
     */
    private void setPinDisplayBackground(final TextView cell) {
        if (cell != null) {
            if (cell.getText() != null && cell.getText().length() > 0) {
                cell.setBackground(filledBackground);
            }
            else{
                cell.setBackground(emptyBackground);
            }
        }
    }

    @Override
    public void onDelete() {
        // Acts only after requestClear(true): this delete press empties every cell, hides the
        // error and clears the flag, so later deletes do nothing here.
        if(clearPending == true){
            setPin("");
            setError(null);
            setColorOfVisibleText(R.color.black);
            clearPending = false;
        }
    }

    public void clearPin(){
        // The colour is reset while the field still holds the pin, as setColorOfVisibleText needs.
        setColorOfVisibleText(R.color.black);
        // The filters are lifted around setText(null) and then restored, the same sequence
        // requestClear uses, and the cells are emptied directly afterwards.
        inputField.setFilters(new InputFilter[0]);
        inputField.setText(null);

        setPin("");
        inputField.setFilters(lengthFilters);
    }

    /**
     * requestClear(true) empties the field at once but does not touch the cells here, leaving
     * their wipe to onDelete; requestClear(false) only clears both flags.
     */
    public void requestClear(boolean value){
        clearing = value;
        clearPending = value;
        if(value){
            setColorOfVisibleText(R.color.black);
            inputField.setFilters(new InputFilter[0]);
            inputField.setText(null);
            inputField.setFilters(lengthFilters);
            clearing = false;
        }
    }


    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        // Based on the width on offer, capped at maxWidth. Height keeps the 5.5 ratio, e.g.
        // 1100 px wide gives 200 px high.
        int diameterCircle = MeasureSpec.getSize(widthMeasureSpec) > maxWidth ? maxWidth : MeasureSpec.getSize(widthMeasureSpec);
        int heightCircle = (int) (diameterCircle / aspectRatio);

        setMeasuredDimension(diameterCircle, heightCircle);

        // The cell container is given exactly the measured width and height through cellParams
        // before the children are measured with the original specs.
        setMeasureAllChildren(true);
        cellParams.width = diameterCircle;
        cellParams.height = heightCircle;
        cellContainer.setLayoutParams(cellParams);

        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Recolours every cell from the given colour resource, but only when the field holds exactly
     * pinLength characters; otherwise nothing changes.
     */
    public void setColorOfVisibleText(final int color) {
        if (inputField != null && inputField.getText()!=null &&
            inputField.getText().length() == pinLength) {

            TextView cell;
            for (int i = 0; i < pinLength; i++) {
                cell = (TextView) cellContainer.getChildAt(i);
                if (cell != null) {
                    cell.setTextColor(ColorUtils.getColor(getContext(), color));
                }
            }
        }
    }

    /**
     * Null or empty text hides the error line, and any other text shows it.
     */
    public void setError(final String displayText) {
        if (errorView != null) {
            if (displayText != null && displayText.length() > 0) {
                errorView.setText(displayText);
                errorView.setVisibility(View.VISIBLE);
            } else {
                errorView.setVisibility(View.GONE);
            }
        }
    }
    public interface OnPinEnteredListener {
    }

    public void setOnPinEnteredListener(OnPinEnteredListener onPinEnteredListeners) {
        onPinEnteredListener = onPinEnteredListeners;
    }

    public void setPinValidityCheck(final PinValidityCheck validityCheck) {
        this.validityCheck = validityCheck;
    }

    /**
     * With a full-length entry, the cells turn green on validBackground or red on
     * invalidBackground, while shorter input leaves them as they are. This method does not consult
     * validityCheck.
     */
    public void setValid(boolean isValid) {
        if (inputField != null && inputField.getText()!=null && inputField.getText().length() == pinLength) {

            TextView cell;
            for (int i = 0; i < pinLength; i++) {
                cell = (TextView) cellContainer.getChildAt(i);
                if (cell != null) {
                    cell.setTextColor(ColorUtils.getColor(getContext(), isValid?R.color.green:R.color.red));
                    cell.setBackground(isValid ? validBackground : invalidBackground);
                }
            }
        }
    }

    /**
     * A check supplied by callers; this class only stores it.
     */
    public interface PinValidityCheck{
        public boolean validate(final String pin);
    }
}
