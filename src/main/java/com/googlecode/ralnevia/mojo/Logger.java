/*
 * Routes the messages it overrides to one Maven Log shared by every instance, and keeps a separate
 * count of errors and warnings for each instance.
 */
package com.googlecode.ralnevia.mojo;

import org.apache.maven.plugin.logging.Log;
import org.slf4j.helpers.SubstituteLogger;

// slf4j logger to Maven's log, counting errors and warnings; other levels go to the NOP logger

public class Logger extends SubstituteLogger {
	/**
	 * Static and set from outside; setLog must run before any overridden method, or those calls
	 * fail on null.
	 */
	private static Log log;
	private int errorCount, warnCount;

	public Logger() {
		super("ralnevia", null, true);
	}

	public static void setLog(Log log) {
		Logger.log = log;
	}

	public void info(String msg) {
		log.info(msg);
	}

	public void warn(String msg) {
		warnCount++;
		log.warn(msg);
	}

	public void warn(String msg, Throwable t) {
		warnCount++;
		log.warn(msg, t);
	}

	public void error(String msg) {
		errorCount++;
		log.error(msg);
	}

	public void error(String msg, Throwable t) {
		errorCount++;
		log.error(msg, t);
	}

	public void error(String format, Object arg) {
		// Fills the first {} with arg and routes the result through error(String), so it is
		// counted once.
		error(org.slf4j.helpers.MessageFormatter.format(format, arg).getMessage());
	}

	public int getErrorCount() {
		return errorCount;
	}

	public int getWarnCount() {
		return warnCount;
	}
}
