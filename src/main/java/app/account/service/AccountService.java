/*
 * Fetches and updates the signed-in customer's account through backend endpoints, and each call
 * carries the credential store's secret as "devicePassword". The constructor resolves every
 * endpoint URL once against the rest service's base URL, so that base URL must already be set when
 * this object is built. Reads go through sendGet and are parsed here into a CustomerRecord. Writes
 * build a JSON body and go through sendWithParams, and the reply is turned into a ServiceResponse.
 * Fetching account info also saves the record's label in the public preferences under
 * "registrationEmail".
 */
package app.account.service;

import android.content.SharedPreferences;

import app.backend.rest.BackendRestService;
import app.backend.rest.model.ServiceResponse;
import app.core.RequestMapper;
import app.core.UrlUtils;
import app.customer.model.Customer;
import app.customer.model.CustomerContact;
import app.customer.model.CustomerRecord;
import app.json.FormParams;
import app.json.JsonBuilder;
import app.permission.session.CredentialStore;
import app.resource.ArticleType;
import app.storage.api.PreferenceStore;
import app.storage.error.StorageException;
import app.storage.impl.PublicPreferences;
import app.ui.util.DateFormats;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Objects;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;
import org.apache.commons.lang3.StringUtils;

public class AccountService extends RequestMapper {
  public URL customerDataUrl;
  public URL voucherUrl;
  public URL changeCustomerDataUrl;
  public URL changeEmailUrl;
  public URL deleteCustomerUrl;
  public URL verifyPhotoUrl;

  public BackendRestService restService;
  public CredentialStore sessionContext;
  public PreferenceStore settings;

  public AccountService(
      BackendRestService restService,
      CredentialStore sessionContext,
      PreferenceStore settings) {
    this.restService = restService;
    this.sessionContext = sessionContext;
    this.settings = settings;
    customerDataUrl = UrlUtils.toUrlWithPath(restService.baseUrl, "getCustomerData");
    voucherUrl = UrlUtils.toUrlWithPath(restService.baseUrl, "getVoucherUrl");
    changeCustomerDataUrl = UrlUtils.toUrlWithPath(restService.baseUrl, "changeCustomerData");
    verifyPhotoUrl = UrlUtils.toUrlWithPath(restService.baseUrl, "verifyPhoto");
    changeEmailUrl = UrlUtils.toUrlWithPath(restService.baseUrl, "changeEmail");
    deleteCustomerUrl = UrlUtils.toUrlWithPath(restService.baseUrl, "deleteCustomer");
  }

  /**
   * Pairs the parsed status, severity and message with the customer record, which is null when the
   * reply's address has no "verified" value.
   */
  public static class AccountResponse extends ServiceResponse {
    public CustomerRecord info;

    public AccountResponse(ServiceResponse response, CustomerRecord info) {
      // Passing the enum names back through the parent constructor validates them again, so a
      // FAILURE with ERROR severity would throw here just as it does in toResponse.
      super(response.getStatus().name(), response.getSeverity().name(), response.getMessage());
      this.info = info;
    }
  }

  /**
   * Besides IOException, this throws ParseException when the expiry date does not match the expiry
   * format, and ResponseException from toResponse when the reply is a FAILURE with ERROR severity.
   */
  public AccountResponse getAccountInfo() throws IOException, StorageException, ParseException {
    String rawResponse = restService.sendGet(customerDataUrl, new FormParams("devicePassword", sessionContext.getSecret()).params);
    JSONObject json = (JSONObject) JSONValue.parse(rawResponse);
    ServiceResponse response = restService.toResponse(json);
    Boolean verified = (Boolean) ((JSONObject) json.get("address")).get("verified");
    CustomerContact contact = parseAddress((JSONObject) json.get("address"));
    CustomerRecord report = null;
    // A record is built only when the address carries a "verified" value; otherwise report stays
    // null and nothing is written to preferences.
    if ( verified != null) {
      JSONObject customerData = (JSONObject) json.get("customer");
      boolean subventionStatus = false;
      if ( customerData.containsKey("subventionStatus") ) {
        final Object statusObj = customerData.get("subventionStatus");
        // A missing key and an explicit null both leave the subvention status false.
        subventionStatus = statusObj != null ? ((Boolean) statusObj) : false;
      }
      Customer customer = parseCustomer(customerData);
      customer.contact = contact;
      // document type
      String articleType = null;
      ArticleType documentType = ArticleType.NONE;

      if ( customerData.containsKey("articleType"))
        articleType =  (String) customerData.get("articleType");
      boolean hasExpire = customerData.get("articleTypeExpirationDate") != null;
      if ( customerData.containsKey("articleTypeExpirationDate") && hasExpire)
        customer.documentExpiry = DateFormats.expiryDateFormat.get().parse((String) customerData.get("articleTypeExpirationDate"));
      // A null or empty type keeps NONE, "IV" maps to IV, and any other non-empty text, for
      // example "B", maps to JOB.
      if ( StringUtils.isNotEmpty(articleType))
        documentType = (articleType.equals(ArticleType.IV.name()) ? ArticleType.IV : ArticleType.JOB);
      customer.documentType = documentType;

      // photoVerified falls back to 0 and photo to null when the reply lacks those keys.
      final int photoVerified = json.containsKey("photoVerified") ?  ((Integer) json.get("photoVerified")) : 0;
      final String photo = json.containsKey("photo") ? (String) json.get("photo") : null;
      JSONObject emailData = (JSONObject) json.get("email");
      final String email1 = (String) emailData.get("address");
      Boolean emailVerified = false;
      if ( emailData.containsKey("verified") ) {
        final Object isVerifiedObj = emailData.get("verified");
        // A missing or null "verified" under email counts as not verified.
        emailVerified = isVerifiedObj != null ? ((Boolean) isVerifiedObj) : false;
      }
      report = new CustomerRecord(customer, verified, photo, photoVerified, email1, emailVerified, subventionStatus);
    }
    if ( report != null && StringUtils.isNotEmpty(report.label)) {
      // The cast requires settings to be a PublicPreferences instance, and commit writes
      // synchronously before the response is returned.
      SharedPreferences.Editor editor = ((PublicPreferences) settings).getPreferences().edit();
      editor.putString("registrationEmail", report.label);
      editor.commit();
    }
    return new AccountResponse(response, report);
  }

  public String getVoucherUrl() throws StorageException, IOException {
    String token = sessionContext.getSecret();
    String rawResponse = restService.sendGet(voucherUrl, new FormParams("devicePassword", token).params);
    JSONObject json = (JSONObject) JSONValue.parse(rawResponse);
    // A reply without "url" throws NullPointerException instead of returning null.
    String urlString = Objects.requireNonNull(json.get("url")).toString();
    return urlString;
  }

  /**
   * The body holds devicePassword, then fields that inherited helpers add from the customer, the
   * session token and the customer's contact. Dates use the customer date format.
   */
  public ServiceResponse changeCustomerData(Customer customerData) throws StorageException, IOException {
    SimpleDateFormat format = DateFormats.customerDateFormat.get();
    JsonBuilder jb = new JsonBuilder();
    jb.put2("devicePassword", sessionContext.getSecret());
    addCustomerFields(customerData, format, jb, sessionContext.getToken());
    addAddressFields(jb, customerData.contact);
    String r = restService.sendWithParams(changeCustomerDataUrl, jb.build());
    return restService.parseResponse(r);
  }

  /**
   * emailEnabled is sent as a JSON boolean next to the address, and the reply is parsed the same
   * way as the other writes.
   */
  public ServiceResponse changeEmail(String email, boolean emailEnabled) throws StorageException, IOException {
    JsonBuilder jb = new JsonBuilder();
    jb.put2("devicePassword", sessionContext.getSecret());
    jb.put2("email", email);
    jb.put2("emailEnabled", emailEnabled);
    String r = restService.sendWithParams(changeEmailUrl, jb.build());
    return restService.parseResponse(r);
  }
}
