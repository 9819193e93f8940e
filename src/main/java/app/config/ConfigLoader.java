/*
 * Loads a config by name; CompositeConfigLoader treats a null return as not found and tries its
 * next loader.
 */
package app.config;

import com.typesafe.config.Config;

public interface ConfigLoader {
    Config load(String resourceName);
}
