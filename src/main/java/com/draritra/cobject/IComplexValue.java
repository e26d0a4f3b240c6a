package com.draritra.cobject;

import com.glide.collections.SncCollections;
import com.draritra.cobject.facet.Facet;
import com.draritra.cobject.facet.IFacet;
import com.draritra.cobject.impl.IComplexTyped;
import com.draritra.cobject.serializer.ComplexObjectSerializer;
import com.draritra.cobject.serializer.SerializationMap;
import com.draritra.cobject.serializer.SerializerResult;

import java.io.IOException;
import java.util.Set;

import org.mozilla.javascript.json.JsonParser;

/**
 * A complex value represents a single scalar value of a complex object field.
 * These are the fundamental points in which core complex object data resides.
 */
public interface IComplexValue extends IIntrinsicFaceted, IComplexTyped, IFaceted {
	public static final Set<Class<?>> COMPLEX_VALUE_FACET_CLASSES = SncCollections.unmodifiableSetOf(
			ComplexObjectType.class, IComplexValue.class);

	/**
	 * Returns {@code true} if this value's complex type is {@code null} or the
	 * specified Java value is allowed to be stored in this {@code IComplexValue}
	 * instance.
	 *
	 * @see ComplexObjectType#isAllowedValue(Object)
	 */
	public default boolean isAllowedValue(final Object value) {
		final ComplexObjectType type = getType();
		// A value with no type accepts any Java value.
		return type == null || type.isAllowedValue(value);
	}

	public default boolean isAllowedComplexValue(final IComplexValue complexValue) {
		final ComplexObjectType type = getType();
		return type == null || type.isAllowedComplexValue(complexValue);
	}

	@Deprecated
	public default String asString() {
		return null;
	}

	public default Object getValue() {
		// Without an override, isNull, getRawValue, getValueClass and the IComplexValue intrinsic
		// facet all throw too, since they call getValue.
		throw new UnsupportedOperationException();
	}

	/**
	 * This method should only be needed for cases when a mutable Java object is stored without the usual defensive copying done in
	 * setValue to prevent externalized references that might disrupt the expectation of data immutability.
	 */
	public default Object getRawValue() {
		// By default the raw value is the same object getValue returns.
		return getValue();
	}

	public void setValue(Object value);

	/**
	 * This method should only be needed for cases when a mutable Java object is stored without the usual defensive copying done in
	 * setValue to prevent externalized references that might disrupt the expectation of data immutability.
	 */
	public void setRawValue(Object value);

	public default boolean isNull() {
		return getValue() == null;
	}

	// Java interop serialization (Java <--> "JSON" <--> JavaScript)
	public default SerializerResult serialize() throws IOException {
		return ComplexObjectSerializer.serialize(this);
	}

	public default SerializerResult serialize(final SerializationMap map) throws IOException {
		return ComplexObjectSerializer.serialize(this, map);
	}

	public default Object toJavaScriptObject() throws IOException, JsonParser.ParseException {
		return ComplexObjectSerializer.toJSObject(this);
	}

	public default Object toJavaScriptObject(final SerializationMap map) throws IOException, JsonParser.ParseException {
		return ComplexObjectSerializer.toJSObject(this, map);
	}


	// Data persistence interop (no type information)
	public default SerializerResult toDataJson() throws IOException {
		// Writes data only, with no type information, unlike serialize.
		return ComplexObjectSerializer.toJson(this);
	}

	public default SerializerResult toDataJson(final SerializationMap map) throws IOException {
		return ComplexObjectSerializer.toJson(this, map);
	}

	public default IComplexValue fromJavaScriptObject(final Object jsObject) throws IOException {
		// Only the complex object is returned; unknown nodes and types reported by the serializer
		// are dropped.
		return ComplexObjectSerializer.fromJSObject(jsObject, this).getComplexObject();
	}

	public default SerializerResult fromDataJson(final String json) throws IOException {
		return ComplexObjectSerializer.fromJson(json, this);
	}

	public default SerializerResult fromDataJson(final String json, final SerializationMap map) throws IOException {
		return ComplexObjectSerializer.fromJson(json, this, map);
	}

	// IIntrinsicFaceted
	@Override
	public default Set<Class<?>> getIntrinsicFacetClasses() {
		return COMPLEX_VALUE_FACET_CLASSES;
	}

	@Override
	public default IFacet getIntrinsicFacet(Class<?> facetClass) {
		// Any ComplexObjectType subclass yields the type facet, or null for a value with no type.
		// Any IComplexValue subtype yields the current value wrapped as a facet. Other classes
		// yield null.
		if (ComplexObjectType.class.isAssignableFrom(facetClass))
			return getType() == null ? null : getType().asFacet();
		else if (IComplexValue.class.isAssignableFrom(facetClass))
			return Facet.newFacetFor(IComplexValue.class, getValue());

		return null;
	}

	public default Class getValueClass() {
		Object value = getValue();
		return value == null ? null : value.getClass();
	}
}
