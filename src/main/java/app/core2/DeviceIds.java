/*
 * Builds one device identifier and keeps it in a static field for later calls. The telephony
 * device ID, or a hash of build fields when none is available, is joined with ANDROID_ID. The
 * joined UTF-8 bytes are then hashed and Base64-encoded without line wrapping.
 */
package app.core2;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import app.crypto.Hashing;

import java.nio.charset.Charset;

public final class DeviceIds {

    public static String deviceId;

    public static String getDeviceId() {
        if (deviceId == null) {
            final CoreApp app = CoreApp.getInstance();

            final TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            String tmDevice = tm == null ? null : tm.getDeviceId();
            if (tmDevice == null) {
                String seed = new StringBuilder()
                        .append(Build.MANUFACTURER)
                        .append(Build.BRAND)
                        .append(Build.DEVICE)
                        .append(Build.MODEL)
                        .append(Build.PRODUCT).toString();
                // The fallback is the seed's String hashCode written in decimal, which may be
                // negative.
                tmDevice = String.valueOf(seed.hashCode());
            }

            String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A missing ANDROID_ID adds nothing to the hashed text.
            androidId = androidId == null ? "" : androidId;

            byte[] devUuid = (tmDevice + androidId).getBytes(Charset.forName("UTF-8"));
            devUuid = Hashing.hash(devUuid);
            deviceId = Base64.encodeToString(devUuid, Base64.NO_WRAP);
        }
        return deviceId;
    }

}
