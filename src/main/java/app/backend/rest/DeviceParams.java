/*
 * Builds the identifying parameters attached to backend requests: a hashed device id,
 * manufacturer, model, app language, app version, app name, OS name and OS version, in that order.
 * The device id is never sent as it is. Instead it is joined with the app tag and a fixed suffix,
 * hashed, and Base64-encoded.
 */
package app.backend.rest;

import android.os.Build;
import android.util.Base64;

import app.core.AppInfoService;
import app.crypto.Hashing;
import app.storage.DeviceIdentity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import ch.dravitor.mobile.android.R;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class DeviceParams {

  public AppInfoService appConfig;

  public DeviceParams(AppInfoService appConfig) {
    this.appConfig = appConfig;
  }

  /**
   * Non-ASCII characters in the id or tag become '?' before hashing. NO_WRAP keeps the encoded
   * value on one line with no trailing newline, so it fits in a single parameter.
   */
  public String encrypt(String app, String s) {
    // the device id is combined with the app name and a salt before encoding
    s = s + app + "<device-id-salt>";
    return Base64.encodeToString(Hashing.hash(s.getBytes(Charset.forName("US-ASCII"))), Base64.NO_WRAP);
  }

  public List<NameValuePair> getDeviceParams() {
    List<NameValuePair> parameters = new ArrayList<>(12);
    String app = appConfig.tag;
    String deviceId = DeviceIdentity.getDeviceId();
    deviceId = encrypt(app, deviceId);
    parameters.add(new BasicNameValuePair("deviceId", deviceId));
    // deviceType holds the manufacturer and deviceMake holds the model name.
    String deviceType = Build.MANUFACTURER;
    parameters.add(new BasicNameValuePair("deviceType", deviceType));
    String deviceMake = Build.MODEL;
    parameters.add(new BasicNameValuePair("deviceMake", deviceMake));
    // The language comes from the app's locale string resource, not from the OS settings.
    String osLanguage = appConfig.context.getString(R.string.locale);
    parameters.add(new BasicNameValuePair("appLanguage", osLanguage));
    String appVersion = appConfig.getVersionName();
    parameters.add(new BasicNameValuePair("appVersion", appVersion));
    parameters.add(new BasicNameValuePair("appName", app));
    parameters.add(new BasicNameValuePair("osName", "Android"));
    String osVersion = Build.VERSION.RELEASE;
    parameters.add(new BasicNameValuePair("osVersion", osVersion));
    return parameters;
  }
}
