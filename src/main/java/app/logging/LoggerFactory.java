/*
 * Contract for producing a Logger for a given identifier string.
 */
package app.logging;

public interface LoggerFactory {
	public Logger getLogger( String id );
}
