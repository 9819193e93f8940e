/*
 * Wraps another config provider and resolves its root node once: when the current environment name
 * is non-blank and is a key of the root, that environment's node is merged with the root, and
 * getRootNode returns the result.
 */
package app.core;

import app.config.ConfigNode;
import app.config.ConfigProvider;
import app.env.EnvironmentConfig;

import org.apache.commons.lang3.StringUtils;

public class CachingSource implements ConfigProvider {

	public ConfigProvider delegate;
	public EnvironmentConfig config;
	public ConfigNode resolved;

	public CachingSource(ConfigProvider delegate, EnvironmentConfig config) {
		this.delegate = delegate;
		this.config = config;
		// The environment is read only here, once per instance.
		this.resolved = buildResolved();
	}

	@Override
	public ConfigNode getRootNode() {
		return resolved;
	}

	public final ConfigNode buildResolved() {
		return applyOverride(delegate.getRootNode(), config.getCurrentEnvironment());
	}

	public final ConfigNode applyOverride(ConfigNode node, String overrideEnv) {
		if (!StringUtils.isBlank(overrideEnv) && node.hasKey(overrideEnv)) {
			// override by new overriderEnv
			node = node.getNode(overrideEnv).merge(node);
		}
		return node;
	}
}
