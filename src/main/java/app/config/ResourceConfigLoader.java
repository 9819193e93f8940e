/*
 * Loads name.conf from the classpath and returns null when the resource is absent, so a composite
 * loader can try others. A file that is found gets layered under system properties and over the
 * library's reference config, then resolved.
 */
package app.config;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigParseOptions;
import com.typesafe.config.ConfigResolveOptions;

import java.net.URL;

public class ResourceConfigLoader implements ConfigLoader {
    @Override
    public Config load(final String resourceName) {
        final ClassLoader loader = ConfigParseOptions.defaults().getClassLoader();
        final String resourceFile = resourceName + ".conf";
        // Existence is checked first because, with default parse options, parseResources gives an
        // empty config rather than null for a missing resource.
        final URL resource = loader.getResource(resourceFile);
        if (resource == null) {
            return null;
        } else {
            final String s = resourceName + ".conf";
            final ConfigParseOptions options = ConfigParseOptions.defaults();
            final ConfigResolveOptions resolveOptions = ConfigResolveOptions.defaults();
            final Config parsed = ConfigFactory.parseResources(s, options);
            final ClassLoader referenceLoader = options.getClassLoader();
            // Order matters: the JVM system properties override parsed, which overrides the
            // reference config from referenceLoader, and resolution runs last.
            final Config merged = ConfigFactory.systemProperties().withFallback(parsed);
            final Config reference = ConfigFactory.defaultReference(referenceLoader);
            // Resolution runs on the merged result, so substitutions may refer to values from any
            // of the three layers.
            return merged.withFallback(reference).resolve(resolveOptions).resolve();
        }
    }
}
