package app.license.validation;

/**
 * Options of a MoasActivationTask run (callers pass none).
 */
public class TaskOptions {
}
