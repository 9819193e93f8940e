// Stand-in for PayPal's device data-collection SDK, which no registry serves, for this app's
// tests; not the real SDK. It keeps the names under which the app calls it and collects and sends
// nothing: it only hands out the client metadata id that the payment request carries.
package k.a.a.a.a;

import android.content.Context;

/** The collector's settings, made with {@link b_2}. */
public final class e_2 {
    public final Context context;
    public final int source;
    public final boolean b;
    public final boolean c;
    public final a_2 environment;

    public e_2(b_2 builder, Object unused) {
        this.context = builder.context;
        this.source = builder.a;
        this.b = builder.b;
        this.c = builder.c;
        this.environment = builder.e;
    }

    /** Builds the settings; the fields are set directly. */
    public static final class b_2 {
        public final Context context;
        /** The integration source's version. */
        public int a = f_2.DEFAULT.getVersion();
        public boolean b;
        public boolean c;
        public a_2 e = a_2.LIVE;

        public b_2(Context context) {
            this.context = context;
        }
    }
}
