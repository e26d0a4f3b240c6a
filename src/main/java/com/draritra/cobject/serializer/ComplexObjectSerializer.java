/*
 * Converts complex objects to JSON text and back, either as an envelope that carries the type
 * beside the data or as data alone, and reaches Rhino JavaScript objects by way of that JSON text.
 * Writing runs data(), which recurses through objects, lists and wrapped values, and typeJson()
 * for the type. Reading runs type() to rebuild a type, then fill() and value(), which call each
 * other and add every JSON key the type lacks to one shared list. That list becomes the result's
 * unknown nodes, and the unknown types list of every result built here is empty. A
 * SerializationMap renames only top level fields, since every nested call passes null.
 */
package com.draritra.cobject.serializer;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.json.JsonParser;

import com.draritra.cobject.ComplexObject;
import com.draritra.cobject.ComplexObjectCollectionType;
import com.draritra.cobject.ComplexObjectNamespace;
import com.draritra.cobject.ComplexObjectSchema;
import com.draritra.cobject.ComplexObjectType;
import com.draritra.cobject.IComplexObjectField;
import com.draritra.cobject.IComplexObjectSchema;
import com.draritra.cobject.IComplexValue;
import com.draritra.cobject.OnDemandComplexObject;
import com.draritra.cobject.facet.SimpleMapFacet;
import com.glide.path.Path;
import com.glide.path.PathSegment;

/**
 * Complex values to and from JSON and JavaScript objects.
 * <ul>
 * <li>Data JSON: an object keyed by field name; an unset collection field is [].</li>
 * <li>Serialized form: {"schema": type, "data": data JSON}.</li>
 * <li>Type JSON: "ANY"; {"collection": element type}; or {"name", "namespace", "attributes",
 * "fields": [{"name", "type", "attributes"}]} for an object type.</li>
 * </ul>
 */
public class ComplexObjectSerializer {

	/**
	 * Type JSON for any type that is neither an object nor a collection; type() reads it back as
	 * ComplexObjectNamespace.ANY, so the original type's name is not kept.
	 */
	private static final String ANY = "ANY";

	public static SerializerResult serialize(IComplexValue value) throws IOException {
		return serialize(value, null);
	}

	/**
	 * Only ComplexObject values are accepted; the returned unknown lists are always empty, since
	 * nothing is read back.
	 */
	public static SerializerResult serialize(IComplexValue value, SerializationMap map) throws IOException {
		ComplexObject object = object(value);
		JSONObject envelope = new JSONObject();
		envelope.put("schema", typeJson(object.getType()));
		envelope.put("data", data(object, map));
		return new SerializerResult(envelope.toString(), object, new ArrayList<>(), new ArrayList<>());
	}

	/**
	 * No SerializationMap is applied, so data keys must be field names. A missing "schema" or
	 * "data" entry raises JSONException, which is rethrown as IOException.
	 */
	public static SerializerResult deserialize(String json) throws IOException {
		try {
			JSONObject envelope = new JSONObject(json);
			ComplexObject object = new ComplexObject(type(envelope.get("schema")));
			List<String> unknown = new ArrayList<>();
			fill(object, envelope.getJSONObject("data"), null, unknown);
			return new SerializerResult(json, object, unknown, new ArrayList<>());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	public static SerializerResult toJson(IComplexValue value) throws IOException {
		return toJson(value, null);
	}

	/** Data only, no types. */
	public static SerializerResult toJson(IComplexValue value, SerializationMap map) throws IOException {
		// A ComplexObject is written as a JSON object; any other value is written as what it
		// holds, so a plain string value gives quoted JSON text, and the result's complex object
		// is then null.
		Object data = data(value instanceof ComplexObject ? value : value.getValue(), map);
		return new SerializerResult(JSONObject.valueToString(data), value instanceof ComplexObject ? (ComplexObject) value : null,
				new ArrayList<>(), new ArrayList<>());
	}

	public static SerializerResult fromJson(String json, IComplexValue target) throws IOException {
		return fromJson(json, target, null);
	}

	/** Fills the target complex object from data JSON; fields its type lacks are unknown nodes. */
	public static SerializerResult fromJson(String json, IComplexValue target, SerializationMap map) throws IOException {
		try {
			List<String> unknown = new ArrayList<>();
			// fill returns the target itself, so the result holds the caller's object, changed in
			// place.
			return new SerializerResult(json, fill(object(target), new JSONObject(json), map, unknown), unknown, new ArrayList<>());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	public static Object toJSObject(IComplexValue value) throws IOException, JsonParser.ParseException {
		return toJSObject(value, null);
	}

	/** The data as a JavaScript (Rhino) object. */
	public static Object toJSObject(IComplexValue value, SerializationMap map) throws IOException, JsonParser.ParseException {
		// Every enter is matched by an exit in finally; the parse runs against a fresh standard
		// scope.
		Context context = Context.enter();
		try {
			return new JsonParser(context, context.initStandardObjects()).parseValue(toJson(value, map).getJson());
		} finally {
			Context.exit();
		}
	}

	/** Fills the target from a JavaScript (Rhino) object. */
	public static SerializerResult fromJSObject(Object jsObject, IComplexValue target) throws IOException {
		Context context = Context.enter();
		try {
			Scriptable scope = context.initStandardObjects();
			// The object is stringified with no replacer or indent and then filled with no map, so
			// its keys must be field names.
			return fromJson((String) NativeJSON.stringify(context, scope, jsObject, null, null), target);
		} finally {
			Context.exit();
		}
	}

	public static String schemaToJson(IComplexObjectSchema schema) {
		return typeJson(schema.getType()).toString();
	}

	public static IComplexObjectSchema schemaFromJson(String json) throws IOException {
		try {
			// A ComplexObject is built only to get at the schema of the parsed type.
			return new ComplexObject(type(new JSONObject(json))).getSchema();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Null fails the instanceof test too, so a null value also throws IOException.
	 */
	private static ComplexObject object(IComplexValue value) throws IOException {
		if (!(value instanceof ComplexObject)) {
			throw new IOException("Not a complex object: " + value);
		}
		return (ComplexObject) value;
	}

	/**
	 * Objects become JSON objects keyed by field, lists become arrays, other wrapped values are
	 * unwrapped, null becomes JSONObject.NULL, and anything else is passed to the JSON library as
	 * is.
	 */
	private static Object data(Object value, SerializationMap map) {
		if (value instanceof ComplexObject) {
			ComplexObject object = (ComplexObject) value;
			JSONObject json = new JSONObject();
			for (IComplexObjectField field : object.getType().getFacetedChildrenMap().values()) {
				Object fieldValue = object.getValue(segment(field.getName())).getValue();
				String key = map == null ? field.getName() : map.getOrDefault(field.getName(), field.getName());
				// An unset collection field is written as [], and any other unset field is left
				// out, so an unset "tags" collection gives "tags": [] while an unset "name" gives
				// no key at all.
				if (fieldValue != null) {
					json.put(key, data(fieldValue, null));
				} else if (field.getType() instanceof ComplexObjectCollectionType) {
					json.put(key, new JSONArray());
				}
			}
			return json;
		} else if (value instanceof List) {
			JSONArray array = new JSONArray();
			((List<?>) value).forEach(element -> array.put(data(element, null)));
			return array;
		} else if (value instanceof IComplexValue) {
			return data(((IComplexValue) value).getValue(), null);
		}
		return value == null ? JSONObject.NULL : value;
	}

	private static Path segment(String name) {
		// One segment with no index addresses the named field directly on this object.
		return new Path(List.of(new PathSegment(name, PathSegment.NO_INDEX)));
	}

	private static ComplexObject fill(ComplexObject target, JSONObject json, SerializationMap map, Collection<String> unknown) {
		for (String key : json.keySet()) {
			String name = key;
			if (map != null) {
				// Reverse lookup: with a map of {title: heading}, key "heading" becomes field
				// "title". A key that no entry maps to is used as is, and when two fields map to
				// one name the first found in hash order wins.
				name = map.entrySet().stream().filter(e -> e.getValue().equals(key)).map(Map.Entry::getKey).findFirst().orElse(key);
			}
			IComplexObjectField field = target.getType().getFacetedChildrenMap().get(name);
			if (field == null) {
				// The JSON key is recorded rather than the mapped name, and keys from nested
				// objects join the same list with no path prefix.
				unknown.add(key);
			} else {
				target.setRawValue(segment(name), value(json.get(key), field.getType(), unknown));
			}
		}
		return target;
	}

	@SuppressWarnings("unchecked")
	private static Object value(Object json, ComplexObjectType type, Collection<String> unknown) {
		if (json instanceof JSONArray) {
			// Arrays take their element type from a collection type; under any other type their
			// elements are read as ANY.
			ComplexObjectType elementType = type instanceof ComplexObjectCollectionType
					? ((ComplexObjectCollectionType) type).getElementType() : ComplexObjectNamespace.ANY;
			List<Object> list = new ArrayList<>();
			((JSONArray) json).forEach(element -> list.add(value(element, elementType, unknown)));
			return list;
		} else if (json instanceof JSONObject) {
			// Under an object type the JSON object is filled into a new ComplexObject of that
			// type; under any other type its map is handed to OnDemandComplexObject.
			return type.isObject() ? fill(new ComplexObject(type), (JSONObject) json, null, unknown)
					: new OnDemandComplexObject().createComplexObject((Map) ((JSONObject) json).toMap());
		} else if (json instanceof BigDecimal) {
			// Decimal numbers become doubles; other numbers, strings and booleans pass through
			// unchanged.
			return ((BigDecimal) json).doubleValue();
		}
		// JSON null becomes Java null, so setRawValue gets null for that field.
		return JSONObject.NULL.equals(json) ? null : json;
	}

	private static Object typeJson(ComplexObjectType type) {
		if (type instanceof ComplexObjectCollectionType) {
			return new JSONObject().put("collection", typeJson(((ComplexObjectCollectionType) type).getElementType()));
		} else if (!type.isObject()) {
			return ANY;
		}
		JSONObject json = new JSONObject();
		json.put("name", type.getName());
		// The namespace is written only when it has a name, so type() gives an unnamed one a new
		// anonymous namespace.
		if (type.getNamespace() != null && type.getNamespace().getName() != null) {
			json.put("namespace", type.getNamespace().getName());
		}
		type.getDefaultFacet().ifPresent(facet -> json.put("attributes", facet.getAttributes()));
		JSONArray fields = new JSONArray();
		for (IComplexObjectField field : type.getFacetedChildrenMap().values()) {
			JSONObject fieldJson = new JSONObject().put("name", field.getName()).put("type", typeJson(field.getType()));
			// Each SimpleMapFacet is put under the same "attributes" key, which replaces the
			// previous value, so with several such facets the last one's attributes are written.
			field.getFacetsForClasses(false, SimpleMapFacet.class)
					.forEach(facet -> fieldJson.put("attributes", ((SimpleMapFacet) facet).getAttributes()));
			fields.put(fieldJson);
		}
		return json.put("fields", fields);
	}

	private static ComplexObjectType type(Object json) {
		if (ANY.equals(json)) {
			return ComplexObjectNamespace.ANY;
		}
		// Anything other than "ANY" must be a JSON object here; an object with "collection"
		// recurses on its element type.
		JSONObject object = (JSONObject) json;
		if (object.has("collection")) {
			return new ComplexObjectCollectionType(type(object.get("collection")));
		}
		ComplexObjectSchema.SchemaBuilder builder = ComplexObjectSchema.create()
				.withTypeName(object.optString("name", null))
				.withNamespace(object.has("namespace") ? ComplexObjectNamespace.get(object.getString("namespace"))
						: ComplexObjectNamespace.newAnonymousNamespace());
		if (object.has("attributes")) {
			builder.addTypeAttribute(facet(object.getJSONObject("attributes")));
		}
		// A type object must have "fields"; getJSONArray raises JSONException when it is absent.
		for (Object element : object.getJSONArray("fields")) {
			JSONObject field = (JSONObject) element;
			builder.addField(field.getString("name"), type(field.get("type")));
			if (field.has("attributes")) {
				// Attribute values are stored as text, so 3 becomes "3"; each field's attributes
				// are added right after its addField call.
				field.getJSONObject("attributes").toMap().forEach((k, v) -> builder.addFieldAttribute(k, String.valueOf(v)));
			}
		}
		return builder.build().getType();
	}

	private static SimpleMapFacet facet(JSONObject attributes) {
		SimpleMapFacet facet = new SimpleMapFacet();
		// Attribute values are stored through String.valueOf, so true becomes "true".
		attributes.toMap().forEach((k, v) -> facet.addAttribute(k, String.valueOf(v)));
		return facet;
	}
}
