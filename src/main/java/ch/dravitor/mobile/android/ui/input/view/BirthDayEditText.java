/*
 * A date-entry field that registers itself as its own delete listener and hands itself to a
 * BirthDayTextWatcher. A delete key press sets the public deletePressed flag, and nothing in this
 * class resets it.
 */
package ch.dravitor.mobile.android.ui.input.view;

import android.content.Context;
import android.util.AttributeSet;

import app.ui.input.fields.BirthDayTextWatcher;
import app.ui.input.fields.DeleteAwareEditText;

public class BirthDayEditText extends DeleteAwareEditText implements DeleteAwareEditText.OnDeleteListener {

    public boolean deletePressed;
    public String mask = "XX.XX.XXXX";

    public BirthDayEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.deletePressed = false;

        setOnDeleteListener(this);

        this.addTextChangedListener(new BirthDayTextWatcher(this));
    }

    @Override
    public void onDelete() {
        deletePressed = true;
    }
}
