package app.support;

/**
 * Empty marker type with no state, passed to the DownloadStoragePaths constructor.
 */
public class Placeholder {
}
