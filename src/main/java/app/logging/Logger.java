package app.logging;

/**
 * Logger with several priority levels.
 */
public interface Logger {
	/**
	 * @return true if the log-messages will be written
	 */
	boolean isEnabled( );

	/**
	 * Sets the log level to be written.
	 * @param level the log level
	 */
	void setLevel( short level );

	/**
	 * Report a fatal error.
	 * 
	 * @param message a detailed technical message
	 * @param throwable the exception that caused the condition
	 * @param params message parameters, if applicable.
	 */
	void logFatal( String message, Throwable throwable, Object... params );

	/**
	 * Report an error.
	 * 
	 * @param message a detailed technical message
	 * @param throwable the exception that caused the condition
	 * @param params message parameters, if applicable.
	 */
	void logError( String message, Throwable throwable, Object... params );

	/**
	 * Report a warning.
	 * 
	 * @param message a detailed technical message
	 * @param throwable the exception that caused the condition
	 * @param params message parameters, if applicable.
	 */
	void logWarning( String message, Throwable throwable, Object... params );

	/**
	 * Report an important information.
	 * 
	 * @param message a detailed technical message
	 * @param params message parameters, if applicable.
	 */
	void logNotice( String message, Object... params );

	/**
	 * Report an information.
	 * 
	 * @param message a detailed technical message
	 * @param params message parameters, if applicable.
	 */
	void logInfo( String message, Object... params );

	/**
	 * Report useful information for debugging purposes.
	 * 
	 * @param message a detailed technical message
	 * @param params message parameters, if applicable.
	 */
	void logDebug( String message, Object... params );

	/**
	 * Report detailed information for debugging purposes.
	 * 
	 * @param message a detailed technical message
	 * @param params message parameters, if applicable.
	 */
	void logVerbose( String message, Object... params );

}
