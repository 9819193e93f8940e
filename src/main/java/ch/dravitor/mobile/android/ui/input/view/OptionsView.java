/*
 * A two-option toggle built entirely in code. The constructor reads styled attributes, creates
 * either two radio buttons or two check boxes, gives them left and right backgrounds and equal
 * widths, and applies the initial selection. A selection is encoded as an int: 0 means the first
 * option only, 1 the second only, 2 neither and 3 both. getSelectedOption derives that value from
 * the buttons and setOptionChecked changes them. Both buttons share one OptionsCheckedListener
 * built with this view, while the OptionsViewListener is only stored here.
 */
package ch.dravitor.mobile.android.ui.input.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;

import app.di.StyleableIds;
import app.ui.input.fields.OptionsCheckedListener;
import app.ui.util.ColorUtils;

public class OptionsView extends LinearLayout {

    /**
     * When true, each option is a radio button and checking one unchecks the other; when false,
     * each is an independent check box.
     */
    public boolean singleSelect;
    public String optionOneText, optionTwoText;
    public CompoundButton optionOne, optionTwo;

    /**
     * The initial selection uses the 0 to 3 encoding, and -1 means none was given.
     */
    public int selectedOption;
    /**
     * -1 stands for "no colour attribute", and the constructor then substitutes black.
     */
    public int textColor;

    public OptionsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.OptionsView, 0, 0);
        /*
         * reading layout
         */
        singleSelect = true;// default
        textColor = -1;
        selectedOption = -1;
        try {
            // The attribute indices follow StyleableIds.OptionsView: 0 is single-select, 1 and 2
            // are the labels, 3 is the text colour and 4 is the initial selection.
            singleSelect = a.getBoolean(0, true);
            optionOneText = a.getString(1);
            optionTwoText = a.getString(2);

            if (a.hasValue(4)) {
                selectedOption = a.getInteger(4, -1);
            }
            // A single-select toggle with no stated selection starts on the first option. A
            // multi-select toggle keeps -1 and starts with nothing checked.
            if (selectedOption == -1 && singleSelect) {
                selectedOption = 0;
            }
            if (a.hasValue(3)) {
                textColor = a.getColor(3, -1);
            }
        } finally {
            a.recycle();
        }
        // Blank or missing labels fall back to "0" and "1".
        if(org.apache.commons.lang3.StringUtils.isBlank(optionOneText)){
            optionOneText="0";
        }
        if(org.apache.commons.lang3.StringUtils.isBlank(optionTwoText)){
            optionTwoText="1";
        }
        if (textColor == -1) {
            if (Build.VERSION.SDK_INT > 23) {
                textColor = context.getResources().getColor(android.R.color.black, context.getTheme());
            } else {
                textColor = context.getResources().getColor(android.R.color.black);
            }
        }
        /*
         * creating widgets
         */
        if (singleSelect) {
            optionOne = new AppCompatRadioButton(context, null);
            optionTwo = new AppCompatRadioButton(context, null);
        } else {
            optionOne = new AppCompatCheckBox(context, null);
            optionTwo = new AppCompatCheckBox(context, null);
        }
        // Removing the button drawable leaves only the background, so each option is drawn as one
        // half of a segmented control.
        optionOne.setButtonDrawable(null);
        optionTwo.setButtonDrawable(null);
        final Drawable backgroundRight;
        final Drawable backgroundLeft;

        backgroundRight = loadDrawable(context, R.drawable.toggle_bakcground_right);
        backgroundLeft = loadDrawable(context, R.drawable.toggle_background_left);

        optionOne.setBackground(backgroundLeft);
        optionTwo.setBackground(backgroundRight);
        // One params object with width 0 and weight 1 is shared by both buttons, so they split the
        // row's width equally.
        LayoutParams params = new LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        // The padding is half the small size unit from the app component; for example, a unit of
        // 16 px gives 8 px on every side.
        int padding = App.getComponent().getTicketSizeService().getSmallUnit()/2;
        optionOne.setPadding(padding,padding,padding,padding);
        optionTwo.setPadding(padding,padding,padding,padding);

        optionOne.setText(optionOneText);
        optionTwo.setText(optionTwoText);
        optionOne.setLayoutParams(params);
        optionTwo.setLayoutParams(params);
        optionOne.setGravity(Gravity.CENTER);
        optionTwo.setGravity(Gravity.CENTER);
        // This maps the encoded value to checked states. The value 3 only applies in multi-select
        // mode, and any other value leaves both buttons as they were created.
        if (selectedOption != -1) {
            if (1 == selectedOption) {
                optionTwo.setChecked(true);
                if (singleSelect) {
                    optionOne.setChecked(false);
                }
            }
            else if (0 == selectedOption) {
                optionOne.setChecked(true);
                if (singleSelect) {
                    optionTwo.setChecked(false);
                }
            }
            else if (2 == selectedOption) {
                optionTwo.setChecked(false);
                optionOne.setChecked(false);
            }
            else if(!singleSelect 
                && 3 == selectedOption ){
                    optionOne.setChecked(true);
                    optionTwo.setChecked(true);
            }
        }
        // The listener is attached only after the initial checks, so setting up the selection does
        // not reach it.
        OptionsCheckedListener optionsCheckedListener = new OptionsCheckedListener(this);

        optionOne.setTextColor(textColor);
        optionTwo.setTextColor(textColor);
        optionOne.setOnCheckedChangeListener(optionsCheckedListener);
        optionTwo.setOnCheckedChangeListener(optionsCheckedListener);

        setGravity(Gravity.CENTER);
        addView(optionOne);
        addView(optionTwo);

    }

    /**
     * Uses the theme-aware getDrawable above API 23 and the older overload otherwise.
     */
    public final Drawable loadDrawable(Context context, final int id){
        if (Build.VERSION.SDK_INT > 23) {
            return context.getResources().getDrawable(id, context.getTheme());
        }
        return context.getResources().getDrawable(id);
    }

    /**
     * Sets the option at index (0 means the first option, any other value the second) to active
     * and colours its text white, even when active is false. In single-select mode, the other
     * option gets the opposite checked state and black text.
     */
    public void setOptionChecked(boolean active, int index) {

        if (index == 0) {
            optionOne.setChecked(active);
            optionOne.setTextColor(ColorUtils.getColor(getContext(), R.color.white));
            if (singleSelect) {
                optionTwo.setChecked(!active);
                optionTwo.setTextColor(ColorUtils.getColor(getContext(), R.color.black));
            }
        } else {
            optionTwo.setChecked(active);
            optionTwo.setTextColor(ColorUtils.getColor(getContext(), R.color.white));
            if (singleSelect) {
                optionOne.setChecked(!active);
                optionOne.setTextColor(ColorUtils.getColor(getContext(), R.color.black));
            }
        }
    }

    /**
     * Builds the encoding from the checked states: the first checked gives 0, or 3 if the second
     * is also checked. Only the second checked gives 1, and neither gives 2.
     */
    public int getSelectedOption() {
        int selectedOption = 2;

        if (optionOne.isChecked()) {
            selectedOption = 0;
            if (optionTwo.isChecked()) {
                selectedOption = 3;
            }
        } else if (optionTwo.isChecked()) {
            selectedOption = 1;
        }
        return selectedOption;
    }


    public void setOptionOneText(final String text) {
        optionOne.setText(text);
    }

    public void setOptionTwoText(final String text) {
        optionTwo.setText(text);
    }

    public OptionsViewListener listener;

    public void setOptionsViewListener(final OptionsViewListener listener) {
        this.listener = listener;

    }

    /**
     * A callback carrying the index of the option that was selected or deselected; this class
     * itself only stores it.
     */
    public static interface OptionsViewListener {
        public void onOptionSelected(int selectedOption);
        public void onOptionDeselected(int deselectedOption);
    }

}
