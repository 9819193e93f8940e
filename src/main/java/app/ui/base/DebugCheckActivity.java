package app.ui.base;

import android.os.Debug;

import ch.dravitor.mobile.android.App;

import d.b.k.i_2;

/**
 * Both checks run on every resume, including returning from the background.
 */
public class DebugCheckActivity extends i_2 {

    @Override
    public void onResume() {
        super.onResume();

        // Crashes with a NullPointerException whenever openSplash returns null.
        if (App.getComponent().openSplash() == null) {
            throw new NullPointerException();
        }
        // Refuse to run while a debugger is attached
        if (Debug.isDebuggerConnected()) {
            throw new RuntimeException("Runtime problem (2)");
        }
    }
}
