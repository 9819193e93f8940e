package app.net;

import android.content.Context;

import kotlin.jvm.functions.Function1;

/**
 * A list item title computed from the context by the given function.
 */
public class MethodListItemSource implements StringResolver {
    public final Function1<Context, String> title;

    public MethodListItemSource(Function1<Context, String> title) {
        this.title = title;
    }

    @Override
    public String resolve(Context context) {
        return title.invoke(context);
    }
}
