/*
 * Mutable record of three int fields, each starting at zero, which Loader.load returns.
 */
package app.db.lookup;

public final class Tally {
    public int first = 0;
    public int second = 0;
    public int third = 0;
}
