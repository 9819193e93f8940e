package app.threading;

/**
 * Threading module of the service container. The container creates it together with itself; the
 * dispatcher and the handler factory are built by the container's getters.
 */
public class ThreadingModule {
}
