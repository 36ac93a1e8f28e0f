package com.milerio.commons.xml;

/**
 * {@link XMLFileException}s indicate an error while handling an XML file.
 * Originating {@link Exception}s can be attached as source to
 * {@link XMLFileException}s.
 * 
 */
public class XMLFileException extends Exception {

    /**
     * Constructor with error message.
     * 
     * @param message message
     */
    public XMLFileException( String message ) {
        // No cause is set here, so initCause may still attach one once.
        super( message );
    }

    /**
     * Constructor with error message and an originating {@link Exception}.
     * 
     * @param message message, <code>null</code> if no additional information
     * @param source source of error, <code>null</code> if no additional
     *            information
     */
    public XMLFileException( String message, Throwable source ) {
        // The source becomes the standard cause seen by getCause and stack traces; a null source
        // records no cause.
        super( message, source );
    }

}
