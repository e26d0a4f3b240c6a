/*
 * An int setting, re-read and clamped on every call.
 */
package com.glide.util;

/**
 * An int setting clamped to [min, max].
 */
public class BoundedIntProperty extends GlideProperty {

	private final int fMin;
	private final int fMax;

	public BoundedIntProperty(String name, int defaultValue, int min, int max) {
		super(name, defaultValue);
		fMin = min;
		fMax = max;
	}

	@Override
	public int getInt() {
		// With min 1 and max 10, 25 gives 10 and -3 gives 1; text that does not parse still
		// throws.
		return Math.max(fMin, Math.min(fMax, super.getInt()));
	}
}
