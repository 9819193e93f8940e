package app.ui.base;

import android.os.Debug;

import ch.dravitor.mobile.android.App;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Both checks run on every resume, including returning from the background.
 */
public class DebugCheckActivity extends AppCompatActivity {

    @Override
    public void onResume() {
        super.onResume();

        // Crashes with a NullPointerException whenever getSecurityCheckService returns null.
        if (App.getComponent().getSecurityCheckService() == null) {
            throw new NullPointerException();
        }
        // Refuse to run while a debugger is attached
        if (Debug.isDebuggerConnected()) {
            throw new RuntimeException("Runtime problem (2)");
        }
    }
}
