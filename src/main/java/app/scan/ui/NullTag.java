package app.scan.ui;

/**
 * Marker type of constructor parameters that are always passed as null.
 */
public class NullTag {
}
