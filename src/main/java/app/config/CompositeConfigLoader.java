package app.config;

import g.h.a.a_2;

import java.util.List;

/**
 * Loaders are tried in array order; the first non-null result wins, and none throws.
 */
public class CompositeConfigLoader implements ConfigLoader {

    public final n.e.b_2 logger = n.e.c_2.c(CompositeConfigLoader.class);
    public ConfigLoader[] loaders;

    public CompositeConfigLoader(ConfigLoader... loaders) {
        this.loaders = loaders;
    }

    public a_2 load(String appName) {

        a_2 result = null;
        for (ConfigLoader loader : loaders) {
            result = loader.load(appName);
            if (result != null) {
                loader.getClass().getSimpleName();
                break;
            }
        }

        if (result == null) {
            throw new g.h.a.b_2.b_3("Configuration '" + appName + "' could not be loaded" +
                    " with any of the provided configuration loaders");
        }

        // With no "modules" key or an empty list, the result is returned as loaded.
        final List<String> modules = result.o("modules") ?
                result.a("modules") : null;
        final int moduleLen = modules != null ? modules.size() : 0;
        if (moduleLen == 0) {
            return result.g();
        } else {
            a_2 moduleFirst = null;
            // Modules load by the same rules, so their names must not form a cycle. For [A, B, C]
            // this builds C.f(B), then that .f(A), then result.f(that).
            for (int i = moduleLen - 1; i >= 0; i--) {
                final String module = modules.get(i);
                a_2 jModule = load(module);
                if (moduleFirst != null) {
                    jModule = moduleFirst.f(jModule);
                }
                moduleFirst = jModule;
            }
            if (moduleFirst != null) {
                result = result.f(moduleFirst);
            }
            return result.g();
        }
    }
}
