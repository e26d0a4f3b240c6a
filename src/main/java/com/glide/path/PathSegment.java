package com.glide.path;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * One segment of a path: a name, with an element index, [*] for every element or [] to append.
 */
public class PathSegment {

	/** What a field name must look like. */
	public static final Pattern NODE_SEGMENT_NAME_VALIDATOR = Pattern.compile("[A-Za-z_][\\w-]*");

	public static final int NO_INDEX = -1;
	public static final int ALL = -2;
	public static final int APPEND = -3;

	private final String fName;
	private final int fIndex;

	public PathSegment(String name, int index) {
		fName = name;
		fIndex = index;
	}

	public String getName() {
		return fName;
	}

	/** The element index, or NO_INDEX, ALL or APPEND. */
	public int getIndex() {
		return fIndex;
	}

	@Override
	public String toString() {
		switch (fIndex) {
		case NO_INDEX:
			return fName;
		case ALL:
			return fName + "[*]";
		case APPEND:
			return fName + "[]";
		default:
			return fName + "[" + fIndex + "]";
		}
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof PathSegment && toString().equals(obj.toString());
	}

	@Override
	public int hashCode() {
		return Objects.hash(fName, fIndex);
	}
}
