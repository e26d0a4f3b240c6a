package com.glide.transform.cobject;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.xpath.XPathConstants;

import com.draritra.cobject.ComplexObject;
import com.draritra.cobject.ComplexObjectCollectionType;
import com.draritra.cobject.ComplexObjectType;
import com.draritra.cobject.IComplexObjectField;
import com.draritra.cobject.facet.SimpleMapFacet;
import com.draritra.cobject.path.XPathNode;

/**
 * The structure of a complex object's type: every field by XPath (/a/b) and by jpath (a.b[*].c).
 * A field with the attribute up-shift-collection-level="true" adds no level of its own: its
 * elements' fields stand where it stands.
 */
public class ComplexObjectStructureGenerator {

	private static final String UP_SHIFT = "up-shift-collection-level";

	/** XPath of each field to its node. */
	public static Map<String, XPathNode> getStructureAsXpathMap(ComplexObject object) {
		Map<String, XPathNode> xpaths = new LinkedHashMap<>();
		walk(object.getType(), "", "", xpaths, new LinkedHashMap<>());
		return xpaths;
	}

	/** jpath of each field to its type. */
	public static Map<String, Object> getStructureAsJpathMap(ComplexObject object) {
		Map<String, Object> jpaths = new LinkedHashMap<>();
		walk(object.getType(), "", "", new LinkedHashMap<>(), jpaths);
		return jpaths;
	}

	private static void walk(ComplexObjectType type, String xpath, String jpath, Map<String, XPathNode> xpaths, Map<String, Object> jpaths) {
		for (IComplexObjectField field : type.getFacetedChildrenMap().values()) {
			boolean collection = field.getType() instanceof ComplexObjectCollectionType;
			ComplexObjectType inner = collection ? ((ComplexObjectCollectionType) field.getType()).getElementType() : field.getType();
			if (isUpShifted(field)) {
				walk(inner, xpath, jpath, xpaths, jpaths);
				continue;
			}
			String fieldXpath = xpath + "/" + field.getName();
			String fieldJpath = (jpath.isEmpty() ? "" : jpath + ".") + field.getName() + (collection ? "[*]" : "");
			xpaths.put(fieldXpath, new XPathNode(field.getName(),
					collection ? XPathConstants.NODESET : inner.isObject() ? XPathConstants.NODE : XPathConstants.STRING, collection));
			jpaths.put(fieldJpath, field.getType());
			walk(inner, fieldXpath, fieldJpath, xpaths, jpaths);
		}
	}

	private static boolean isUpShifted(IComplexObjectField field) {
		return field.getFacetsForClasses(false, SimpleMapFacet.class).stream()
				.anyMatch(facet -> "true".equals(((SimpleMapFacet) facet).getAttributes().get(UP_SHIFT)));
	}
}
