/*
 * Starts node on the file written by Badgerfish.endDocument and waits for the exit code. The file
 * must exist before the constructor runs, because node reads it right away.
 */
package com.googlecode.ralnevia.badgerfish;

import java.io.IOException;

// Runs a Badgerfish document's scripts in node, its root as the global badgerfish

public class NodeJS {
	/**
	 * The root is the single top-level key of the JSON. concat lets script be missing, a single
	 * element or an array.
	 */
	private static final String RUN = "global.badgerfish = Object.values(require(process.argv[1]))[0];"
			+ "[].concat(badgerfish.script || []).forEach(s => require('vm').runInThisContext(s.$));";
	private final Process process;

	public NodeJS(Badgerfish badgerfish, int port) {
		try {
			// The file path follows the -e code, so the script sees it as process.argv[1];
			// inheritIO sends node's output to this console.
			process = new ProcessBuilder("node", "--inspect-port=" + port, "-e", RUN, badgerfish.toFile().getAbsolutePath())
					.inheritIO().start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int waitForExitValue() {
		try {
			return process.waitFor();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
