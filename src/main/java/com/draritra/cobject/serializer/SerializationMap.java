package com.draritra.cobject.serializer;

import java.util.HashMap;

/**
 * Names to write fields under in data JSON: field name to serialized name.
 */
public class SerializationMap extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;
}
