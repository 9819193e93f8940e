/*
 * Builds a ticket code by passing the app tag and device id through DeviceParams.encrypt and
 * keeping at most the first 12 characters.
 */
package app.ticket;

import app.backend.rest.DeviceParams;
import app.core.AppInfoService;
import app.storage.DeviceIdentity;

import org.apache.commons.lang3.StringUtils;

public final class TicketCodeBuilder {
    public final DeviceParams client;
    public final AppInfoService settings;

    public TicketCodeBuilder(DeviceParams client, AppInfoService settings) {
        this.client = client;
        this.settings = settings;
    }

    public String buildTicketCode() {
        String clientId = settings.tag;
        String deviceId = DeviceIdentity.getDeviceId();
        String encrypted = client.encrypt(clientId, deviceId);
        // Null or empty results are returned unchanged. Example: a 20-character result is cut to
        // its first 12 characters.
        if (StringUtils.isNotEmpty(encrypted) && encrypted.length() > 12) {
            encrypted = encrypted.substring(0,12);
        }
        return encrypted;
    }
}
