/*
 * Builds the identification endpoints from the backend base URL and reports whether identification
 * can be used, based on whether a device secret is stored. The two nested result types copy
 * status, severity and message from a parsed ServiceResponse, and one of them adds a token.
 */
package app.season;

import app.backend.rest.BackendRestService;
import app.backend.rest.model.ServiceResponse;
import app.core.UrlUtils;
import app.permission.session.CredentialStore;

import java.net.URL;

public class IdentifyService {

    public final BackendRestService serviceConfig;

    public URL esrUrl;
    public URL tnwUrl;
    public URL sbbUrl;
    public URL emailUrl;
    public URL qrCodeUrl;

    public final CredentialStore httpFactory;

    public IdentifyService(BackendRestService client, CredentialStore httpFactory) {
        this.serviceConfig = client;
        this.httpFactory = httpFactory;

        // Each endpoint is the client's base URL with one path segment appended. These URL fields
        // are not final, so code outside this class can reassign them after construction.
        esrUrl = UrlUtils.toUrlWithPath(client.baseUrl, "identifyByEsr");
        tnwUrl = UrlUtils.toUrlWithPath(client.baseUrl, "identifyByTnw");
        sbbUrl = UrlUtils.toUrlWithPath(client.baseUrl, "identifyBySbb");
        emailUrl = UrlUtils.toUrlWithPath(client.baseUrl, "identifyByEmail");
        qrCodeUrl = UrlUtils.toUrlWithPath(client.baseUrl, "identifyByQrCode");
    }

    /**
     * Identification needs a paired device: true when a device password is stored. A storage
     * error counts as not available.
     */
    public boolean isAvailable() {
        try {
            return httpFactory.getSecret() != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static class IdentifyTokenResult extends ServiceResponse {

        public final String token;
        public IdentifyTokenResult(ServiceResponse response, String token) {
            // Status and severity are handed to the superclass by enum name, so a null status or
            // severity in the source response throws here.
            super(response.getStatus().name(), response.getSeverity().name(), response.getMessage());
            this.token = token;
        }
    }

    public static class IdentifyStatusResult extends ServiceResponse {

        public IdentifyStatusResult(ServiceResponse response) {
            super(response.getStatus().name(), response.getSeverity().name(), response.getMessage());
        }
    }


}
