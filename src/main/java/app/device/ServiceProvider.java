/*
 * Loads the "application" configuration once, at construction, by combining a raw-resource loader
 * and a resource loader in that order, and exposes the result as a tree of config nodes.
 * getRootNode returns the same adapter on every call, so later reads see only what was loaded in
 * the constructor.
 */
package app.device;

import android.content.Context;

import app.config.CompositeConfigLoader;
import app.config.ConfigLoader;
import app.config.ConfigNode;
import app.config.ConfigNodeAdapter;
import app.config.ConfigProvider;
import app.config.ResourceConfigLoader;
import app.config.raw.RawConfigLoader;

import com.typesafe.config.Config;

public class ServiceProvider implements ConfigProvider {
    public ConfigNodeAdapter provider;

    public ServiceProvider(Context context) {
        ConfigLoader[] loaders = {
                new RawConfigLoader(context),
                new ResourceConfigLoader(),
        };
        Config pojo = new CompositeConfigLoader(loaders).load(
                "application");
        this.provider = new ConfigNodeAdapter(pojo);
    }

    @Override
    public ConfigNode getRootNode() {
        return this.provider;
    }
}
