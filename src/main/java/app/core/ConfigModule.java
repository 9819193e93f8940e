package app.core;

/**
 * Configuration module of the service container. The container creates it together with itself;
 * the configuration services themselves are built by the container's getters.
 */
public class ConfigModule {
}
