package android.arch.lifecycle;

/**
 * A retrieval interface for getting a lifecycle.
 */
public interface c {
    /**
     * g forwards events only when the returned value is a LifecycleRegistry.
     */
    Lifecycle j();
}
