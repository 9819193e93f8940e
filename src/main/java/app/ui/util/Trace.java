package app.ui.util;

import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

/**
 * Times sections of work: start returns an id, stop with that id logs the section's name and its
 * duration in milliseconds (debug log, tag "Trace").
 */
public final class Trace {

    private static final SparseArray<Object[]> SECTIONS = new SparseArray<>();
    private static int nextId;

    private Trace() {
    }

    public static synchronized int start(String name) {
        int id = ++nextId;
        SECTIONS.put(id, new Object[]{name, SystemClock.elapsedRealtime()});
        return id;
    }

    public static synchronized void stop(int id) {
        Object[] section = SECTIONS.get(id);
        if (section == null) {
            return;
        }
        SECTIONS.remove(id);
        long elapsed = SystemClock.elapsedRealtime() - (Long) section[1];
        Log.d("Trace", section[0] + " took " + elapsed + " ms");
    }
}
