/*
 * Formats a birthday field as the user types, keeping only digits and putting a dot wherever the
 * view's mask has a non-X character. onTextChanged records where the cursor should land, and
 * afterTextChanged rebuilds the text and restores the cursor. The view's deletePressed flag, set
 * elsewhere, switches the cursor step and is cleared here once used.
 */
package app.ui.input.fields;

import android.text.Editable;
import android.text.TextWatcher;

import ch.dravitor.mobile.android.ui.input.view.BirthDayEditText;

public class BirthDayTextWatcher implements TextWatcher {

    /**
     * True while afterTextChanged rewrites the text, so the change events fired by its own setText
     * neither reformat again nor move the saved cursor.
     */
    public boolean                updating;
    public int                    cursorPosition;
    public final BirthDayEditText birthday;

    public BirthDayTextWatcher(BirthDayEditText birthDayEditText) {
        this.birthday = birthDayEditText;
        this.updating = false;
        this.cursorPosition = 0;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //no-op
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!updating) {
            // Position just past the newly inserted characters.
            cursorPosition = start + count;
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (!updating) {
            updating = true;

            final String source = editable.toString().replace(".", "");

            String savedString = source;

            // the mask holds two separator chars, so only mask length - 2 digits fit
            if (source.length() > (this.birthday.mask.length() - 2)) {
                savedString = source.substring(0, this.birthday.mask.length() - 2);
            }

            StringBuilder savedStringBuilder = new StringBuilder();
            int index = 0;
            // Walks the mask alongside the digits; on a separator the mask index skips one extra
            // place and a dot goes before the digit, so mask XX.XX.XXXX with digits 010120 gives
            // 01.01.20.
            for (int i = 0; i < savedString.length(); i++) {
                if (this.birthday.mask.charAt(index) == 'X') {
                    savedStringBuilder.append(savedString.charAt(i));
                } else {
                    index++;
                    savedStringBuilder.append('.').append(savedString.charAt(i));
                }
                index++;
            }

            // the char right before the cursor is a separator dot
            final boolean dotAtCursor = cursorPosition > 0
                    && cursorPosition < savedStringBuilder.length()
                    && '.' == savedStringBuilder.charAt(cursorPosition - 1);
            // Typing moves the cursor past a dot it lands on, deleting moves it back before it,
            // and either way it is clamped to the new length for setSelection.
            if (!this.birthday.deletePressed) {
                if (dotAtCursor) cursorPosition++;
                if (cursorPosition > savedStringBuilder.length()) cursorPosition = savedStringBuilder.length();
            } else {
                this.birthday.deletePressed = false;
                if (dotAtCursor) cursorPosition--;
                if (cursorPosition > savedStringBuilder.length()) cursorPosition = savedStringBuilder.length();
            }

            this.birthday.setText(savedStringBuilder.toString());
            this.birthday.setSelection(this.cursorPosition);

            updating = false;
        }

    }

}
