package app.password.ui;

/**
 * Runs a task and keeps the error it throws for the {@link TaskManager}.
 */
public class TaskRunner implements Runnable {
	public final TaskManager manager;

	public Task task;

	public Throwable error;

	public int code;

	public Thread thread;

	/**
	 * Create the new instance with parent manager.
	 * 
	 * @param manager
	 *            manager object who created this object manager.
	 * @param empty
	 *            not used.
	 */
	public TaskRunner(TaskManager manager, PreferenceKeys empty) {
		super();

		this.manager = manager;

	}

	// /////////////
	// Runnable //
	// /////////////

	@Override
	public void run() {
		// Clean
		error = null;

		// Execute the task
		try {
			task.run();

		} catch (Throwable e) {
			// Any Throwable, including errors, is kept instead of thrown, so the manager is always
			// told about the result; error was reset first, so no earlier error carries over.
			error = e;
		}

		// Report the result to the manager
		thread = null;
		manager.dispatchResult();
	}

}
