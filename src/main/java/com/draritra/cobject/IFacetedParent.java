/*
 * A faceted thing that can also list faceted children, by path segment, as a collection or by
 * name. The getFacetsIncludingChildrenForClasses group returns facets of those classes from the
 * children, keyed by path, starting from this thing, from a relative path or from one child. The
 * remove and retain groups do the same over children, with returnRemovedFacets choosing whether
 * the removed facets come back.
 */
package com.draritra.cobject;

import java.util.Collection;
import java.util.Map;

import com.draritra.cobject.facet.IFacet;
import com.glide.path.IPath;
import com.glide.path.PathSegment;

/**
 * A faceted thing with faceted children.
 */
public interface IFacetedParent extends IFaceted {

	IFaceted getFacetedChild(PathSegment childSegment);

	Collection<? extends IFaceted> getFacetedChildren();

	/**
	 * Children keyed by their names.
	 */
	Map<String, ? extends IFaceted> getFacetedChildrenMap();

	Map<IPath, Collection<IFacet>> getFacetsIncludingChildrenForClasses(Class<?>... facetClasses);

	/**
	 * The relative path picks the child under which the walk starts.
	 */
	Map<IPath, Collection<IFacet>> getFacetsIncludingChildrenForClasses(Iterable<? extends PathSegment> relativePath, Class<?>... facetClasses);

	Map<IPath, Collection<IFacet>> getFacetsIncludingChildrenForClasses(PathSegment childSegment, Class<?>... facetClasses);

	/**
	 * With returnRemovedFacets false, the removed facets need not be returned.
	 */
	Map<IPath, Collection<IFacet>> removeFacetsIncludingChildrenForClasses(boolean returnRemovedFacets, Class<?>... facetClasses);

	Map<IPath, Collection<IFacet>> removeFacetsIncludingChildrenForClasses(PathSegment childSegment, boolean returnRemovedFacets, Class<?>... facetClasses);

	Map<IPath, Collection<IFacet>> retainOnlyFacetsIncludingChildrenForClasses(boolean returnRemovedFacets, Class<?>... facetClasses);

	Map<IPath, Collection<IFacet>> retainOnlyFacetsIncludingChildrenForClasses(PathSegment childSegment, boolean returnRemovedFacets, Class<?>... facetClasses);
}
