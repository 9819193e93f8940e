// Stand-in for the internals of the Samsung Pay SDK that app/payment/stub/StubBase uses, for this
// app's tests; not the real SDK.
package app.payment.stub.model.params;

import java.util.ArrayList;
import java.util.List;

/** An item holding several values. */
public final class ParamList extends ParamItem {
    public final List<ParamValue> values = new ArrayList<>();
}
