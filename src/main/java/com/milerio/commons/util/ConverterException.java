/*
 * Checked exception whose message appends " null" to the inherited message.
 */
package com.milerio.commons.util;

public class ConverterException extends Exception {

    @Override
    public String getMessage() {
        return super.getMessage() + " null";
    }

}
