package app.ui.input.fields;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import ch.dravitor.mobile.android.ui.input.view.PinView;

/**
 * Keeps the text-selection action mode (copy, paste, ...) from starting on the hidden PIN field.
 */
public class PinActionModeCallback implements ActionMode.Callback {
    public final PinView pinView;

    public PinActionModeCallback(PinView pinView) {
        this.pinView = pinView;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // false cancels the action mode before it is shown
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
