package unnamed;

/**
 * The report scheduler and sender a ServiceHost hands out through getConfig().
 */
public interface UsageReporter {
}
