/*
 * Each logging call compares the level held in the shared factory with its own fixed threshold.
 * When the level is at or below that threshold, it formats the message and writes it to the
 * Android log under this logger's tag. setLevel writes that same factory field, so changing the
 * level on one logger changes it for every logger created by the same AndroidLoggerFactory.
 */
package com.milerio.android.logger;

import android.util.Log;

import app.logging.Logger;

/**
 * Implementation of the AndroidLogger
 */
public class AndroidLogger implements Logger {

	/** TAG used to log events. */
	public String tag;

	/** Factory holding the current log level */
	public AndroidLoggerFactory factory;

	/**
	 * Constructor
	 */
	public AndroidLogger(AndroidLoggerFactory factory, String tag) {
		this.tag = tag;
		this.factory = factory;
	}

	/**
	 * Build the message used
	 * 
	 * @return the formated message
	 */
	private String getMessage(String msg, Object... params) {
		String message = msg;
		// With no parameters the message is passed on unformatted, so a literal percent sign is
		// safe: logDebug("100%") logs "100%", while a call that also passes arguments goes through
		// String.format.
		if (params.length != 0) {
			message = String.format(msg, params);
		}
		return message;
	}

	@Override
	public void logError(String msg, Throwable t, Object... params) {
		if (this.factory.level <= 5) {
			Log.e(tag, getMessage(msg, params), t);
		}

	}

	@Override
	public void logInfo(String msg, Object... params) {
		if (this.factory.level <= 5) {
			Log.e(tag, getMessage(msg, params));
		}
	}

	@Override
	public void logDebug(String msg, Object... params) {
		if (this.factory.level <= 3) {
			Log.w(tag, getMessage(msg, params));
		}
	}

	@Override
	public void logFatal(String msg, Throwable t, Object... params) {
		if (this.factory.level <= 5) {
			Log.e(tag, getMessage(msg, params), t);
		}
	}

	@Override
	public boolean isEnabled() {
		return this.factory.level <= 1;
	}

	@Override
	public void logVerbose(String msg, Object... params) {
		if (this.factory.level <= 2) {
			Log.i(tag, getMessage(msg, params));
		}
	}

	@Override
	public void logWarning(String msg, Throwable t, Object... params) {
		if (this.factory.level <= 4) {
			Log.e(tag, getMessage(msg, params), t);
		}
	}

	@Override
	public void setLevel(short level) {
		this.factory.level = level;
	}

	@Override
	public void logNotice(String msg, Object... params) {
		if (this.factory.level <= 4) {
			Log.e(tag, getMessage(msg, params));
		}
	}

}
