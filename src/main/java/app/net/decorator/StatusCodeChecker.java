/*
 * Rejects responses whose status code falls in the client error, server error or unknown category
 * by throwing HttpStatusException with the response's status message and code, and returns all
 * other responses unchanged. The check is skipped when the request carries options with
 * allowResponseCache set to false.
 */
package app.net.decorator;

import app.net.transport.Transport;
import app.net.error.HttpStatusException;
import app.net.model.HttpRequest2;
import app.net.model.HttpResponse2;

import com.albedor.android.girders.core.network.http.HttpStatusCodeCategory;

import java.nio.charset.Charset;

public class StatusCodeChecker extends ResponseChecker {

    public static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(StatusCodeChecker.class);

    public StatusCodeChecker(Transport delegate) {
        super(delegate);
    }

    @Override
    public HttpResponse2 checkResponse(HttpRequest2 request, HttpResponse2 response) throws HttpStatusException {
        // With null options the status check always runs; with options present and
        // allowResponseCache false, the response is returned without its status code being read.
        boolean hasCache = request.options != null && !request.options.allowResponseCache;
        if (hasCache) {
            return response;
        } else {
            int code = response.getStatusCode();
            HttpStatusCodeCategory statusCategory = HttpStatusCodeCategory.getStatusCodeCategory(code);
            if (statusCategory == HttpStatusCodeCategory.CLIENT_ERROR ||
                    statusCategory == HttpStatusCodeCategory.SERVER_ERROR ||
                    statusCategory == HttpStatusCodeCategory.UNKNOWN) {

                byte[] buf = response.getRawBody();
                if (buf != null) {
                    // the decoded body is not used
                    new String(buf, Charset.forName("UTF-8"));
                }
                // The message comes from the response, so a null status message appears as the
                // text "null" in the exception.
                throw new HttpStatusException(response.getStatusMessage(), code);
            }
            return response;
        }
    }
}
