package com.draritra.cobject.facet;

/** Marks a facet that types may carry. */
public interface ITypeFacetClass {
}
