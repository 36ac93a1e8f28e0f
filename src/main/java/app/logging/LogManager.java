/*
 * Holds one process-wide logger factory, built when the class loads. It tries to create an
 * Android-backed factory by reflection and falls back to a plain logger factory if that fails;
 * getLogger hands each id to whichever factory was chosen.
 */
package app.logging;

import com.milerio.commons.logger.SimpleLogger;

public class LogManager {

	public static LogManager instance = new LogManager( );

	public LoggerFactory factory;
		
	
	public static Logger getLogger(String id) {
		return instance.factory.getLogger(id);
	}
	
	
	public LogManager() {
		
		//check whether android is available
		try {
			Class.forName("android.util.Log");
		} catch (Throwable t) {
		}

		//try to locate android logger
		LoggerFactory logFactory = null;
		try {
			// Any failure here, such as the class being absent or not a LoggerFactory, is caught
			// and printed, which leaves logFactory null so the fallback runs.
			logFactory = (LoggerFactory) Class.forName("com.milerio.android.logger.AndroidLoggerFactory").newInstance();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		//fallback
		factory = logFactory;
		if(factory == null) {
			factory = new SimpleLogger();
		}

	}
	
	
}
