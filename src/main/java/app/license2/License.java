/*
 * Common contract for license kinds: type, validation, status, key, release.
 */
package app.license2;

public interface License
{
    int getType ();

    boolean validate (ErrorListener listener);

    long getStatus ();

    void set (Object value);

    Object get ();

    void release ();
}
