/*
 * Empty base class; KeySimulator extends it to act as a key command.
 */
package app.keyinput;

public class KeyCommand {
}
