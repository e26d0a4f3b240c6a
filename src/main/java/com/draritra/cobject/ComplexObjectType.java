/*
 * A complex value's type, in one of three kinds: ANY, an object type with named fields, or a
 * collection. isObject tells an object type apart by having a fields map. getChildrenType lets
 * field lookups and the facet walks pass through a collection to its element type. The facet
 * methods walk fields depth-first and key each field's facets by its index-free path from the
 * start type. Equality looks at class, name and fields only.
 */
package com.draritra.cobject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import com.draritra.cobject.facet.Facet;
import com.draritra.cobject.facet.IFacet;
import com.draritra.cobject.facet.SimpleMapFacet;
import com.draritra.cobject.impl.IComplexObjectFieldParent;
import com.glide.path.IPath;
import com.glide.path.Path;
import com.glide.path.PathSegment;

/**
 * The type of a complex value: ANY (any value), an object type with named fields, or a collection
 * type (ComplexObjectCollectionType). A type without a name is anonymous.
 */
public class ComplexObjectType implements IComplexObjectFieldParent {

	private final String fName;
	private final ComplexObjectNamespace fNamespace;
	/** Null unless this is an object type. */
	private final Map<String, IComplexObjectField> fFields;
	private final SimpleMapFacet fDefaultFacet;

	/**
	 * The given map is kept as is, not copied, and each field gets this type as its parent; since
	 * a field's parent can be set once, a field object belongs to just one type.
	 */
	ComplexObjectType(String name, ComplexObjectNamespace namespace, Map<String, IComplexObjectField> fields, SimpleMapFacet defaultFacet) {
		fName = name;
		fNamespace = namespace;
		fFields = fields;
		fDefaultFacet = defaultFacet;
		if (fields != null) {
			fields.values().forEach(field -> field.setFieldParent(this));
		}
	}

	public String getName() {
		return fName;
	}

	public boolean isAnonymous() {
		return fName == null;
	}

	public ComplexObjectNamespace getNamespace() {
		return fNamespace;
	}

	/** True for a type with named fields. */
	public boolean isObject() {
		return fFields != null;
	}

	public Optional<SimpleMapFacet> getDefaultFacet() {
		return Optional.ofNullable(fDefaultFacet);
	}

	public Optional<String> getDefaultFacetAttribute(String name) {
		return getDefaultFacet().map(facet -> facet.getAttributes().get(name));
	}

	/**
	 * An object type takes only a ComplexObject or null, while ANY and collections accept here
	 * anything else too (collections narrow this in their own override).
	 */
	public boolean isAllowedValue(Object value) {
		return value == null || !isObject() || value instanceof ComplexObject;
	}

	public boolean isAllowedComplexValue(IComplexValue complexValue) {
		// ANY accepts every complex value; any other type needs a value whose type is equal to it.
		return complexValue == null || this == ComplexObjectNamespace.ANY || equals(complexValue.getType());
	}

	public IFacet asFacet() {
		return Facet.newFacetFor(ComplexObjectType.class, this);
	}

	public IFaceted getFacetedChild(PathSegment childSegment) {
		return getFacetedChildrenMap().get(childSegment.getName());
	}

	public Collection<? extends IFaceted> getFacetedChildren() {
		return getFacetedChildrenMap().values();
	}

	/** The fields by name; empty unless this is an object type. */
	public Map<String, IComplexObjectField> getFacetedChildrenMap() {
		// A read-only view of the fields, so callers cannot add or remove fields through it.
		return fFields == null ? Collections.emptyMap() : Collections.unmodifiableMap(fFields);
	}

	/** The type whose fields lie below a field of this type: the element type of a collection. */
	ComplexObjectType getChildrenType() {
		// Overridden by collection types to return their element type.
		return this;
	}

	/** The facets of every field below this type, by path. */
	public Map<IPath, Collection<IFacet>> getFacetsIncludingChildrenForClasses(Class<?>... facetClasses) {
		Map<IPath, Collection<IFacet>> facets = new LinkedHashMap<>();
		collectFacets(new ArrayList<>(), facetClasses, facets);
		return facets;
	}

	public Map<IPath, Collection<IFacet>> getFacetsIncludingChildrenForClasses(Iterable<? extends PathSegment> relativePath, Class<?>... facetClasses) {
		// Field names in the relative path are followed and indexes ignored; for a collection
		// field of objects with sku, the path [items] leads to that element type and the result
		// keys sku. An unknown name gives an empty map.
		ComplexObjectType type = getChildrenType();
		for (PathSegment segment : relativePath) {
			IComplexObjectField field = type.getFacetedChildrenMap().get(segment.getName());
			if (field == null) {
				return Collections.emptyMap();
			}
			type = field.getType().getChildrenType();
		}
		return type.getFacetsIncludingChildrenForClasses(facetClasses);
	}

	public Map<IPath, Collection<IFacet>> getFacetsIncludingChildrenForClasses(PathSegment childSegment, Class<?>... facetClasses) {
		return getFacetsIncludingChildrenForClasses(List.of(childSegment), facetClasses);
	}

	private void collectFacets(List<PathSegment> prefix, Class<?>[] facetClasses, Map<IPath, Collection<IFacet>> facets) {
		// Paths carry no index even where they pass through a collection: a field items holding a
		// list of objects with sku yields the keys items and items.sku, parent first.
		for (IComplexObjectField field : getChildrenType().getFacetedChildrenMap().values()) {
			List<PathSegment> path = new ArrayList<>(prefix);
			path.add(new PathSegment(field.getName(), PathSegment.NO_INDEX));
			// Only stored facets are taken, never intrinsic ones.
			facets.put(new Path(path), field.getFacetsForClasses(false, facetClasses));
			field.getType().collectFacets(path, facetClasses, facets);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		ComplexObjectType other = (ComplexObjectType) obj;
		// Namespace and default facet take no part, so two anonymous types with equal fields are
		// equal; hashCode uses only class and name, which equal types share.
		return Objects.equals(fName, other.fName) && Objects.equals(fFields, other.fFields);
	}

	@Override
	public int hashCode() {
		return Objects.hash(getClass().getName(), fName);
	}

	@Override
	public String toString() {
		// An object type prints its name and field names, such as Order[customer, items]; an
		// anonymous one prints null in place of the name.
		return isObject() ? String.valueOf(fName) + fFields.keySet() : String.valueOf(fName);
	}
}
