package com.glide.path;

public enum PathSyntaxType {
	/** Names joined by '.', each with an optional [n], [*] or []. */
	NODEPATH
}
