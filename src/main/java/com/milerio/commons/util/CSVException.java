package com.milerio.commons.util;

/**
 * {@link CSVException} indicates an Exception that may occur when parsing a
 * CSV File.
 * 
 */
public class CSVException extends Exception {

}
