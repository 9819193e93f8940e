/*
 * Builds the cancel, error and success page URLs once at construction from a scheme and a sandbox
 * flag.
 */
package app.payment.request;

/** Default redirect URLs used to return back to the merchant application. */
public final class PaymentPageUrls {
    public final String buildUrl(String scheme, boolean sandboxed, String page) {
        // A null scheme falls back to https, and the sandbox flag only changes the host prefix
        // from pay to pay.sandbox.
        return (scheme == null ? "https" : scheme)
                + "://"
                + (sandboxed ? "pay.sandbox" : "pay")
                + ".datatrans.com/upp/merchant/"
                + page;
    }

    public final String cancelUrl;
    public final String errorUrl;
    public final String successUrl;

    public PaymentPageUrls(String scheme, boolean sandboxed) {
        this.cancelUrl = buildUrl(scheme, sandboxed, "cancelPage.jsp");
        this.errorUrl = buildUrl(scheme, sandboxed, "errorPage.jsp");
        this.successUrl = buildUrl(scheme, sandboxed, "successPage.jsp");
    }
}
