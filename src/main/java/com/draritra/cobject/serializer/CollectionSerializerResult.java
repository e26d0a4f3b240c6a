/*
 * Holds the outcome of serializing a collection: the JSON text, the collection, and the JSON nodes
 * and types its type did not know. It is built either from parts or from a SerializerResult, and
 * it never changes afterwards.
 */
package com.draritra.cobject.serializer;

import java.util.Collection;

import com.draritra.cobject.ComplexObjectCollection;

/**
 * The JSON text and the collection of a collection's serialization.
 */
public class CollectionSerializerResult {

	private final ComplexObjectCollection fCollection;
	private final Collection<String> fUnknownNodes;
	private final Collection<String> fUnknownTypes;
	private final String fJson;

	/**
	 * Takes the JSON and both unknown lists from the SerializerResult and pairs them with the
	 * given collection; the result's complex object is not kept.
	 */
	public CollectionSerializerResult(SerializerResult result, ComplexObjectCollection collection) {
		this(collection, result.getUnknownNodes(), result.getUnknownTypes(), result.getJson());
	}

	/**
	 * Stores the lists as given, without copying, so later changes to them show through the
	 * getters.
	 */
	public CollectionSerializerResult(ComplexObjectCollection collection, Collection<String> unknownNodes, Collection<String> unknownTypes, String json) {
		fCollection = collection;
		fUnknownNodes = unknownNodes;
		fUnknownTypes = unknownTypes;
		fJson = json;
	}

	public ComplexObjectCollection getCollection() {
		return fCollection;
	}

	public String getJson() {
		return fJson;
	}

	public Collection<String> getUnknownNodes() {
		return fUnknownNodes;
	}

	public Collection<String> getUnknownTypes() {
		return fUnknownTypes;
	}
}
