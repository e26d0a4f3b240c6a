/*
 * A collection type: a list of values that all share one element type. Any null or List passes
 * isAllowedValue. Field lookups below a collection go to the element type through getChildrenType,
 * and the type shows as the element followed by "[*]".
 */
package com.draritra.cobject;

/**
 * A list of values of one element type.
 */
public class ComplexObjectCollectionType extends ComplexObjectType {

	/** A list of any values. */
	public static final ComplexObjectCollectionType LIST = new ComplexObjectCollectionType(ComplexObjectNamespace.ANY);

	private final ComplexObjectType fElementType;

	public ComplexObjectCollectionType(ComplexObjectType elementType) {
		// With no name, namespace, fields or facet, a collection type is anonymous and not an
		// object type, and getTypeName returns null.
		super(null, null, null, null);
		fElementType = elementType;
	}

	public ComplexObjectType getElementType() {
		return fElementType;
	}

	public String getTypeName() {
		return getName();
	}

	@Override
	public boolean isAllowedValue(Object value) {
		return value == null || value instanceof java.util.List;
	}

	@Override
	ComplexObjectType getChildrenType() {
		return fElementType.getChildrenType();
	}

	@Override
	public boolean equals(Object obj) {
		// super.equals has already required the same class, so the cast holds; two collection
		// types are equal only when their element types are too.
		return super.equals(obj) && fElementType.equals(((ComplexObjectCollectionType) obj).fElementType);
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + fElementType.hashCode();
	}

	@Override
	public String toString() {
		return fElementType + "[*]";
	}
}
