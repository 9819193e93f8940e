package app.payment.sdk.web;

import app.payment.request.PaymentPageUrls;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A page the customer goes through in a web view, such as a 3-D Secure authentication. It ends
 * when the page leads to one of the return addresses, or when the customer leaves it.
 */
public final class WebProcess {
    public enum Result {
        SUCCESS,
        ERROR,
        CANCEL
    }

    public final String url;
    public final PaymentPageUrls returnUrls;
    private final Function1<Result, Unit> onResult;
    private boolean finished;

    public WebProcess(String url, PaymentPageUrls returnUrls, Function1<Result, Unit> onResult) {
        this.url = url;
        this.returnUrls = returnUrls;
        this.onResult = onResult;
    }

    /** The outcome an address the page leads to stands for, or null while the process goes on. */
    public Result resultFor(String address) {
        if (address.startsWith(returnUrls.successUrl)) {
            return Result.SUCCESS;
        } else if (address.startsWith(returnUrls.errorUrl)) {
            return Result.ERROR;
        } else if (address.startsWith(returnUrls.cancelUrl)) {
            return Result.CANCEL;
        }
        return null;
    }

    /** Reports the outcome; only the first one counts. */
    public void finish(Result result) {
        if (!finished) {
            finished = true;
            onResult.invoke(result);
        }
    }
}
