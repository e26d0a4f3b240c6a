package com.draritra.cobject;

import com.glide.path.IPath;
import com.glide.path.PathSegment;
import com.draritra.cobject.facet.Facet;
import com.draritra.cobject.facet.IFacet;
import com.draritra.cobject.facet.IFieldFacetClass;
import com.draritra.cobject.impl.FacetedObject;
import com.draritra.cobject.impl.IComplexObjectFieldParent;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * A field, consisting of a {@code String} name, a {@link ComplexObjectType} type and
 * zero or more {@link IFacet facets}.
 *
 * <p>Static factory constructors are provided to attach facets during construction.  The {@link ComplexObjectType}
 * may be obtained from the field, or as an intrinsic {@code ComplexObjectType} facet.  See
 * {@link ComplexObjectType#asFacet()}.
 *
 * <p>Equality is based on the name, the type and the facets of the fields.
 *
 * @see IComplexObjectField
 */
public class ComplexObjectField<T extends ComplexObjectType> extends FacetedObject implements IComplexObjectField, IFacetedParent {
	/**
	 * ComplexObjectType is the only intrinsic facet class; getIntrinsicFacet exposes the field
	 * type through it.
	 */
	private static final Set<Class<?>> INTRINSIC_FACET_CLASSES = Collections.<Class<?>>singleton(ComplexObjectType.class);
	private final T fType;
	private IComplexObjectFieldParent fParent;
	private final int fHashCode;

	/**
	 * Create a new field with the specified field name and the {@link ComplexObjectNamespace#ANY} field type, and no field facets.
	 *
	 * @param name the name of the field, as a character sequence.
	 *
	 * @return a newly constructed field with all default parameters
	 */
	public static IComplexObjectField newField(final CharSequence name) {
		return newField(name, ComplexObjectNamespace.ANY, null, null);
	}

	/**
	 * Create a new field with the specified field name, the {@link ComplexObjectNamespace#ANY} field type
	 * and the specified set of {@link Facet facets} (if any).
	 *
	 * @param name the name of the field.
	 * @param facets the set of facets to add to this field.  Their facet classes must extend or implement
	 *        {@link IFieldFacetClass}.  May be {@code null} or empty.
	 *
	 * @return a newly constructed field with all default parameters
	 */
	public static IComplexObjectField newField(final CharSequence name, final Iterable<IFacet> facets) {
		return newField(name, ComplexObjectNamespace.ANY, null, facets);
	}

	/**
	 * Create a new field with the specified field name and field type, and with no defined field facets.
	 *
	 * @param name the name of the field.
	 * @param type the type of the field.  Required to be non-null.
	 *
	 * @return a newly constructed field with all defaults.
	 */
	public static <T extends ComplexObjectType> IComplexObjectField newField(
			final CharSequence name,
			final ComplexObjectType type) {
		return newField(name, type, null, null);
	}

	/**
	 * Create a new field with the specified field name and field type and the specified set of {@link Facet facets},
	 * and with no parent.  Any reference to sub-paths will resolve via the {@code type} parameter.
	 *
	 * @param name the name of the field.
	 * @param type the type of the field.  Required to be non-null.
	 * @param facets the set of facets to add to this field.  Their facet classes must extend or implement
	 *        {@link IFieldFacetClass}.  May be {@code null} or empty.
	 *
	 * @return a newly constructed field with all defaults.
	 */
	public static <T extends ComplexObjectType> IComplexObjectField newField(
			final CharSequence name,
			final ComplexObjectType type,
			final Iterable<IFacet> facets) {
		return newField(name, type, null, facets);
	}

	/**
	 * Create a new field with the specified field name and field type, and the specified parent.
	 */
	public static <T extends ComplexObjectType> IComplexObjectField newField(
			final CharSequence name,
			final ComplexObjectType type,
			final IComplexObjectFieldParent parent) {
		return newField(name, type, parent, null);
	}

	/**
	 * Create a new field with the specified field name and field type, the specified set of {@link Facet facets} and
	 * the specified parent.  Once set (i.e., non-{@code null}), the parent cannot be changed.
	 *
	 * @param name the label for the field.
	 * @param type the type of the field.  Required to be non-null.
	 * @param parent the parent of the field.  May be {@code null}
	 * @param facets the set of facets to add to this field.  Their facet classes must extend or implement
	 *        {@link IFieldFacetClass}.  May be {@code null} or empty.
	 *
	 * @return a newly constructed field with all defaults.
	 */
	public static <T extends ComplexObjectType> IComplexObjectField newField(
			final CharSequence name,
			final ComplexObjectType type,
			final IComplexObjectFieldParent parent,
			final Iterable<IFacet> facets) {
		// The name must be non-null and match the node segment pattern. The type is checked only
		// after that, so an invalid name is reported even when the type is also null.
		if (name != null && PathSegment.NODE_SEGMENT_NAME_VALIDATOR.matcher(name).matches()) {
			if (type == null)
				throw new IllegalArgumentException("type is null");

			return new ComplexObjectField<>(name, type, parent, facets);
		}
		else
			throw new IllegalArgumentException("Invalid field name: " + name);
	}

	/*package*/ ComplexObjectField(final CharSequence name, final T type) {
		this(name, type, null, null);
	}

	private ComplexObjectField(
			final CharSequence name,
			final T type,
			final IComplexObjectFieldParent parent,
			final Iterable<IFacet> facets) {
		super(name.toString(), type);
		fParent = parent;
		fType = type;
		// XOR makes the hash independent of facet order. Only facet class names count, so two
		// facets of the same class cancel out (x ^ x = 0). Facets added later through setFacet
		// never change this cached value.
		fHashCode = name.toString().hashCode() ^ type.hashCode() ^ internalSetFacets(facets);
	}

	@Override
	public IComplexObjectFieldParent getFieldParent() {
		return fParent;
	}

	@Override
	public void setFieldParent(final IComplexObjectFieldParent fieldParent) {
		// The parent can be set once. Setting the same instance again is allowed; a different
		// parent throws.
		if (fParent != null && fParent != fieldParent)
			throw new IllegalStateException("ComplexObjectField parent already set");

		fParent = fieldParent;
	}

	@Override
	public T getType() {
		return fType;
	}

	@Override
	public Set<Class<?>> getIntrinsicFacetClasses() {
		return INTRINSIC_FACET_CLASSES;
	}

	@Override
	public IFacet getIntrinsicFacet(final Class<?> facetClass) {
		// The type's facet is returned when facetClass is ComplexObjectType or a subclass of it;
		// otherwise null.
		return ComplexObjectType.class.isAssignableFrom(facetClass) ? fType.asFacet() : null;
	}

	// Faceted children are resolved through the field type
	@Override
	public IFaceted getFacetedChild(final PathSegment childSegment) {
		// Fields have no children of their own; all child lookups and facet queries delegate to
		// the type.
		return getType().getFacetedChild(childSegment);
	}

	@Override
	public Collection<? extends IFaceted> getFacetedChildren() {
		return getType().getFacetedChildren();
	}

	@Override
	public Map<String, ? extends IFaceted> getFacetedChildrenMap() {
		return getType().getFacetedChildrenMap();
	}

    @Override
	public Map<IPath,Collection<IFacet>> getFacetsIncludingChildrenForClasses(final Class<?>... facetClasses) {
    	return getType().getFacetsIncludingChildrenForClasses(facetClasses);
    }

    @Override
	public Map<IPath,Collection<IFacet>> getFacetsIncludingChildrenForClasses(final Iterable<? extends PathSegment> relativePath, final Class<?>... facetClasses) {
    	return getType().getFacetsIncludingChildrenForClasses(relativePath, facetClasses);
    }

    @Override
	public Map<IPath,Collection<IFacet>> getFacetsIncludingChildrenForClasses(final PathSegment childSegment, final Class<?>... facetClasses) {
    	return getType().getFacetsIncludingChildrenForClasses(childSegment, facetClasses);
    }

	/**
	 * Adds the specified facet to the field facets for the field.
	 *
	 * @throws UnsupportedOperationException
	 *             if the field has a parent.
	 *
	 * @throws IllegalArgumentException
	 *             if the facet class does not extend or implement
	 *             {@link IFieldFacetClass}.
	 */
    @Override
	public void setFacet(final IFacet facet) {
    	// Facets can change only while the field has no parent; after setFieldParent they are
    	// fixed.
    	if (getFieldParent() != null)
    		throw new UnsupportedOperationException("Facets may only be set when a complex object field is created");

    	internalSetFacet(facet);
    }

    @Override
	public boolean removeFacet(final IFacet facet) {
		// Single-facet removal follows the same rule; the bulk removal methods below always throw.
		if (getFieldParent() != null)
			throw new UnsupportedOperationException("Facets may not be removed from a complex object field");

    	return super.removeFacet(facet);
    }

    @Override
	public Collection<IFacet> removeFacetsForClasses(final boolean returnRemovedFacets, final Class<?>... facetClasses) {
    	throw new UnsupportedOperationException("Facets may not be removed from a complex object field.");
    }

    @Override
	public Collection<IFacet> retainOnlyFacetsForClasses(final boolean returnRemovedFacets, final Class<?>... facetClasses) {
    	throw new UnsupportedOperationException("Facets may not be removed from a complex object field.");
    }

    @Override
	public Map<IPath,Collection<IFacet>> removeFacetsIncludingChildrenForClasses(final boolean returnRemovedFacets, final Class<?>... facetClasses) {
		throw new UnsupportedOperationException("Facets may not be removed from a complex object field.");
	}

	@Override
	public Map<IPath,Collection<IFacet>> retainOnlyFacetsIncludingChildrenForClasses(final boolean returnRemovedFacets, final Class<?>... facetClasses) {
		throw new UnsupportedOperationException("Facets may not be removed from a complex object field.");
	}

	@Override
	public Map<IPath,Collection<IFacet>> retainOnlyFacetsIncludingChildrenForClasses(final PathSegment childSegment, final boolean returnRemovedFacets, final Class<?>... facetClasses) {
		throw new UnsupportedOperationException("Facets may not be removed from a complex object field.");
	  }

	@Override
	public Map<IPath,Collection<IFacet>> removeFacetsIncludingChildrenForClasses(final PathSegment childSegment, final boolean returnRemovedFacets, final Class<?>[] facetClasses) {
		throw new UnsupportedOperationException("Facets may not be removed from a complex object field.");
	}

	@Override
	public String toString() {
		return fName;
	}

	@Override
	public final int hashCode() {
		return fHashCode;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == this)
			return true;

		// The cached hash is compared first as a cheap reject. Because it covers only facets given
		// at construction, fields that gained facets afterwards may fail here even when their
		// facets match.
		if (obj instanceof IComplexObjectField && obj.hashCode() == hashCode()) {
			final IComplexObjectField f = (IComplexObjectField) obj;
			return fName.equals(f.getName())
					&& fType.equals(f.getType())
					&& Facet.facetsEqual(getFacetsForClasses(false, IFaceted.ALL_FACETS), f.getFacetsForClasses(false, IFaceted.ALL_FACETS));
		}

		return false;
	}

	private void internalSetFacet(final IFacet facet) {
		// Each facet is checked in turn, so a rejected facet inside the constructor's iterable
		// leaves the earlier ones set before the exception escapes.
		if (!IFieldFacetClass.class.isAssignableFrom(facet.getFacetClass()))
			throw new IllegalArgumentException("Facet classes attached to fields must extend or implement IFieldFacetClass.");

		super.setFacet(facet);
	}

	private int internalSetFacets(final Iterable<IFacet> facets) {
		int hashCode = 0;
		if (facets != null) {
			for (final IFacet facet : facets) {
				internalSetFacet(facet);
				hashCode ^= facet.getFacetClass().getName().hashCode();
			}
		}

		return hashCode;
	}
}
