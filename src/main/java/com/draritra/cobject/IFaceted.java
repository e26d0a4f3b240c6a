package com.draritra.cobject;

import java.util.Collection;

import com.draritra.cobject.facet.IFacet;

/**
 * Something that carries facets, at most one of each facet class.
 */
public interface IFaceted {

	/** Matches every facet class. */
	Class<?>[] ALL_FACETS = { Object.class };

	void setFacet(IFacet facet);

	boolean removeFacet(IFacet facet);

	/** The facets of those classes; with includeIntrinsic, the intrinsic ones too. */
	Collection<IFacet> getFacetsForClasses(boolean includeIntrinsic, Class<?>... facetClasses);

	Collection<IFacet> removeFacetsForClasses(boolean returnRemovedFacets, Class<?>... facetClasses);

	Collection<IFacet> retainOnlyFacetsForClasses(boolean returnRemovedFacets, Class<?>... facetClasses);
}
