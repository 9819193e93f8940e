package app.net;

import android.content.Context;

/**
 * A string resource, resolved with the context it is shown in.
 */
public class ResourceString implements StringResolver {
    public final int resId;

    public ResourceString(int resId) {
        this.resId = resId;
    }

    @Override
    public String resolve(Context context) {
        return context.getString(resId);
    }
}
