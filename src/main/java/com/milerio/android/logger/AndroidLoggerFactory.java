package com.milerio.android.logger;

import app.logging.Logger;
import app.logging.LoggerFactory;

/**
 * Implementation of the LoggerFactory
 */
public class AndroidLoggerFactory implements LoggerFactory {
	
	/** Current log level, shared by all loggers of this factory */
	public short level;

	/** Constructor */
	public AndroidLoggerFactory() {
		// Level 0 passes every threshold check in AndroidLogger, so all messages are logged.
		this.level = 0;
	}

	@Override
	public Logger getLogger(String name) {
		// A new logger per call, all sharing this factory's level.
		return new AndroidLogger(this, name);
	}

}
