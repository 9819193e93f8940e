/*
 * Exposes the root of a configuration tree as a ConfigNode.
 */
package app.config;

public interface ConfigProvider {
    ConfigNode getRootNode();
}
