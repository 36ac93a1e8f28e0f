package app.password.ui;

/**
 * The Task listener.
 */
public interface TaskListener {
	/**
	 * This task was started.
	 * 
	 * @param code Task code.
	 * @param task Task instance.
	 */
	public void onStart(int code, Task task);

	/**
	 * This task was finished.
	 * 
	 * @param code Task code.
	 * @param task Task instance.
	 */
	public void onFinish(int code, Task task);

	/**
	 * This task has run; the error is <code>null</code> if none was thrown.
	 * 
	 * @param code Task code.
	 * @param task Task instance.
	 * @param error Error if exists.
	 */
	public void onError(int code, Task task, Throwable error);

}
