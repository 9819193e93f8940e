/*
 * Has no members; EnvironmentConfig requires a non-null instance before using its default.
 */
package app.env;

public interface EnvironmentProvider {
}
