package com.draritra.cobject.facet;

/**
 * A piece of information attached to a field, type or value, kept under its facet class.
 */
public interface IFacet {
	Class<?> getFacetClass();
}
