/*
 * Three outcomes a cached file's synchronization can record and report.
 */
package app.cache.state;

public enum SyncState
{
    NotSynchronized,
    NotApplicable,
    Synchronized;
}
