/*
 * Connects slf4j to the Maven plugin log by passing the Log to Logger through a static setter,
 * then returning a new Logger on every request.
 */
package com.googlecode.ralnevia.mojo;

import org.apache.maven.plugin.logging.Log;
import org.slf4j.ILoggerFactory;

// Maven plugin support for slf4j

public class LoggerFactory implements ILoggerFactory {
	public LoggerFactory(Log log) {
		Logger.setLog(log);
	}

	/**
	 * The requested name is ignored, and a new Logger is built on each call.
	 */
	public org.slf4j.Logger getLogger(String name) {
		return new Logger();
	}
};
