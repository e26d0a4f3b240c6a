/*
 * Static wrappers that send every message to the one java.util.logging logger named com.glide,
 * with debug at FINE, warn at WARNING and error at SEVERE.
 */
package com.glide.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The library's one logging class, on java.util.logging.
 */
public class Log {

	private static final Logger LOGGER = Logger.getLogger("com.glide");

	protected Log() {
	}

	public static void debug(String msg) {
		// FINE is below the usual default level INFO, so these messages appear only when the level
		// is lowered.
		LOGGER.fine(msg);
	}

	public static void info(String msg) {
		LOGGER.info(msg);
	}

	public static void warn(String msg) {
		LOGGER.warning(msg);
	}

	public static void warn(Throwable t) {
		// With no message given, the throwable's toString is the text; a null throwable gives
		// "null".
		LOGGER.log(Level.WARNING, String.valueOf(t), t);
	}

	public static void warn(String msg, Throwable t) {
		LOGGER.log(Level.WARNING, msg, t);
	}

	public static void error(String msg) {
		LOGGER.severe(msg);
	}

	public static void error(Throwable t) {
		LOGGER.log(Level.SEVERE, String.valueOf(t), t);
	}

	public static void error(String msg, Throwable t) {
		LOGGER.log(Level.SEVERE, msg, t);
	}

	/** Logs like error; nothing here receives a broadcast. */
	public static void errorNoBroadcast(String msg) {
		error(msg);
	}

	public static void errorNoBroadcast(Throwable t) {
		error(t);
	}

	public static void errorNoBroadcast(String msg, Throwable t) {
		error(msg, t);
	}
}
