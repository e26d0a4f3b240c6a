package com.glide.path;

import java.util.List;

/**
 * A path of named segments through a tree of values.
 */
public interface IPath {
	List<PathSegment> getSegments();
}
