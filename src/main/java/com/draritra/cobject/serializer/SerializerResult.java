package com.draritra.cobject.serializer;

import java.util.Collection;

import com.draritra.cobject.ComplexObject;

/**
 * The JSON text and the complex object of a serialization, with the JSON nodes and types that
 * the object's type did not know.
 */
public class SerializerResult {

	private final String fJson;
	private final ComplexObject fComplexObject;
	private final Collection<String> fUnknownNodes;
	private final Collection<String> fUnknownTypes;

	public SerializerResult(String json, ComplexObject complexObject, Collection<String> unknownNodes, Collection<String> unknownTypes) {
		fJson = json;
		fComplexObject = complexObject;
		fUnknownNodes = unknownNodes;
		fUnknownTypes = unknownTypes;
	}

	public String getJson() {
		return fJson;
	}

	public ComplexObject getComplexObject() {
		return fComplexObject;
	}

	public Collection<String> getUnknownNodes() {
		return fUnknownNodes;
	}

	public Collection<String> getUnknownTypes() {
		return fUnknownTypes;
	}
}
