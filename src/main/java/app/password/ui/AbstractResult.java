package app.password.ui;

/**
 * Task providing a title for its result.
 * 
 */
public abstract class AbstractResult implements Task {

	
	/**
	 * Get the title indicating the result.
	 * 
	 * @return String with title.
	 */
	public abstract String getTitle();

}
