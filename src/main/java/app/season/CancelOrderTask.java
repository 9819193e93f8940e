/*
 * Sends a cancel request for one season ticket order to the backend's cancelSeasonTicketOrder
 * endpoint, signed with the device secret from the credential store, and keeps a set of order
 * references in shared preferences under one fixed key. saveCancelledOrderRefs replaces that set
 * wholesale, while cancelSeasonTicketOrder rereads it after the request and writes it back without
 * the cancelled reference. The endpoint URL is built once in the constructor from the session's
 * base URL, so that base URL must be set before construction.
 */
package app.season;

import android.content.SharedPreferences;

import app.async.future.ListeningExecutorBase;
import app.backend.rest.BackendRestService;
import app.backend.rest.model.ServiceResponse;
import app.core.UrlUtils;
import app.json.JsonBuilder;
import app.permission.session.CredentialStore;
import app.storage.SharedPrefsStorage;
import app.storage.error.StorageException;
import app.storage.impl.PublicPreferences;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Cancels season ticket orders and keeps the stored set of cancelled order references up to date.
 */
public class CancelOrderTask {

    public SharedPrefsStorage storage;
    public CredentialStore settings;
    public BackendRestService session;
    public URL cancelUrl;

    public CancelOrderTask(SharedPrefsStorage storage, ListeningExecutorBase executor,
                           CredentialStore settings, BackendRestService session) {
        super();
        this.storage = storage;
        this.settings = settings;
        this.session = session;
        cancelUrl = UrlUtils.toUrlWithPath(this.session.baseUrl, "cancelSeasonTicketOrder");
    }

    /**
     * Replaces the stored set with exactly the given references, keeping their order and dropping
     * duplicates; calling it with no arguments stores an empty set.
     */
    public void saveCancelledOrderRefs(String... refNos) {
        Set<String> refNoSet = new LinkedHashSet<>(refNos.length);
        Collections.addAll(refNoSet, refNos);
        Set<String> ref = refNoSet;
        // The cast assumes storage.edit() returns a PublicPreferences.EditorWrapper; writes go
        // through its inner editor, and commit() writes synchronously before returning.
        PublicPreferences.EditorWrapper editor = (PublicPreferences.EditorWrapper) storage.edit();
        editor.editor.putStringSet("ms7NzVLYJusLNGte", ref);
        editor.editor.commit();
    }

    public ServiceResponse cancelSeasonTicketOrder(String refNr) throws StorageException, IOException {

        JsonBuilder builder = new JsonBuilder();
        builder.put2("orderRefNo", refNr);
        builder.put2("devicePassword", settings.getSecret());
        // The request runs before any preference change, so an IOException or StorageException
        // here leaves the stored references untouched.
        ServiceResponse response = session.parseResponse(session.sendWithParams(cancelUrl, builder.build()));

        // The empty set is the default when the key is absent, so a missing key behaves like an
        // empty stored set.
        Set<String> refNos = Collections.emptySet();
        refNos = storage.getPreferences().getStringSet("ms7NzVLYJusLNGte", refNos);
        if (!refNos.isEmpty()) {
            refNos.remove(refNr);
        } else {
            // With nothing stored the key is removed, and the write below then stores the empty
            // set under it.
            SharedPreferences.Editor editor = storage.getPreferences().edit();
            editor.remove("ms7NzVLYJusLNGte");
            editor.commit();
        }

        // Persists the set after the reference was taken out, so a later read no longer sees the
        // cancelled order.
        PublicPreferences.EditorWrapper editor = (PublicPreferences.EditorWrapper) storage.edit();
        editor.editor.putStringSet("ms7NzVLYJusLNGte", refNos);
        editor.editor.commit();
        return response;
    }
}
