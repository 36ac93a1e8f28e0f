package app.password.ui;

public class TaskManager {

    // Task Manager single instance
    public static TaskManager instance = null;

    // Shared callback for dispatching task results
    public static ResultHandler callback = new ResultHandler();

    // Runner of the tasks
    public TaskRunner runner;


    /**
     * Returns the single instance of the task manager.
     *
     * @return the single instance type Task Manager.
     */
    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    /**
     * Create the new instance.
     */
    public TaskManager() {
        super();

        this.runner = new TaskRunner(this, null);
    }

    /**
     * Reports the result of the finished task to the callback, if it has a listener.
     */
    public final void dispatchResult() {
        // Without a listener, the finished task stays in the runner and is not reported.
        if (callback.listener != null) {
            if (runner.task != null) {
                // This is called for every finished task, and error is null on success. Clearing
                // task afterwards means each result is reported only once.
                callback.onError(runner.code, runner.task, runner.error);

                runner.task = null;
            }
        }
    }

}
