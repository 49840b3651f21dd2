package unnamed;

/**
 * The worker a ServiceHost hands out through getWorker().
 */
public interface Bootstrapper {
}
