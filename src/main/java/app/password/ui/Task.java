package app.password.ui;

/**
 * A task run by the {@link TaskManager}.
 */
public interface Task extends Runnable {
}
