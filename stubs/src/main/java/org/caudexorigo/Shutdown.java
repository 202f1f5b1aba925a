/*
 * Stand-in for org.caudexorigo.Shutdown, a library that no registry serves: the members the
 * project calls, written from their callers. Logs why and ends the process.
 */
package org.caudexorigo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Shutdown {
	private static final Logger log = LoggerFactory.getLogger(Shutdown.class);

	public static void now() {
		log.info("Shutting down");
		System.exit(0);
	}

	public static void now(Throwable t) {
		log.error("Shutting down after an unrecoverable error", t);
		System.exit(1);
	}

	/** Ends the process when the error (or its root cause) leaves the JVM unusable: out of memory. */
	public static void exitIfCritical(Throwable t) {
		if (t != null && ErrorAnalyser.findRootCause(t) instanceof OutOfMemoryError) {
			now(t);
		}
	}
}
