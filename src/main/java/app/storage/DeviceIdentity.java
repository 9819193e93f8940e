/*
 * Builds a string that identifies the device: on API level 29 and later, or when DeviceIds fails,
 * it is a Base64 hash of build fields plus ANDROID_ID; otherwise it is whatever DeviceIds returns.
 */
package app.storage;

import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import ch.dravitor.mobile.android.App;
import app.core2.DeviceIds;
import app.crypto.Hashing;

import java.nio.charset.Charset;

public class DeviceIdentity {

    public static String getDeviceId() {

        final String ANDROID_ID =
                Settings.Secure.getString(App.getInstance2().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

        String deviceId = "";
        if (Build.VERSION.SDK_INT >= 29) {

            deviceId = getDeviceFingerprint();

        } else {

            // Catching Throwable, errors included, means any failure in DeviceIds falls back to
            // the fingerprint instead of reaching the caller.
            try {
                deviceId = DeviceIds.getDeviceId();
            } catch (Throwable e) {
                // Fallback:
                // Device specs + Android ID
                deviceId = getDeviceFingerprint();
            }
        }

        return deviceId;
    }

    public static String getDeviceFingerprint() {
        String specs =
                Build.MANUFACTURER + Build.BRAND +
                        Build.DEVICE + Build.MODEL + Build.PRODUCT;
        // If ANDROID_ID is null, string concatenation appends the text "null", so a hash is still
        // produced.
        String androidId = Settings.Secure.getString(App.getInstance2().getContentResolver(), Settings.Secure.ANDROID_ID);
        String rawString = specs + androidId;
        byte[] bytes = rawString.getBytes(Charset.forName("UTF-8"));
        byte[] hash = Hashing.hash(bytes);
        // NO_WRAP keeps the encoded hash on one line with no trailing newline.
        String deviceId = Base64.encodeToString(hash, Base64.NO_WRAP);
        return deviceId;
    }

}
