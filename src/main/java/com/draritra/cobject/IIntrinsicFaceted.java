package com.draritra.cobject;

import java.util.Set;

import com.draritra.cobject.facet.IFacet;

/**
 * Something whose own nature gives facets of some classes.
 */
public interface IIntrinsicFaceted {

	Set<Class<?>> getIntrinsicFacetClasses();

	IFacet getIntrinsicFacet(Class<?> facetClass);
}
