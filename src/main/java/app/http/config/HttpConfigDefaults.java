/*
 * EnvironmentProvider implementation with no members of its own.
 */
package app.http.config;

import app.env.EnvironmentProvider;

public class HttpConfigDefaults implements EnvironmentProvider {

}
