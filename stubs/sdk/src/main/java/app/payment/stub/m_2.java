// Stand-in for the internals of the Samsung Pay SDK, which no registry serves, for this app's
// tests; not the real SDK. Names are those the app uses.
package app.payment.stub;

/** One request to Samsung Pay. The fields keep the names the app sets them by. */
public final class m_2 {
    /** The request code. */
    public final int a;
    /** The listener the caller registered. */
    public final Object l;
    /** The request's payload. */
    public Object b;
    public int c;
    /** The arguments of the service call. */
    public Object[] f;
    /** Whether the request needs the service bound. */
    public boolean h;
    /** The name of the service call. */
    public String i;
    /** Whether the request goes to the watch plug-in. */
    public boolean j;
    /** The manager that made the request. */
    public Object k;
    /** Receives the outcome. */
    public RequestCallback m;
    /** Makes the service call once the service is there. */
    public Call n;

    public m_2(int requestCode, Object listener) {
        this.a = requestCode;
        this.l = listener;
    }

    public interface Call {
        void run(Object service, m_2 request);
    }
}
