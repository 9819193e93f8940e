/*
 * Holds the selectable environments with their display names and picks the current one. The
 * constructor pairs names with environments by index and checks that the default and fallback are
 * listed. getCurrentEnvironment reads the stored choice once, caches it, and replaces a missing or
 * unknown value with the default.
 */
package app.env;

import app.http.config.HttpConfigDefaults;
import app.storage.api.PreferenceStore;
import app.storage.impl.PublicPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnvironmentConfig {
    public String currentEnvironment;
    public final String defaultEnvironment;
    public final Map<String, String> displayNames;
    public final List<String> environments;
    public final String fallbackEnvironment;
    public final EnvironmentProvider provider;
    public final PreferenceStore storage;

    public EnvironmentConfig(EnvironmentProvider provider, PreferenceStore preferences, List<String> environments, List<String> envDisplayNames, String defaultEnvironment, String fallbackEnvironment) {
        this.provider = provider;
        this.storage = preferences;
        this.environments = environments;
        // Pairs by position, so environments [dev, prod] with names [Development, Production] map
        // dev to Development; a repeated environment keeps the last name.
        Map<String, String> map = new HashMap<>();
        int counter = 0;
        for (int envLength = environments.size(); counter < envLength; counter++) {
            map.put(environments.get(counter), envDisplayNames.get(counter));
        }
        this.displayNames = map;
        this.defaultEnvironment = defaultEnvironment;
        this.fallbackEnvironment = fallbackEnvironment;
        // The two lists must be the same size. The default and fallback are then checked against
        // the list, so an unknown name in either aborts construction.
        if (environments.size() == envDisplayNames.size()) {
            requireEnvironment(defaultEnvironment);
            requireEnvironment(fallbackEnvironment);
            return;
        }
        throw new IllegalArgumentException("The number of environments must match the number of environment display names");
    }

    public final void requireEnvironment(String env) {
        if (!this.environments.contains(env)) {
            throw new IllegalArgumentException("Default environment " + env + " does not exist!");
        }
    }

    public String getCurrentEnvironment() {
        if (this.currentEnvironment == null) {
            // Preferences are read only while the cache is empty, so later changes to the stored
            // "env" value are not seen. storage must be a PublicPreferences or the cast throws.
            this.currentEnvironment = ((PublicPreferences) this.storage).getPreferences().getString("env", null);
        }
        if (this.currentEnvironment == null || !this.environments.contains(this.currentEnvironment)) {
            // A provider is required before falling back to the default environment
            if ((HttpConfigDefaults) this.provider == null) {
                throw new NullPointerException();
            }
            // The default is only cached in the field, not written back to preferences.
            this.currentEnvironment = this.defaultEnvironment;
        }
        if (this.environments.contains(this.currentEnvironment)) {
            return this.currentEnvironment;
        }
        throw new IllegalStateException("Current environment " + this.currentEnvironment + "does not exist!");
    }
}
