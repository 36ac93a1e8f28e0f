/*
 * Checked exception that declares no members and relies entirely on what Exception provides.
 */
package com.milerio.commons.util;

public class Base64DecoderException extends Exception {

}
