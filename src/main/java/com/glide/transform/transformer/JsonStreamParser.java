package com.glide.transform.transformer;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * An incremental JSON scanner for text that arrives in chunks. Every scan keeps its state across
 * calls; between calls the caller may drop scanned text from the front of the buffer, so every
 * index refers to the buffer as passed in that call.
 */
class JsonStreamParser {

	/** An object or array that is open, with the key of the object's current member. */
	private static final class Container {
		final boolean fObject;
		boolean fExpectKey;
		String fKey;

		Container(boolean object) {
			fObject = object;
			fExpectKey = object;
		}
	}

	/** Whether a string is open, and whether its next character is escaped. */
	private static final class StringState {
		boolean fOpen;
		private boolean fEscape;

		/** Takes a character of the open string; true when it closes the string. */
		boolean closes(char c) {
			if (fEscape) {
				fEscape = false;
			} else if (c == '\\') {
				fEscape = true;
			} else if (c == '"') {
				fOpen = false;
				return true;
			}
			return false;
		}
	}

	/** Finds the end of one value that starts at the first character it scans. */
	private static final class Value {
		private int fDepth;
		private final StringState fString = new StringState();
		private boolean fScalar;

		/** The exclusive end of the value, or -1 while it is incomplete. */
		int scan(CharSequence buf, int from) {
			for (int i = from; i < buf.length(); i++) {
				char c = buf.charAt(i);
				if (fString.fOpen) {
					if (fString.closes(c) && fDepth == 0) {
						return i + 1;
					}
				} else if (fScalar) {
					if (c == ',' || c == '}' || c == ']' || Character.isWhitespace(c)) {
						return i;
					}
				} else if (c == '{' || c == '[') {
					fDepth++;
				} else if (c == '}' || c == ']') {
					if (--fDepth == 0) {
						return i + 1;
					}
				} else if (c == '"') {
					fString.fOpen = true;
				} else if (fDepth == 0 && !Character.isWhitespace(c)) {
					fScalar = true;
				}
			}
			return -1;
		}
	}

	// state of findPathValue
	private final Deque<Container> fOpen = new ArrayDeque<>();
	private boolean fStarted;
	private boolean fDone;
	private final StringState fString = new StringState();
	private boolean fInKey;
	private boolean fInScalar;
	private final StringBuilder fKey = new StringBuilder();

	// state of currentValue
	private final Value fCurrentValue = new Value();

	ObjectIterator getObjectIterator() {
		return new ObjectIterator();
	}

	/**
	 * The index of the first character of the value whose path of object keys from the root is
	 * keys, or -1 when it is not in buf.
	 */
	int findPathValue(StringBuilder buf, int from, String[] keys) {
		for (int i = from; i < buf.length() && !fDone; i++) {
			char c = buf.charAt(i);
			if (fString.fOpen) {
				if (!fString.closes(c)) {
					if (fInKey) {
						fKey.append(c);
					}
				} else if (fInKey) {
					fOpen.peek().fKey = fKey.toString();
					fInKey = false;
				}
				continue;
			}
			if (fInScalar) {
				if (c != ',' && c != '}' && c != ']' && !Character.isWhitespace(c)) {
					continue;
				}
				fInScalar = false;
			}
			Container top = fOpen.peek();
			if (Character.isWhitespace(c)) {
				continue;
			} else if (c == ':') {
				top.fExpectKey = false;
			} else if (c == ',') {
				if (top != null && top.fObject) {
					top.fExpectKey = true;
				}
			} else if (c == '}' || c == ']') {
				fOpen.pop();
				fDone = fOpen.isEmpty();
			} else if (c == '"' && top != null && top.fExpectKey) {
				fString.fOpen = true;
				fInKey = true;
				fKey.setLength(0);
			} else {
				if (isAt(keys)) {
					return i;
				}
				fStarted = true;
				if (c == '{' || c == '[') {
					fOpen.push(new Container(c == '{'));
				} else if (c == '"') {
					fString.fOpen = true;
				} else {
					fInScalar = true;
				}
				fDone = fOpen.isEmpty() && !fString.fOpen && !fInScalar;
			}
		}
		return -1;
	}

	/** True when the open containers are objects whose current keys are keys, from the root. */
	private boolean isAt(String[] keys) {
		if (!fStarted || fOpen.size() != keys.length) {
			return false;
		}
		Iterator<Container> fromRoot = fOpen.descendingIterator();
		for (String key : keys) {
			Container c = fromRoot.next();
			if (!c.fObject || !key.equals(c.fKey)) {
				return false;
			}
		}
		return true;
	}

	/** The index of the first non-white-space character at or after from, or -1. */
	int strictValue(StringBuilder buf, int from, String[] keys) {
		for (int i = from; i < buf.length(); i++) {
			if (!Character.isWhitespace(buf.charAt(i))) {
				return i;
			}
		}
		return -1;
	}

	/** The exclusive end of the value that starts at index 0, resuming at from; -1 while incomplete. */
	int currentValue(StringBuilder buf, int from) {
		return fCurrentValue.scan(buf, from);
	}

	/** True once the root value scanned by findPathValue has closed. */
	boolean isDone() {
		return fDone;
	}

	/**
	 * Walks the elements of the root value, the value at the start of the first buffer scanned:
	 * the elements of an array, or the root itself when it is not an array.
	 */
	class ObjectIterator {
		private boolean fRootStarted;
		private boolean fRootIsArray;
		private boolean fRootDone;
		private Value fChild;
		private int fChildStart = -1;

		/** The exclusive end of the next complete element, or -1. */
		int nextChild(StringBuilder buf, int from) {
			// An element still open was begun in an earlier call; the caller trimmed the buffer to it.
			fChildStart = fChild == null ? -1 : 0;
			int i = from;
			while (i < buf.length() && !fRootDone) {
				if (fChild != null) {
					int end = fChild.scan(buf, i);
					if (end < 0) {
						return -1;
					}
					fChild = null;
					if (!fRootIsArray) {
						fRootDone = true;
						return -1;
					}
					return end;
				}
				char c = buf.charAt(i);
				if (Character.isWhitespace(c) || (fRootIsArray && c == ',')) {
					i++;
				} else if (!fRootStarted && c == '[') {
					fRootStarted = true;
					fRootIsArray = true;
					i++;
				} else if (fRootIsArray && c == ']') {
					fRootDone = true;
				} else {
					fRootStarted = true;
					fChild = new Value();
					fChildStart = i;
				}
			}
			return -1;
		}

		boolean isDone() {
			return fRootDone;
		}

		boolean finishedOnArray() {
			return fRootIsArray;
		}

		/** Start of the element just completed or still open; 0 if it began in an earlier call, -1 if none. */
		int getChildStartIndex() {
			return fChildStart;
		}
	}
}
