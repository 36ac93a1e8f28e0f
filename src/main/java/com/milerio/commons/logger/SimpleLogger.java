/*
 * Writes each log call as one line, "TAG> message", to out (System.out by default), followed by
 * the stack trace when a throwable is given. As a factory it returns this same instance for any
 * name. setLevel has no effect and isEnabled always returns true, so nothing is filtered.
 */
package com.milerio.commons.logger;

import app.logging.Logger;
import app.logging.LoggerFactory;

import java.io.PrintStream;

/**
 * Simple implementation that can be used to log messages to a PrintStream.
 */
public class SimpleLogger implements Logger, LoggerFactory {

    /**
     * Public and replaceable; all output and stack traces go to whatever stream it holds.
     */
    public PrintStream out = System.out;


    @Override
    public void logFatal(String aMessage, Throwable aThrowable, Object... aParams) {
        this.logMessage(aMessage, aThrowable, "FAT", aParams);
    }


    @Override
    public void setLevel(short levelLog) {
    }


    @Override
    public boolean isEnabled() {
        return true;
    }


    @Override
    public void logWarning(String aMessage, Throwable aThrowable, Object... aParams) {
        this.logMessage(aMessage, aThrowable, "WRN", aParams);
    }


    @Override
    public void logError(String aMessage, Throwable aThrowable, Object... aParams) {
        this.logMessage(aMessage, aThrowable, "ERR", aParams);
    }


    /**
     * Debug and verbose messages carry the same INF tag as info, so they cannot be told apart in
     * the output.
     */
    @Override
    public void logDebug(String aMessage, Object... aParams) {
        this.logMessage(aMessage, null, "INF", aParams);
    }


    @Override
    public void logInfo(String aMessage, Object... aParams) {
        this.logMessage(aMessage, null, "INF", aParams);
    }


    @Override
    public void logVerbose(String aMessage, Object... aParams) {
        this.logMessage(aMessage, null, "INF", aParams);
    }


    @Override
    public Logger getLogger(String aName) {
        return this;
    }


    /**
     * Notice messages are printed with the ERR tag.
     */
    @Override
    public void logNotice(String aMessage, Object... aParams) {
        this.logMessage(aMessage, null, "ERR", aParams);
    }


    /* Prints the level tag and the message; the message is formatted only when parameters are given. */
    public final void logMessage(String aMessage, Throwable aThrowable, String aLevel, Object... aParams) {
        String message = aMessage;
        // Without parameters the message is printed as is, so a literal % is safe; with them, e.g.
        // logInfo("%d items", 3), the output is "INF> 3 items".
        if (aParams != null && aParams.length != 0) {
            message = String.format(aMessage, aParams);
        }
        this.out.println(aLevel + "> " + message);
        if (aThrowable != null) {
            // The trace goes to the same stream, right after the message line.
            aThrowable.printStackTrace(this.out);
        }
    }

}
