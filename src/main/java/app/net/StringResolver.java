/*
 * Declares one method that produces a string from a given Context.
 */
package app.net;

import android.content.Context;

public interface StringResolver {
    String resolve(Context context);
}
