package com.draritra.cobject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A namespace of complex object types: a named one is shared by name, an anonymous one is new
 * each time.
 */
public class ComplexObjectNamespace {

	/** The type that allows any value. */
	public static final ComplexObjectType ANY = new ComplexObjectType("ANY", null, null, null);

	private static final Map<String, ComplexObjectNamespace> NAMESPACES = new ConcurrentHashMap<>();

	private final String fName;

	private ComplexObjectNamespace(String name) {
		fName = name;
	}

	public static ComplexObjectNamespace get(String name) {
		return NAMESPACES.computeIfAbsent(name, ComplexObjectNamespace::new);
	}

	public static ComplexObjectNamespace newAnonymousNamespace() {
		return new ComplexObjectNamespace(null);
	}

	/** Null for an anonymous namespace. */
	public String getName() {
		return fName;
	}
}
