/*
 * Adapts a config provider to ConfigReader: each read fetches the provider's current root node and
 * passes the key to it, so this class holds no values of its own.
 */
package app.core;

import app.config.ConfigProvider;
import app.inject.config.api.ConfigReader;

import java.util.List;

public class DelegatingLookup implements ConfigReader {
	public final ConfigProvider delegate;
	
	public DelegatingLookup(ConfigProvider delegate) {
		this.delegate = delegate;
	}

	@Override
	public List<String> getStringList(String property) {
		return delegate.getRootNode().getStringList(property);
	}
	
	@Override
	public boolean containsKey(String key) {
		return delegate.getRootNode().hasKey(key);
	}
	
	@Override
	public String getString(String key) {
		return delegate.getRootNode().getString(key);
	}

	@Override
	public boolean getBoolean(String key) {
		return delegate.getRootNode().getBoolean(key);
	}
}
