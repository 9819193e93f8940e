/*
 * Fetches notification messages from the backend, falls back to a copy cached in shared
 * preferences, parses them with Gson and filters them for display. getMessages fetches at most
 * once per instance, filterMessagesThatNeedToBeShown keeps messages that are active now and not
 * yet seen, and markAsSeen records a message under a per-id preference key that the seen filter
 * reads back.
 */
package ch.dravitor.mobile.android.service.notification;

import android.content.SharedPreferences;
import android.util.Log;

import org.apache.http.message.BasicNameValuePair;
import ch.dravitor.mobile.android.service.notification.model.NotificationsResponse;
import ch.dravitor.mobile.android.service.notification.model.PullMessage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.core.UrlUtils;
import app.backend.rest.BackendRestService;
import app.backend.rest.model.ServiceResponse;
import app.permission.session.CredentialStore;
import app.storage.SharedPrefsStorage;
import app.json.FormParams;
import app.storage.error.StorageException;
import app.ui.util.StringHelper;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationsService {

    public static final String LOG_TAG = "NotificationsService";

    public BackendRestService backendRestService;
    public CredentialStore deviceInfoStorage;
    public Gson gson;
    public SharedPrefsStorage preferencesStorage;

    /**
     * Set before the first fetch attempt and never reset here, so getMessages returns real data at
     * most once per instance, even if that attempt fails.
     */
    public boolean hasSeenItThisRound = false;

    public NotificationsService(BackendRestService backendRestService, CredentialStore deviceInfoStorage, SharedPrefsStorage preferencesStorage) {
        this.backendRestService = backendRestService;
        this.deviceInfoStorage = deviceInfoStorage;
        this.preferencesStorage = preferencesStorage;

        // Date fields in the response are parsed with this pattern, which has no time zone part.
        this.gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    }

    /**
     * Asks the backend for notifications with the device secret as devicePassword and caches any
     * non-empty answer under cached-notifications. If the request fails or returns an empty
     * string, the cached copy is used instead, or the empty string when nothing is cached.
     */
    private String getCachedOrBackendResponse() throws StorageException, IOException {
        String response = "";

        try {
            URL notificationUrl = UrlUtils.toUrlWithPath(this.backendRestService.baseUrl, "notification");
            FormParams params = new FormParams();
            String secret = this.deviceInfoStorage.getSecret();
            params.params.add(new BasicNameValuePair("devicePassword", String.valueOf(secret)));

            response = this.backendRestService.sendGet(notificationUrl, params.params);

            try {
                SharedPreferences.Editor ed = this.preferencesStorage.getPreferences().edit();
                // An empty answer never overwrites the cache, so the last good response survives.
                if (!response.isEmpty()) {
                    ed.putString("cached-notifications", response);
                    ed.commit();
                }
            } catch (Exception ignored) {
                try {
                    Log.e(LOG_TAG, "Failed to cache the response!");
                } catch (Exception ignored2) {
                }
            }
        } catch (Exception ignored) {
            // Ignore, we will use the cache
        }

        if (response.isEmpty()) {
            try {
                response = this.preferencesStorage.getPreferences().getString("cached-notifications", "");
            } catch (Exception ignored3) {
                Log.e(LOG_TAG, "Failed to read encrypted cached notifications");
            }
        }

        return response;
    }

    private String getStorageKeyForId(int id) {
        return StringHelper.concat("seenmsg", id);
    }

    public List<PullMessage> filterMessagesByDate(final List<PullMessage> list, final Date current) {
        final ArrayList<PullMessage> output = new ArrayList<>();

        for (PullMessage message : list) {
            // Both bounds are strict: a message whose activeFrom or activeTo equals current is
            // dropped.
            if (message.getActiveFrom().before(current) && message.getActiveTo().after(current)) {
                output.add(message);
            }
        }

        return output;
    }

    public List<PullMessage> filterMessagesBySeenStatus(final List<PullMessage> list) {
        final ArrayList<PullMessage> output = new ArrayList<>();

        for (PullMessage message : list) {
            boolean isPermanent = "permanent".equals(message.getNotificationType());

            // A message counts as seen once markAsSeen has stored true under its key; a missing
            // key counts as unseen.
            boolean seen = this.preferencesStorage.getBooleanWithDefault(getStorageKeyForId(message.getId()), false);
            // Permanent ones don't care about seen at all.
            if (isPermanent || !seen) {
                output.add(message);
            }
        }

        return output;
    }

    public List<PullMessage> filterMessagesThatNeedToBeShown(final List<PullMessage> list) {
        // Date filtering uses the time of this call.
        final List<PullMessage> messagesInDay = this.filterMessagesByDate(list, new Date());
        final List<PullMessage> messagesFiltered = this.filterMessagesBySeenStatus(messagesInDay);

        return messagesFiltered;
    }

    /**
     * Any failure, including an empty response that Gson parses to null, gives an empty list, as
     * does a status other than SUCCESS.
     */
    public List<PullMessage> getMessages() {
        if (this.hasSeenItThisRound) {
            return new ArrayList<>();
        }
        try {
            this.hasSeenItThisRound = true;
            String notification = this.getCachedOrBackendResponse();

            NotificationsResponse notificationsResponse = this.gson.fromJson(notification, NotificationsResponse.class);

            if (notificationsResponse.getStatus().equals(ServiceResponse.Status.SUCCESS)) {

                notificationsResponse.getNotifications().size();

                return notificationsResponse.getNotifications();
            } else {
                Log.e(LOG_TAG, "No notifications.");
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
        return new ArrayList<>();
    }

    public void markAsSeen(int id) {
        // Called when a message's dialog is shown; from then on the seen filter drops the message
        // unless its type is permanent.
        String key = this.getStorageKeyForId(id);
        this.preferencesStorage.putBoolean(key, true);
    }

}
