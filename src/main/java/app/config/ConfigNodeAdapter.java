/*
 * Implements ConfigNode over a Typesafe Config by passing each lookup straight to it, so missing
 * keys or wrong types surface as the library's ConfigException. Nested lookups and merges wrap
 * their Config results in new adapters, which keeps the tree navigable through the interface.
 */
package app.config;

import com.typesafe.config.Config;

import java.util.ArrayList;
import java.util.List;

public class ConfigNodeAdapter implements ConfigNode {
    public final Config delegate;

    public ConfigNodeAdapter(Config delegate) {
        this.delegate = delegate;
    }

    @Override
    public List<String> getStringList(String key) {
        return delegate.getStringList(key);
    }

    @Override
    public boolean getBoolean(String key) {
        return delegate.getBoolean(key);
    }

    @Override
    public String getString(String key) {
        return delegate.getString(key);
    }

    @Override
    public int getInt(String key) {
        return delegate.getInt(key);
    }

    @Override
    public long getLong(String key) {
        return delegate.getLong(key);
    }

    @Override
    public ConfigNode merge(ConfigNode node) {
        // Merging needs another adapter; any other ConfigNode implementation makes this cast throw
        // ClassCastException.
        final ConfigNodeAdapter adapter = (ConfigNodeAdapter) node;
        // This node's values win, and the argument only fills keys absent here. Neither input
        // changes, because Config is immutable.
        Config merge = delegate.withFallback(adapter.delegate);
        return new ConfigNodeAdapter(merge);
    }

    @Override
    public boolean hasKey(String key) {
        // hasPath returns false both for absent keys and for keys set to null.
        return delegate.hasPath(key);
    }

    @Override
    public List<? extends ConfigNode> getNodeList(String key) {
        // Each list element must be an object, or getConfigList throws.
        final List<? extends Config> h = delegate.getConfigList(key);
        final List<ConfigNodeAdapter> adapters = new ArrayList<ConfigNodeAdapter>();
        for (Config jsonValue : h) {
            adapters.add(new ConfigNodeAdapter(jsonValue));
        }
        return adapters;
    }

    @Override
    public ConfigNode getNode(String key) {
        // Wrapped without a check; getConfig throws ConfigException.Missing for an absent key.
        final Config value = delegate.getConfig(key);
        return new ConfigNodeAdapter(value);
    }
}
