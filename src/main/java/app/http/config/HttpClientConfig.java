/*
 * Environment configuration for HTTP settings; it adds nothing to EnvironmentConfig and passes all
 * six constructor arguments straight to it.
 */
package app.http.config;

import app.env.EnvironmentConfig;

import app.env.EnvironmentProvider;

import app.storage.api.PreferenceStore;

import java.util.List;

public class HttpClientConfig extends EnvironmentConfig {

    public HttpClientConfig(
            EnvironmentProvider settingsDefaults,
            PreferenceStore persistent,
            List<String> environments,
            List<String> deviceTargets,
            String defaultEntry,
            String fallbackEntry) {

        super(settingsDefaults, persistent, environments, deviceTargets, defaultEntry, fallbackEntry);
    }
}
