/*
 * A facet holding one value under a facet class chosen by the caller; newFacetFor is the only way
 * to make one. Two facets are equal when they share the very same class object and equal values.
 */
package com.draritra.cobject.facet;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;

/**
 * A facet holding one value.
 */
public class Facet implements IFacet {

	private final Class<?> fFacetClass;
	private final Object fValue;

	private Facet(Class<?> facetClass, Object value) {
		fFacetClass = facetClass;
		fValue = value;
	}

	public static IFacet newFacetFor(Class<?> facetClass, Object value) {
		return new Facet(facetClass, value);
	}

	/** True when both hold the same facets, in any order. */
	public static boolean facetsEqual(Collection<IFacet> a, Collection<IFacet> b) {
		// The size test comes before the set test, yet repeats are not counted: [x, x, y] and [x,
		// y, y] are both size three and give equal sets, so they count as equal.
		return a.size() == b.size() && new HashSet<>(a).equals(new HashSet<>(b));
	}

	@Override
	public Class<?> getFacetClass() {
		return fFacetClass;
	}

	public Object getValue() {
		return fValue;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Facet && fFacetClass == ((Facet) obj).fFacetClass && Objects.equals(fValue, ((Facet) obj).fValue);
	}

	@Override
	public int hashCode() {
		return Objects.hash(fFacetClass, fValue);
	}
}
