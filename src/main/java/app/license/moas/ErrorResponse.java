/*
 * Server reply reporting a rejected request, with the server's message.
 */
package app.license.moas;

public interface ErrorResponse extends MoasResponse
{
    String getErrorMessage ();
}
