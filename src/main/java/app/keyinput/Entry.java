/*
 * Serializable marker interface for the parsed pieces that KeySimulator collects in its entries
 * list.
 */
package app.keyinput;

import java.io.Serializable;

public interface Entry extends Serializable {
}
