package sync;

/**
 * Work on the transport store that runs inside one transaction.
 */
public interface GuardedWork {
    Object runDatabaseTask();
}
