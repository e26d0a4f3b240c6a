/*
 * A schema holds one object type, and SchemaBuilder makes it. The builder keeps dotted field paths
 * in a tree of nodes, one per path part. build turns that tree bottom-up into nested
 * ComplexObjectTypes: a node with children becomes an anonymous object type, and a "[*]" part
 * wraps its level in a collection type. getFieldType walks the built type back down by name.
 */
package com.draritra.cobject;

import java.util.LinkedHashMap;
import java.util.Map;

import com.draritra.cobject.facet.IFacet;
import com.draritra.cobject.facet.SimpleMapFacet;
import com.glide.path.PathSyntaxType;

/**
 * The schema of a complex object: an object type, built from field paths.
 */
public class ComplexObjectSchema implements IComplexObjectSchema {

	private final ComplexObjectType fType;

	ComplexObjectSchema(ComplexObjectType type) {
		fType = type;
	}

	public static SchemaBuilder create() {
		return new SchemaBuilder();
	}

	@Override
	public ComplexObjectType getType() {
		return fType;
	}

	/** The type of the field at a dotted path (indexes ignored), or null. */
	public ComplexObjectType getFieldType(String path) {
		// Each part loses a trailing bracket suffix before lookup, and each step goes through
		// getChildrenType. For "items[0].sku", where items is a collection of objects with sku,
		// "items" finds the collection, the next step looks in its element type, and "sku" gives
		// its type; an unknown part gives null.
		ComplexObjectType type = fType;
		ComplexObjectType fieldType = null;
		for (String part : path.split("\\.")) {
			IComplexObjectField field = type.getChildrenType().getFacetedChildrenMap().get(part.replaceAll("\\[.*\\]$", ""));
			if (field == null) {
				return null;
			}
			fieldType = field.getType();
			type = fieldType;
		}
		return fieldType;
	}

	/**
	 * Collects fields by path: "a.b" makes a field b in an anonymous object type under a, and a
	 * "[*]" suffix makes that level a collection.
	 */
	public static class SchemaBuilder {

		private static final class Node {
			final Map<String, Node> fChildren = new LinkedHashMap<>();
			ComplexObjectType fType;
			boolean fCollection;
			SimpleMapFacet fAttributes;
		}

		private final Node fRoot = new Node();
		private Node fLast;
		private String fTypeName;
		private ComplexObjectNamespace fNamespace;
		private SimpleMapFacet fTypeFacet;

		public SchemaBuilder pathSyntax(PathSyntaxType pathSyntax) {
			return this; // NODEPATH is the only syntax
		}

		public SchemaBuilder withTypeName(String name) {
			fTypeName = name;
			return this;
		}

		public SchemaBuilder withNamespace(ComplexObjectNamespace namespace) {
			fNamespace = namespace;
			return this;
		}

		public SchemaBuilder addTypeAttribute(IFacet facet) {
			if (facet instanceof SimpleMapFacet) {
				fTypeFacet = (SimpleMapFacet) facet;
			}
			return this;
		}

		/**
		 * A field added without a type takes ANY.
		 */
		public SchemaBuilder addField(String path) {
			return addField(path, ComplexObjectNamespace.ANY);
		}

		public SchemaBuilder addField(String path, ComplexObjectType type) {
			Node node = fRoot;
			for (String part : path.split("\\.")) {
				boolean collection = part.endsWith("[*]");
				// Paths that share a prefix share nodes: adding "a.b" and then "a.c" gives one
				// node a with two children.
				node = node.fChildren.computeIfAbsent(collection ? part.substring(0, part.length() - 3) : part, name -> new Node());
				// The flag is OR-ed, so once any path marks a level with "[*]", that level stays a
				// collection.
				node.fCollection |= collection;
			}
			// The type goes only on the last node of the path, and it is ignored if that node
			// later gets children.
			node.fType = type;
			fLast = node;
			return this;
		}

		/** An attribute of the field added last. */
		public SchemaBuilder addFieldAttribute(String name, String value) {
			// Attributes go to the node of the latest addField call, so addField must be called
			// before the first attribute.
			if (fLast.fAttributes == null) {
				fLast.fAttributes = new SimpleMapFacet();
			}
			fLast.fAttributes.addAttribute(name, value);
			return this;
		}

		public ComplexObjectSchema build() {
			// Each call builds new type objects from the current tree.
			return new ComplexObjectSchema(objectType(fTypeName, fNamespace, fRoot, fTypeFacet));
		}

		private static ComplexObjectType objectType(String name, ComplexObjectNamespace namespace, Node node, SimpleMapFacet facet) {
			Map<String, IComplexObjectField> fields = new LinkedHashMap<>();
			node.fChildren.forEach((fieldName, child) -> {
				// A node with children becomes an anonymous object type with no namespace or
				// facet; only a leaf keeps the type given to addField.
				ComplexObjectType type = child.fChildren.isEmpty() ? child.fType : objectType(null, null, child, null);
				ComplexObjectField<ComplexObjectType> field = new ComplexObjectField<>(fieldName,
						child.fCollection ? new ComplexObjectCollectionType(type) : type);
				if (child.fAttributes != null) {
					field.setFacet(child.fAttributes);
				}
				fields.put(fieldName, field);
			});
			// The ComplexObjectType constructor makes itself the parent of each field here.
			return new ComplexObjectType(name, namespace, fields, facet);
		}
	}
}
