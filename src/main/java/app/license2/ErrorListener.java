/*
 * Receives validation outcomes, with an exception only when validation failed.
 */
package app.license2;

public interface ErrorListener
{
    void onError (License sender, String message, Throwable ex);
}
