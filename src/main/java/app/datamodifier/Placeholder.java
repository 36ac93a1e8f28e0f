/*
 * Empty type taken as the last constructor argument of AppEntry and AppList; every shown call
 * passes null.
 */
package app.datamodifier;

public class Placeholder {}
