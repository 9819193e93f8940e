package app.config;

import g.h.a.a_2;

/**
 * Returns null when the name is not found, so CompositeConfigLoader moves on to the next loader.
 */
public interface ConfigLoader {
    a_2 load(String resourceName);
}
