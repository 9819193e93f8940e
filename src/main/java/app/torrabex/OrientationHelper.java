/*
 * Only carries the Orientation enum; its constructor ignores the context and keeps no state.
 */
package app.torrabex;

import android.content.Context;

public class OrientationHelper {

    public static enum Orientation {
        UNDEFINED, PORTRAIT, LANDSCAPE
    }

    public OrientationHelper(Context context) {
    }

}
