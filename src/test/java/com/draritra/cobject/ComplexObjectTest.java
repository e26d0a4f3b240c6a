/*
 * Tests for the complex object library: building objects on demand from path maps, nested maps and
 * lists; typed collections and their round trips; field equality, validation and parent rules; and
 * value conversion through data JSON, serialized form and JavaScript objects. Each test builds its
 * own objects, so the tests share no state and may run in any order.
 */
package com.draritra.cobject;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.mozilla.javascript.NativeObject;

import com.draritra.cobject.facet.Facet;
import com.draritra.cobject.facet.IFacet;
import com.draritra.cobject.facet.SimpleMapFacet;
import com.draritra.cobject.impl.IComplexObjectFieldParent;
import com.draritra.cobject.serializer.ComplexObjectSerializer;
import com.glide.path.InvalidPathException;
import com.glide.path.PathSyntaxType;

class ComplexObjectTest {

	/**
	 * Compares content, not text: JSONObject.similar ignores member order, and the actual JSON
	 * serves as the failure message. It only suits values whose data JSON is an object, since an
	 * array would not parse as a JSONObject.
	 */
	static void assertSameData(IComplexValue expected, IComplexValue actual) throws Exception {
		assertTrue(new JSONObject(expected.toDataJson().getJson()).similar(new JSONObject(actual.toDataJson().getJson())),
				actual.toDataJson().getJson());
	}

	@Test
	void buildsObjectsOnDemand() throws Exception {
		OnDemandComplexObject onDemand = new OnDemandComplexObject();
		// The two indexed paths under a.c are expected to make a.c a collection type with elements
		// 0 and 1.
		ComplexObject fromPaths = onDemand.createComplexObject(
				Map.of("a.b", 1, "a.c[0].d", "x", "a.c[1].d", "y", "flag", true), PathSyntaxType.NODEPATH);
		assertEquals(1, fromPaths.getValue("a.b").getValue());
		assertEquals("y", fromPaths.getValue("a.c[1].d").getValue());
		assertEquals(true, fromPaths.getValue("flag").getValue());
		assertInstanceOf(ComplexObjectCollectionType.class, fromPaths.getSchema().getFieldType("a.c"));

		// The same shape, given as nested maps and a list, is expected to give the same values and
		// again a collection type at a.c.
		ComplexObject fromMaps = onDemand.createComplexObject(
				Map.<Object, Object>of("a", Map.of("b", 1, "c", List.of(Map.of("d", "x"), Map.of("d", "y"))), "flag", true));
		assertEquals(1, fromMaps.getValue("a.b").getValue());
		assertEquals("y", fromMaps.getValue("a.c[1].d").getValue());
		assertEquals(2, fromMaps.getValue("a.c").asList().size());
		// A list given at a plain name comes back as the same list value.
		assertEquals(List.of("x", "y"), onDemand.createComplexObject(Map.of("tags", List.of("x", "y")), PathSyntaxType.NODEPATH).getValue("tags").getValue());
		assertInstanceOf(ComplexObjectCollectionType.class, fromMaps.getSchema().getFieldType("a.c"));

		// Mixed elements: a number stays a value, a map becomes a ComplexObject and a nested list
		// keeps its two items.
		ComplexValueList list = onDemand.createComplexValueList(List.of(1, Map.of("k", "v"), List.of(2, 3)));
		assertEquals(1, list.get(0).getValue());
		assertEquals("v", ((ComplexObject) list.get(1)).getValue("k").getValue());
		assertEquals(2, ((List<?>) list.get(2).getValue()).size());

		// An empty segment between the two dots must be rejected.
		assertThrows(InvalidPathException.class, () -> onDemand.createComplexObject(Map.of("a..b", 1), PathSyntaxType.NODEPATH));
		// The [] append suffix: the map makes items[0] with sku A, and setRawValue appends
		// items[1] with sku B.
		ComplexObject appended = onDemand.createComplexObject(Map.of("items[].sku", "A"), PathSyntaxType.NODEPATH);
		appended.setRawValue("items[].sku", "B");
		assertTrue(new JSONObject("{\"items\":[{\"sku\":\"A\"},{\"sku\":\"B\"}]}").similar(new JSONObject(appended.toDataJson().getJson())));
	}

	@Test
	void collections() throws Exception {
		ComplexObjectType point = ComplexObjectSchema.create().addField("x").addField("y").build().getType();
		ComplexObjectCollection points = ComplexObjectCollection.create(point).withName("points").withNamespace("geo")
				.addTypeAttribute("unit", "cm").build();
		// An empty collection gives "[]" as data JSON and size 0.
		assertEquals("[]", points.toDataJson().getJson());
		assertEquals(0, points.size());

		for (int i = 0; i < 2; i++) {
			ComplexObject p = new ComplexObject(point);
			p.setRawValue("x", i);
			p.setRawValue("y", 10 + i);
			// setValue at indexes 0 then 1 grows the collection to two elements.
			points.setValue(i, p);
		}
		assertEquals(2, points.size());
		assertEquals(11, ((ComplexObject) points.getValue(1).getValue()).getValue("y").getValue());
		assertTrue(new JSONArray("[{\"x\":0,\"y\":10},{\"x\":1,\"y\":11}]").similar(new JSONArray(points.toDataJson().getJson())));

		// Serializing keeps the data, the name, the namespace and the element type.
		ComplexObjectCollection back = ComplexObjectCollection.deserialize(points.serialize().getJson()).getCollection();
		assertTrue(new JSONArray(points.toDataJson().getJson()).similar(new JSONArray(back.toDataJson().getJson())));
		assertEquals("points", back.getName());
		assertEquals("geo", back.getNamespace().getName());
		assertEquals(point, back.getElementType());

		// The persisted form keeps the element type and the unit attribute but no elements, so the
		// size is 0 afterwards.
		ComplexObjectCollection persisted = ComplexObjectCollection.fromPersistedForm(points.toPersistedForm());
		assertEquals(point, persisted.getElementType());
		assertEquals(Optional.of("cm"), persisted.getDefaultTypeFacetAttribute("unit"));
		assertEquals(0, persisted.size());

		// A collection's structure lists its element's fields: XPaths with a leading slash, jpaths
		// bare.
		assertEquals(Set.of("/x", "/y"), points.getStructureAsXpathMap().keySet());
		assertEquals(Set.of("x", "y"), points.getStructureAsJpathMap().keySet());
	}

	@Test
	void fields() {
		SimpleMapFacet facet = new SimpleMapFacet();
		facet.addAttribute("k", "v");
		ComplexObjectType any = ComplexObjectNamespace.ANY;
		IComplexObjectField field = ComplexObjectField.newField("name", any, List.<IFacet>of(facet));
		// Equality covers name, type and facets: each unequal field below differs in exactly one
		// of them.
		assertEquals(field, ComplexObjectField.newField("name", any, List.<IFacet>of(facet)));
		assertNotEquals(field, ComplexObjectField.newField("name", any));
		assertNotEquals(field, ComplexObjectField.newField("other", any, List.<IFacet>of(facet)));
		assertNotEquals(field, ComplexObjectField.newField("name", ComplexObjectCollectionType.LIST, List.<IFacet>of(facet)));

		// A name starting with a digit, a null type and a facet for a plain String are each
		// rejected.
		assertThrows(IllegalArgumentException.class, () -> ComplexObjectField.newField("1bad", any));
		assertThrows(IllegalArgumentException.class, () -> ComplexObjectField.newField("ok", (ComplexObjectType) null));
		assertThrows(IllegalArgumentException.class,
				() -> ComplexObjectField.newField("ok", any, List.of(Facet.newFacetFor(String.class, "v"))));

		IComplexObjectFieldParent parent = new IComplexObjectFieldParent() {
		};
		// Setting the same parent twice is accepted; only a different parent throws.
		field.setFieldParent(parent);
		field.setFieldParent(parent);
		assertThrows(IllegalStateException.class, () -> field.setFieldParent(new IComplexObjectFieldParent() {
		}));
		// A field's facets cannot be replaced after it is made.
		assertThrows(UnsupportedOperationException.class, () -> field.setFacet(facet));

		ComplexObjectType point = ComplexObjectSchema.create().addField("x").build().getType();
		for (ComplexObjectType type : List.of(point, ComplexObjectCollectionType.LIST)) {
			// A field's type facet is its type's asFacet, for a schema type and a list type alike.
			assertEquals(List.of(type.asFacet()), List.copyOf(ComplexObjectField.newField("f", type).getFacetsForClasses(true, ComplexObjectType.class)));
		}
		assertTrue(new ComplexValue(null, "v").getFacetsForClasses(true, ComplexObjectType.class).isEmpty());
	}

	@Test
	void serializesValues() throws Exception {
		ComplexObject object = new OnDemandComplexObject().createComplexObject(
				Map.of("a.b", 1, "a.c[0]", "x", "n", "s", "d", 1.5), PathSyntaxType.NODEPATH);
		// Round trip through the serialized form must give the same data.
		assertSameData(object, ComplexObjectSerializer.deserialize(object.serialize().getJson()).getComplexObject());

		ComplexObject fresh = new ComplexObject(object.getType());
		fresh.fromDataJson(object.toDataJson().getJson());
		assertSameData(object, fresh);
		// Members the type cannot place are reported as unknown nodes instead of failing the read.
		assertEquals(List.of("unknown"), List.copyOf(fresh.fromDataJson("{\"unknown\": 1}").getUnknownNodes()));

		// The JavaScript form is expected to be a NativeObject whose members are the object's
		// values.
		Object js = object.toJavaScriptObject();
		assertEquals("s", ((NativeObject) js).get("n"));
		assertSameData(object, new ComplexObject(object.getType()).fromJavaScriptObject(js));
	}
}
