/*
 * A named, typed base that stores facets in a map keyed by facet class, so each class holds at
 * most one facet. The get, remove and retain methods pick facets by the same class test. With
 * includeIntrinsic set, the get method also asks a subclass that implements IIntrinsicFaceted for
 * facets of the requested classes. Intrinsic facets are never stored, so remove and retain do not
 * touch them.
 */
package com.draritra.cobject.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.draritra.cobject.ComplexObjectType;
import com.draritra.cobject.IFaceted;
import com.draritra.cobject.IIntrinsicFaceted;
import com.draritra.cobject.facet.IFacet;

/**
 * A named, typed thing holding at most one facet of each facet class.
 */
public class FacetedObject implements IFaceted {

	protected final String fName;
	private final ComplexObjectType fType;
	private final Map<Class<?>, IFacet> fFacets = new LinkedHashMap<>();

	public FacetedObject(String name, ComplexObjectType type) {
		fName = name;
		fType = type;
	}

	public String getName() {
		return fName;
	}

	public ComplexObjectType getType() {
		return fType;
	}

	@Override
	public void setFacet(IFacet facet) {
		// A second facet of the same class replaces the first.
		fFacets.put(facet.getFacetClass(), facet);
	}

	@Override
	public boolean removeFacet(IFacet facet) {
		// The facet is removed only if the stored one under its class equals the given one.
		return fFacets.remove(facet.getFacetClass(), facet);
	}

	@Override
	public Collection<IFacet> getFacetsForClasses(boolean includeIntrinsic, Class<?>... facetClasses) {
		List<IFacet> facets = new ArrayList<>();
		for (IFacet facet : fFacets.values()) {
			if (matches(facet.getFacetClass(), facetClasses)) {
				facets.add(facet);
			}
		}
		if (includeIntrinsic && this instanceof IIntrinsicFaceted) {
			IIntrinsicFaceted intrinsic = (IIntrinsicFaceted) this;
			for (Class<?> facetClass : intrinsic.getIntrinsicFacetClasses()) {
				// Only requested classes are asked for, and a null answer is skipped.
				IFacet facet = matches(facetClass, facetClasses) ? intrinsic.getIntrinsicFacet(facetClass) : null;
				if (facet != null) {
					facets.add(facet);
				}
			}
		}
		return facets;
	}

	@Override
	public Collection<IFacet> removeFacetsForClasses(boolean returnRemovedFacets, Class<?>... facetClasses) {
		// Passing ALL_FACETS removes every stored facet, since Object matches every class.
		return removeIf(facet -> matches(facet.getFacetClass(), facetClasses), returnRemovedFacets);
	}

	@Override
	public Collection<IFacet> retainOnlyFacetsForClasses(boolean returnRemovedFacets, Class<?>... facetClasses) {
		// With no classes given nothing matches, so retain removes every stored facet.
		return removeIf(facet -> !matches(facet.getFacetClass(), facetClasses), returnRemovedFacets);
	}

	private Collection<IFacet> removeIf(Predicate<IFacet> test, boolean returnRemoved) {
		List<IFacet> removed = new ArrayList<>();
		for (Iterator<IFacet> it = fFacets.values().iterator(); it.hasNext();) {
			IFacet facet = it.next();
			if (test.test(facet)) {
				removed.add(facet);
				// Removing through the iterator lets the map shrink while it is being walked.
				it.remove();
			}
		}
		// When the caller does not ask for the removed facets, null comes back instead of a list.
		return returnRemoved ? removed : null;
	}

	private static boolean matches(Class<?> facetClass, Class<?>[] facetClasses) {
		for (Class<?> c : facetClasses) {
			// A requested class matches a facet class that is it or a subtype: asking for
			// IFieldFacetClass matches SimpleMapFacet, which implements it.
			if (c.isAssignableFrom(facetClass)) {
				return true;
			}
		}
		return false;
	}
}
