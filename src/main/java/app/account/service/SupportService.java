/*
 * Sends a support request with a description and a reply address to the backend's sendSupportEmail
 * endpoint, whose URL the constructor resolves once from the rest service's base URL. The
 * credential store's secret is sent as "devicePassword", and the reply becomes a ServiceResponse,
 * which throws ResponseException for a FAILURE with ERROR severity.
 */
package app.account.service;

import app.backend.rest.BackendRestService;
import app.backend.rest.model.ServiceResponse;
import app.core.UrlUtils;
import app.json.JsonBuilder;
import app.permission.session.CredentialStore;
import app.storage.error.StorageException;

import java.io.IOException;
import java.net.URL;

public class SupportService {

  public URL sendSupportEmailUrl;
  public BackendRestService restService;
  public CredentialStore sessionContext;

  public SupportService(
      BackendRestService restService,
      CredentialStore sessionContext) {
    this.restService = restService;
    this.sessionContext = sessionContext;
    sendSupportEmailUrl = UrlUtils.toUrlWithPath(restService.baseUrl, "sendSupportEmail");
  }

  public ServiceResponse sendSupportEmail(String description, String emailAddress) throws StorageException, IOException {
    String token = sessionContext.getSecret();
    JsonBuilder jb = new JsonBuilder();
    jb.put2("devicePassword", token);
    jb.put2("description", description);
    jb.put2("emailAddress", emailAddress);
    String r = restService.sendWithParams(sendSupportEmailUrl, jb.build());
    return restService.parseResponse(r);
  }

}
