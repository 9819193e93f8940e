/*
 * Loads a named Typesafe config by asking each loader in turn and keeping the first non-null
 * result. If that config lists names under modules, each one is loaded recursively the same way
 * and layered beneath it as a fallback, with later modules winning over earlier ones. The combined
 * config is resolved before it is returned.
 */
package app.config;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class CompositeConfigLoader implements ConfigLoader {

    public final Logger logger = LoggerFactory.getLogger(CompositeConfigLoader.class);
    public ConfigLoader[] loaders;

    public CompositeConfigLoader(ConfigLoader... loaders) {
        this.loaders = loaders;
    }

    public Config load(String appName) {

        Config result = null;
        // Loader order is priority order. With no loaders, or with every loader returning null,
        // the exception below is thrown.
        for (ConfigLoader loader : loaders) {
            result = loader.load(appName);
            if (result != null) {
                loader.getClass().getSimpleName();
                break;
            }
        }

        if (result == null) {
            throw new ConfigException.Generic("Configuration '" + appName + "' could not be loaded" +
                    " with any of the provided configuration loaders");
        }

        // An absent modules key and an empty list both take the plain resolve path.
        final List<String> modules = result.hasPath("modules") ?
                result.getStringList("modules") : null;
        final int moduleLen = modules != null ? modules.size() : 0;
        if (moduleLen == 0) {
            return result.resolve();
        } else {
            Config moduleFirst = null;
            // Modules load by the same rules, so their names must not form a cycle. For [A, B, C]
            // this builds C.withFallback(B), then that .withFallback(A), then result.withFallback(that).
            for (int i = moduleLen - 1; i >= 0; i--) {
                final String module = modules.get(i);
                // Each module goes through its own load call, which resolves it and may pull in
                // further modules.
                Config jModule = load(module);
                if (moduleFirst != null) {
                    jModule = moduleFirst.withFallback(jModule);
                }
                moduleFirst = jModule;
            }
            if (moduleFirst != null) {
                // The main config overrides every module value; modules only fill in keys it
                // lacks.
                result = result.withFallback(moduleFirst);
            }
            return result.resolve();
        }
    }
}
