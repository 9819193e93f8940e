package app.config;

import g.h.a.a_2;
import g.h.a.k_2;
import g.h.a.n_2;
import g.h.a.r.h0;
import g.h.a.r.h_2;

import java.net.URL;

public class ResourceConfigLoader implements ConfigLoader {
    @Override
    public a_2 load(final String resourceName) {
        // Looks the file up as resourceName plus ".conf"; null on absence lets
        // CompositeConfigLoader try its next loader.
        final ClassLoader loader = k_2.a().b();
        final String resourceFile = resourceName + ".conf";
        final URL resource = loader.getResource(resourceFile);
        if (resource == null) {
            return null;
        } else {
            final String s = g.a.a.a.a_2.c(resourceName, ".conf");
            final k_2 options = k_2.a();
            final n_2 resolveOptions = new n_2(true);
            final a_2 parsed = h_2.i(s, options).m();
            final ClassLoader referenceLoader = options.b();
            // Order matters: parsed is combined with h_2.j() before the reference config from
            // referenceLoader, and resolution runs last.
            final h0 merged = ((h0) h_2.j()).a.V_2(parsed).b;
            final a_2 reference = h_2.d(referenceLoader);
            return merged.a.V_2(reference).b.t(resolveOptions).g();
        }
    }
}
