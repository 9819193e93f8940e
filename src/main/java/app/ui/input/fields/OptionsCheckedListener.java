/*
 * Keeps a two-option view in step with its checked buttons: optionOne maps to index 0 and
 * optionTwo to index 1 for the view's listener, and checked buttons get white text while unchecked
 * ones get black. In singleSelect mode, checking one option unchecks the other.
 */
package app.ui.input.fields;

import android.widget.CompoundButton;

import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.input.view.OptionsView;

import app.ui.util.ColorUtils;

public class OptionsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final OptionsView view;

    public OptionsCheckedListener(OptionsView view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (view.optionOne.equals(buttonView)) {
            if (isChecked) {
                // The button's own text color changes only when a listener is set; without one its
                // checked state still changes but its color stays as it was.
                if (view.listener != null) {
                    view.listener.onOptionSelected(0);

                    view.optionOne.setTextColor(ColorUtils.getColor(view.getContext(), R.color.white));
                }
                if (view.singleSelect) {
                    // If this listener is also registered on optionTwo, setChecked(false)
                    // re-enters onCheckedChanged with isChecked false and reports
                    // onOptionDeselected(1) before the color below is set.
                    view.optionTwo.setChecked(false);

                    view.optionTwo.setTextColor(ColorUtils.getColor(view.getContext(), R.color.black));
                }
            } else {
                if (view.listener != null) {
                    view.listener.onOptionDeselected(0);

                    view.optionOne.setTextColor(ColorUtils.getColor(view.getContext(), R.color.black));
                }
            }
        }
        if (view.optionTwo.equals(buttonView)) {
            if (isChecked) {
                if (view.listener != null) {
                    view.listener.onOptionSelected(1);

                    view.optionTwo.setTextColor(ColorUtils.getColor(view.getContext(), R.color.white));
                }
                if (view.singleSelect) {
                    view.optionOne.setChecked(false);

                    view.optionOne.setTextColor(ColorUtils.getColor(view.getContext(), R.color.black));
                }
            } else {
                if (view.listener != null) {
                    view.listener.onOptionDeselected(1);

                    view.optionTwo.setTextColor(ColorUtils.getColor(view.getContext(), R.color.black));
                }
            }
        }
    }
}
