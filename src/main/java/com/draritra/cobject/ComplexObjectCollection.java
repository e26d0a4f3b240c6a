package com.draritra.cobject;

import com.glide.path.IPath;
import com.glide.path.Path;
import com.glide.transform.cobject.ComplexObjectStructureGenerator;
import com.draritra.cobject.facet.IFacet;
import com.draritra.cobject.facet.ITypeFacetClass;
import com.draritra.cobject.facet.SimpleMapFacet;
import com.draritra.cobject.impl.IComplexAnyValue;
import com.draritra.cobject.path.XPathNode;
import com.draritra.cobject.serializer.CollectionSerializerResult;
import com.draritra.cobject.serializer.ComplexObjectSerializer;
import com.draritra.cobject.serializer.SerializerResult;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A complex object collection represents a wrapper around a collection's type
 * (required to be a sequence of zero or more elements of a given type) as a
 * complex object.
 *
 * Its internal complex object consists of a single list field of the element type
 * nested at {@code $COCollectionField}.
 */
public class ComplexObjectCollection {
	final static String FIELD_NAME_PREFIX = "$";
	final static String FIELD_NAME = FIELD_NAME_PREFIX + "COCollectionField";
	private final ComplexObject fInternalObject;

	private ComplexObjectCollection(ComplexObject co) {
		fInternalObject = co;
	}

	public static CollectionBuilder create(ComplexObjectType elementType) {
		return new CollectionBuilder(elementType);
	}

	/**
	 * The default facet is passed only when present; addTypeAttribute(IFacet) drops null and any
	 * facet that is not an ITypeFacetClass.
	 */
	public static ComplexObjectCollection createFromCollectionType(ComplexObjectCollectionType collectionType) {
		return create(collectionType.getElementType())
				.withName(collectionType.getTypeName())
				.withNamespace(collectionType.getNamespace())
				.addTypeAttribute(collectionType.getDefaultFacet().isPresent() ?
						(IFacet) collectionType.getDefaultFacet().get() : null)
				.build();
	}

	public String getName() {
		return fInternalObject.getSchema().getType().getName();
	}

	public boolean isAnonymous() {
		return fInternalObject.getSchema().getType().isAnonymous();
	}

	public ComplexObjectType getElementType() {
		// The cast relies on build() declaring FIELD_NAME as a "[*]" list field, which makes its
		// schema type a collection type.
		return ((ComplexObjectCollectionType)fInternalObject.getSchema().getFieldType(FIELD_NAME)).getElementType();
	}

	public ComplexObjectNamespace getNamespace() {
		return fInternalObject.getType().getNamespace();
	}

	public void setValue(int index, Object value) {
		fInternalObject.setRawValue(getFieldPath(index), value);
	}

	public IComplexAnyValue getValue(int index) {
		return fInternalObject.getValue(getFieldPath(index));
	}

	public Optional<String> getDefaultTypeFacetAttribute(String facetName) {
		return fInternalObject.getType().getDefaultFacetAttribute(facetName);
	}

	public Optional<SimpleMapFacet> getDefaultTypeFacet() {
		return fInternalObject.getType().getDefaultFacet();
	}

	public int size() {
		return fInternalObject.getValue(FIELD_NAME).asList().size();
	}


	/**
	 * Index 2 yields the path "$COCollectionField[2]".
	 */
	private IPath getFieldPath(int index) {
		return Path.forPath(FIELD_NAME+"["+index+"]");
	}

	public CollectionSerializerResult serialize() throws IOException {
		SerializerResult serializationResult = ComplexObjectSerializer.serialize(fInternalObject);
		// The result wraps the serializer's complex object in a new collection instance rather
		// than this one.
		return new CollectionSerializerResult(serializationResult, new ComplexObjectCollection(serializationResult.getComplexObject()));
	}

	public static CollectionSerializerResult deserialize(String json) throws IOException {
		SerializerResult deserializationResult = ComplexObjectSerializer.deserialize(json);
		return new CollectionSerializerResult(deserializationResult, new ComplexObjectCollection(deserializationResult.getComplexObject()));
	}

	public String toPersistedForm() throws IOException {
		return ComplexObjectSerializer.schemaToJson(fInternalObject.getSchema());
	}

	/**
	 * Only the schema is restored, matching toPersistedForm, so the returned collection holds no
	 * element values.
	 */
	public static ComplexObjectCollection fromPersistedForm(String persistedString) throws IOException {
		return new ComplexObjectCollection(new ComplexObject(ComplexObjectSerializer.schemaFromJson(persistedString).getType()));
	}

	/**
	 * Get a structural representation of the complex object collection as a map of jpath-legacy
	 * path to native XPath type object {@link XPathNode} pairs that describe the structure of
	 * the complex object collection.
	 *
	 * @return a map where the key is the jpath-legacy path to the field and value is an {@link XPathNode}
	 * instance describing the node.
	 */
	public Map<String, XPathNode> getStructureAsXpathMap() {
		return ComplexObjectStructureGenerator.getStructureAsXpathMap(fInternalObject);
	}

	/**
	 * Get a structural representation of the complex object collection as a simple map of jpath-legacy
	 * path to values.
	 *
	 * @return a map where the key is the jpath-legacy path to the field.
	 */
	public Map<String, Object> getStructureAsJpathMap() {
		return ComplexObjectStructureGenerator.getStructureAsJpathMap(fInternalObject);
	}

	/**
	 *  Returns an instance of {@link CollectionSerializerResult} holding a JSON string representing the
	 *  persisted data, containing a well-formed JSON string representation of the container collection.
	 */
	public CollectionSerializerResult toDataJson() throws IOException {
		// The internal object's data JSON is an object keyed by FIELD_NAME. Only that array is
		// kept, so {"$COCollectionField":[1,2]} is returned as [1,2]. Unknown nodes and types
		// carry over from the intermediate result.
		SerializerResult intermediateResult = fInternalObject.toDataJson();
		try {
			final JSONObject internalObjectDataJson = new JSONObject(intermediateResult.getJson());
			return new CollectionSerializerResult(this,
					intermediateResult.getUnknownNodes(),
					intermediateResult.getUnknownTypes(),
					internalObjectDataJson.getJSONArray(FIELD_NAME).toString());
		}
		catch (JSONException e) {
			// Parse failures are rethrown as IOException, so callers handle the same checked type
			// as the serializer throws.
			throw new IOException(e);
		}
	}

	/**
	 * A builder for a {@link ComplexObjectCollection} instance.
	 */
	public static final class CollectionBuilder {
		private final ComplexObjectType fElementType;
		private ComplexObjectNamespace fNamespace;
		private String fName;
		private IFacet fTypeFacet;

		CollectionBuilder(ComplexObjectType elementType) {
			fElementType = elementType;
		}

		public CollectionBuilder withName(String name) {
			fName = name;
			return this;
		}

		public CollectionBuilder withNamespace(ComplexObjectNamespace namespace) {
			fNamespace = namespace;
			return this;
		}

		public CollectionBuilder withNamespace(String namespaceName) {
			// A null name clears the namespace, so build() falls back to a fresh anonymous
			// namespace.
			fNamespace = namespaceName == null ? null : ComplexObjectNamespace.get(namespaceName);
			return this;
		}

		public CollectionBuilder addTypeAttribute(IFacet facet) {
			if (facet instanceof ITypeFacetClass)
				fTypeFacet = facet;

			return this;
		}

		public CollectionBuilder addTypeAttribute(String facetName, String facetValue) {
			// A facet previously set through addTypeAttribute(IFacet) that is not a SimpleMapFacet
			// is replaced here and lost. Repeated calls add to the same map facet.
			if (fTypeFacet == null || !(fTypeFacet instanceof SimpleMapFacet))
				fTypeFacet = new SimpleMapFacet();

			((SimpleMapFacet)fTypeFacet).addAttribute(facetName, facetValue);
			return this;
		}

		/**
		 * Returns a new instance of {@link ComplexObjectCollection} built based on the parameters of this
		 * {@code CollectionBuilder}.
		 */
		public ComplexObjectCollection build() {
			// The type facet is attached before the field, so it applies to the collection type,
			// not the list field.
			ComplexObjectSchema.SchemaBuilder builder = ComplexObjectSchema.create();
			if (fTypeFacet != null)
				builder.addTypeAttribute(fTypeFacet);

			// The element type is registered under FIELD_NAME + "[*]", which makes the single
			// field a list. With no namespace given, each build gets its own new anonymous
			// namespace.
			return new ComplexObjectCollection(
					new ComplexObject(
							fName,
							builder
								.withTypeName(fName)
								.withNamespace(fNamespace == null ? ComplexObjectNamespace.newAnonymousNamespace() : fNamespace)
								.addField(FIELD_NAME + "[*]", fElementType)
								.addFieldAttribute("up-shift-collection-level", "true")
								.build().getType()));
		}
	}
}
