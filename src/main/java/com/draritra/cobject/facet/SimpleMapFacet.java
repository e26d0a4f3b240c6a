/*
 * Named text attributes kept in insertion order. The facet class is always SimpleMapFacet, so a
 * faceted thing holds at most one of these at a time. Equality goes by the attribute map alone.
 */
package com.draritra.cobject.facet;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named text attributes, for a type or a field.
 */
public class SimpleMapFacet implements IFacet, IFieldFacetClass, ITypeFacetClass {

	private final Map<String, String> fAttributes = new LinkedHashMap<>();

	public void addAttribute(String name, String value) {
		fAttributes.put(name, value);
	}

	public Map<String, String> getAttributes() {
		// The live map is returned, so changes made through it change this facet.
		return fAttributes;
	}

	@Override
	public Class<?> getFacetClass() {
		return SimpleMapFacet.class;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SimpleMapFacet && fAttributes.equals(((SimpleMapFacet) obj).fAttributes);
	}

	@Override
	public int hashCode() {
		return fAttributes.hashCode();
	}
}
