package com.draritra.cobject.facet;

/** Marks a facet class that fields may carry. */
public interface IFieldFacetClass {
}
