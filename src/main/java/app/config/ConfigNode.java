/*
 * Gives read access to a config tree beyond plain preferences: string lists, nested nodes and node
 * lists, key checks, and merging one node over another.
 */
package app.config;

import app.storage.api.ReadablePreferences;

import java.util.List;

public interface ConfigNode extends ReadablePreferences {

    List<String> getStringList(String key);

    ConfigNode merge(ConfigNode configNode);

    boolean hasKey(String key);

    List<? extends ConfigNode> getNodeList(String key);

    ConfigNode getNode(String key);
}
