// Stand-in for the internals of the Samsung Pay SDK that app/payment/stub/StubBase uses, for this
// app's tests; not the real SDK.
package app.payment.stub.model.params;

/** A request parameter made of items. */
public final class ParamContainer {
    public final ParamItem[] items;

    public ParamContainer(ParamItem... items) {
        this.items = items;
    }
}
