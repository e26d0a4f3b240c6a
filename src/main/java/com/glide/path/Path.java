/*
 * Parses a dot-separated string into PathSegment objects with one regular expression, and prints
 * it back by joining each segment's toString. Equality and hashing rest on the segment list.
 */
package com.glide.path;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * A node path such as a.b[2].c; its string form is canonical.
 */
public class Path implements IPath {

	/**
	 * Group 1 is the name, optionally led by $. Group 2 is either a *, nothing, or up to nine
	 * digits, so parseInt cannot overflow.
	 */
	private static final Pattern SEGMENT = Pattern.compile("(\\$?[A-Za-z_][\\w-]*)(?:\\[(\\d{1,9}|\\*|)\\])?");

	private final List<PathSegment> fSegments;

	public Path(List<PathSegment> segments) {
		fSegments = List.copyOf(segments);
	}

	public static Path forPath(String path) {
		return forPath(PathSyntaxType.NODEPATH, path);
	}

	public static Path forPath(PathSyntaxType syntax, String path) {
		if (path == null || path.isEmpty()) {
			throw new InvalidPathException("Empty path");
		}
		List<PathSegment> segments = new ArrayList<>();
		// The -1 limit keeps empty parts, so a..b, .a or a. fail the match instead of being
		// skipped.
		for (String part : path.split("\\.", -1)) {
			Matcher m = SEGMENT.matcher(part);
			if (!m.matches()) {
				throw new InvalidPathException("Invalid path: " + path);
			}
			String index = m.group(2);
			// E.g. tags[2] gives index 2, tags[*] gives ALL, tags[] gives APPEND and tags gives
			// NO_INDEX.
			segments.add(new PathSegment(m.group(1), index == null ? PathSegment.NO_INDEX
					: "*".equals(index) ? PathSegment.ALL : index.isEmpty() ? PathSegment.APPEND : Integer.parseInt(index)));
		}
		return new Path(segments);
	}

	@Override
	public List<PathSegment> getSegments() {
		return fSegments;
	}

	@Override
	public String toString() {
		return fSegments.stream().map(PathSegment::toString).collect(Collectors.joining("."));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Path && fSegments.equals(((Path) obj).fSegments);
	}

	@Override
	public int hashCode() {
		return fSegments.hashCode();
	}
}
