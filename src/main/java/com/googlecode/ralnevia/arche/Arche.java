package com.googlecode.ralnevia.arche;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

// The logger that a factory makes for a class

public class Arche {
	private final Logger instance;

	private Arche(Logger instance) {
		this.instance = instance;
	}

	/**
	 * The logger is named after the class's fully qualified name, as the factory returns it.
	 */
	public static Arche getArche(Class<?> type, ILoggerFactory factory) {
		return new Arche(factory.getLogger(type.getName()));
	}

	public Logger getInstance() {
		return instance;
	}
}
