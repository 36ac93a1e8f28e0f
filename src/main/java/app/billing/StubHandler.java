package app.billing;

/**
 * Marker type for an unused constructor argument.
 */
public class StubHandler {
}
