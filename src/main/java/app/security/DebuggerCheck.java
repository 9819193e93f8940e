/*
 * Stores an environment provider and an enabled flag given at construction, and offers
 * checkDebugger, which asks Android whether a Java debugger is attached to this process.
 */
package app.security;

import android.os.Debug;

import app.env.EnvironmentProvider;

import java.util.Random;

public class DebuggerCheck {

    public Boolean enabled;
    public EnvironmentProvider guardAgainstDebugger;

    public DebuggerCheck(EnvironmentProvider guardAgainstDebugger, Boolean enabled) {
        this.guardAgainstDebugger = guardAgainstDebugger;
        this.enabled = enabled;
    }

    public void checkDebugger() {
        Random rand = new Random();
        if (Debug.isDebuggerConnected()) {
            rand.nextInt(5);
        }
    }
}
