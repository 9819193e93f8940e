/*
 * An editable text field that tells an optional listener each time the keyboard sends a backspace.
 * Every input connection the framework requests is wrapped in DeleteInputConnection, which catches
 * both ways a keyboard can delete one character: a DEL key event, or a one-character
 * deleteSurroundingText call that it turns into a DEL key down and up.
 */
package app.ui.input.fields;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.google.android.material.textfield.TextInputEditText;

public class DeleteAwareEditText extends TextInputEditText {
    public interface OnDeleteListener {
        void onDelete();
    }

    /**
     * Called on each backspace; when null, deletes still go through but are not reported.
     */
    public OnDeleteListener deleteListener;

    public DeleteAwareEditText(Context context) {
        super(context, null);
    }

    public DeleteAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnDeleteListener getOnDeleteListener() {
        return deleteListener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new DeleteInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    public class DeleteInputConnection extends InputConnectionWrapper {

        public DeleteInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // deleteSurroundingText(1, 0) is handled as a backspace key press
            if (beforeLength == 1 && afterLength == 0) {
                if (deleteListener != null) {
                    // onDelete runs here only; the events below go straight to the wrapped connection.
                    deleteListener.onDelete();
                }
                // Returns true only if both events were accepted; if the down event is refused,
                // the up event is not sent.
                return super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only the down half counts, so one key press reports one delete.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                if (deleteListener != null) {
                    deleteListener.onDelete();
                }
            }
            return super.sendKeyEvent(event);
        }
    }
}
