/*
 * Computes a device-specific key once, at class initialization, as the UTF-8 bytes of the
 * fingerprint then the serial, each skipped when null.
 */
package app.crypto;

import android.os.Build;

import java.io.UnsupportedEncodingException;

public final class DeviceKeyHolder {
    // Built from the device's build fingerprint and serial number
    public static final byte[] deviceKey = getDeviceKey();

    private static byte[] getDeviceKey() {
        StringBuilder stringBuilder = new StringBuilder();
        String fingerprint = Build.FINGERPRINT;
        if (fingerprint != null) {
            stringBuilder.append(fingerprint);
        }
        String serial = null;
        try {
            // Because the field is read by reflection, a missing or unreadable field just leaves
            // serial null.
            serial = (String) Build.class.getField("SERIAL").get(null);
        } catch (Exception exception) {
            // serial is optional
        }
        if (serial != null) {
            stringBuilder.append(serial);
        }
        try {
            return stringBuilder.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException("UTF-8 encoding not supported");
        }
    }

    /**
     * Calling this empty method triggers class initialization, which computes deviceKey before its
     * first use.
     */
    public static void warmUp() {
    }
}
