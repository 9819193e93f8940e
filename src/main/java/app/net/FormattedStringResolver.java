package app.net;

import android.content.Context;

/**
 * A format string resource with its arguments, resolved with the context it is shown in.
 */
public class FormattedStringResolver implements StringResolver {
    public final int resId;
    public final Object[] args;

    public FormattedStringResolver(int resId, Object[] args) {
        this.resId = resId;
        this.args = args;
    }

    @Override
    public String resolve(Context context) {
        return context.getString(resId, args);
    }
}
