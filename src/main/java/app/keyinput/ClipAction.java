/*
 * Enumerates the clipboard operations a ClipboardInput can carry: select all, copy and paste.
 */
package app.keyinput;

public enum ClipAction {
    SELECT_ALL, COPY, PASTE
}
