package app.info;

/**
 * Marks the application object that owns the settings files (implemented by TApplication).
 */
public interface AppInfo {
}
