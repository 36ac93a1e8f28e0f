/*
 * Enumerates three keyboard layouts: alphabetic, numeric and symbols.
 */
package app.keyinput;

public enum KeyboardMode {
    Alphabetic, Numeric, Symbols
}
