package com.draritra.cobject;

import java.util.Collections;
import java.util.List;

import com.draritra.cobject.impl.FacetedObject;
import com.draritra.cobject.impl.IComplexAnyValue;

/**
 * A single value with its type: a scalar, a list or a complex object.
 */
public class ComplexValue extends FacetedObject implements IComplexAnyValue {

	private Object fValue;

	ComplexValue(ComplexObjectType type, Object value) {
		super(null, type);
		fValue = value;
	}

	/** Wraps the value, with its type inferred. */
	public static IComplexValue complexValueFor(Object value) {
		ComplexObjectType type = value instanceof List ? ComplexObjectCollectionType.LIST
				: value instanceof ComplexObject ? ((ComplexObject) value).getType() : ComplexObjectNamespace.ANY;
		return new ComplexValue(type, value);
	}

	@Override
	public Object getValue() {
		return fValue;
	}

	@Override
	public void setValue(Object value) {
		fValue = value;
	}

	@Override
	public void setRawValue(Object value) {
		fValue = value;
	}

	@Override
	public List<?> asList() {
		return fValue instanceof List ? (List<?>) fValue : Collections.emptyList();
	}
}
