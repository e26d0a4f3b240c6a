/*
 * An ordered list of complex values that also carries its collection type. The type is fixed at
 * construction, and added values are not checked against it.
 */
package com.draritra.cobject;

import java.util.ArrayList;

/**
 * The values of a collection, in order.
 */
public class ComplexValueList extends ArrayList<IComplexValue> {

	private static final long serialVersionUID = 1L;

	private final ComplexObjectCollectionType fType;

	public ComplexValueList(ComplexObjectCollectionType type) {
		fType = type;
	}

	public ComplexObjectCollectionType getType() {
		return fType;
	}
}
