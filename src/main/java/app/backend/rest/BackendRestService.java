/*
 * Sends HTTP requests to the backend, returns the reply bodies as strings, and turns JSON replies
 * into ServiceResponse objects. Every request carries the device parameters from DeviceParams:
 * sendGet puts them into the query string along with the caller's pairs, while sendPost and
 * sendWithParams put them into a JSON body. All paths end in execute, which hands the request to
 * the Transport together with the shared options set in the constructor. A 403 from the transport
 * wipes the device's local data and surfaces as ForbiddenException, and other failures surface as
 * IOException.
 */
package app.backend.rest;

import android.content.SharedPreferences;
import android.util.Log;

import app.backend.rest.model.ServiceResponse;
import app.core.UrlUtils;
import app.device2.DeviceService;
import app.net.error.HttpStatusException;
import app.net.error.InvalidResponseException;
import app.net.error.TransportException;
import app.net.error.WrappedHttpException;
import app.net.model.HttpRequest2;
import app.net.model.HttpResponse2;
import app.net.transport.BaseTransportConfig;
import app.net.transport.Transport;
import app.permission.session.CredentialStore;
import app.serial2.SerializationException;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import ch.dravitor.mobile.android.App;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class BackendRestService {

  public Transport httpClient;
  public URL baseUrl;
  /**
   * Device parameters are cached by the first sendGet or sendPost and reused for the life of this
   * instance; sendWithParams does not use this cache.
   */
  public List<NameValuePair> cachedParams;
  public final BaseTransportConfig requestOptions;
  public DeviceParams paramsProvider;

  public BackendRestService(
      Transport httpClient,
      DeviceParams paramsProvider,
      String baseUrlString,
      CredentialStore credentialStore) {

    this.requestOptions = new BaseTransportConfig();
    this.httpClient = httpClient;
    this.baseUrl = UrlUtils.toUrl(baseUrlString);
    this.paramsProvider = paramsProvider;
    // This one options object is shared by every request: response caching is on, and verbose
    // logging and offline resources are off.
    this.requestOptions.allowResponseCache = true;
    this.requestOptions.verboseLogging = false;
    this.requestOptions.useOfflineResources = false;
  }

  public final String sendGet(URL url, List<NameValuePair> params) throws IOException {
    List<NameValuePair> parameters = new ArrayList<>();
    if ( cachedParams == null && paramsProvider != null) cachedParams = paramsProvider.getDeviceParams();
    if ( cachedParams != null) parameters.addAll(cachedParams);
    if ( params != null ) parameters.addAll(params);
    // With device pairs deviceId=a and osName=Android plus the caller's devicePassword=p, the URL
    // becomes the path followed by ?deviceId=a&osName=Android&devicePassword=p, URL-encoded as
    // UTF-8.
    StringBuilder paramsBuilder = new StringBuilder(url.toString());
    if (!parameters.isEmpty()) {
      paramsBuilder.append("?");
      paramsBuilder.append(URLEncodedUtils.format(parameters, "UTF-8"));
    }
    url = UrlUtils.toUrl(paramsBuilder.toString());
    // The empty list makes send pass null params, so the GET carries no body.
    return send(url, false, new ArrayList<>(0));
  }

  public ServiceResponse parseResponse(String rawResponse) {
    // The raw reply must be a JSON object; any other JSON value fails the cast with
    // ClassCastException.
    JSONObject json = (JSONObject) JSONValue.parse(rawResponse);
    return toResponse(json);
  }

  public ServiceResponse toResponse(JSONObject json) {
    String message = (String) json.get("message");
    String status = (String) json.get("status");
    String severity = (String) json.get("severity");
    return new ServiceResponse(status, severity, message);
  }

  public final String sendPost(URL url, List<NameValuePair> params) throws IOException {
    List<NameValuePair> parameters = new ArrayList<>();
    if ( cachedParams == null && paramsProvider != null) cachedParams = paramsProvider.getDeviceParams();
    if ( cachedParams != null) parameters.addAll(cachedParams);
    if ( params != null ) parameters.addAll(params);
    return send(url, true, parameters);
  }

  public final String sendWithParams(URL url, JSONObject postBody) throws IOException {
    // Device parameters are fetched fresh on every call, so paramsProvider must be non-null here;
    // the caller's body is then merged into the same object.
    List<NameValuePair> p1 = paramsProvider.getDeviceParams();
    JSONObject params = new JSONObject();
    for (NameValuePair nv : p1) params.put(nv.getName(), nv.getValue());
    if ( postBody != null) params.merge(postBody);
    return execute(url, true, params);
  }

  public final String send(URL url, boolean post, List<NameValuePair> postParameters) throws IOException {
    JSONObject params = null;
    if (postParameters != null && postParameters.size() > 0) {
      params = new JSONObject();
      // Pairs are put into the JSON object in list order, so a later pair with the same name
      // replaces an earlier one. For example, a caller pair named appName replaces the device's
      // appName.
      for (NameValuePair nv : postParameters) params.put(nv.getName(), nv.getValue());
    }
    return execute(url, post, params);
  }

  public final String execute(URL url, boolean post, JSONObject params) throws IOException {
    String requestMessage = "Sending request to '" + url + "'";
    URI uri;
    try {
      // Converting through URI turns a malformed URL into an IOException before anything is sent.
      uri = new URI(url.toExternalForm());
    } catch (URISyntaxException e) {
      throw new IOException("Uri not correct", e);
    }

    HttpResponse2 response;
    try {
      HttpRequest2 request = new HttpRequest2();
      request.uri = uri;
      request.options = requestOptions;
      request.encoding = "UTF-8";
      request.contentType = "application/json";

      final Map<String, String> requestHeaders = new HashMap<>(1);
      requestHeaders.put("content-type", "application/json");
      request.headers = requestHeaders;
      for (String headerKey : request.getHeaders().keySet()) {
        String value = request.getHeaders().get(headerKey);
      }
      request.toString();
      if ( post) {
        if ( params != null) {
          // A POST whose params are null goes out with no body.
          request.body = params.toJSONString().getBytes("UTF-8");
          params.toJSONString();
        }
        response = httpClient.post(request);
      } else {
        response = httpClient.get(request);
      }
    } catch (RuntimeException | InvalidResponseException | SerializationException | HttpStatusException | TransportException | WrappedHttpException e) {
      // a 403 means the device is no longer known to the backend: reset local data
      if ( e instanceof HttpStatusException && 403 == ((HttpStatusException) e).statusCode) {
        DeviceService.clearAllData();
        // The onboarding flag is written after the wipe and committed synchronously before
        // ForbiddenException is thrown.
        SharedPreferences.Editor e1 = App.getComponent().getSharedPreferencesStorage().getPreferences().edit();
        e1.putBoolean("hasSeenOnBoarding", true);
        e1.commit();
        throw  new ForbiddenException(e);
      }
      Log.e("BackendRestService", "Error getting response from '" + url + "'");
      // Every other failure, including runtime errors from the transport, is logged with the URL
      // and rethrown as an IOException that wraps the cause.
      throw new IOException(e);
    }

    // The body is always decoded as UTF-8.
    String responseString = new String(response.getRawBody(), "UTF-8");
    new StringBuilder(64).append("Got ").append(response.getStatusCode()).append(" ").append(response.getStatusMessage()).append(" response from '").append(url).append("'").toString();

    return responseString;
  }
}
