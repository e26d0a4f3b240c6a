/*
 * Checks that OutputMapper with a ComplexObjectOutputStrategy turns a row of ConverterResults,
 * keyed by output field name, into a ComplexObject. List-valued results hold nested rows whose
 * keys carry [*] markers, and the mapper expands them into indexed fields such as items[1].id. A
 * key with more [*] levels than the schema field must raise MismatchedCardinalityException naming
 * the joined source path. Two nested list levels must also map.
 */
package com.glide.transform.transformer;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.draritra.cobject.ComplexObject;
import com.draritra.cobject.ComplexObjectSchema;
import com.draritra.cobject.ComplexObjectType;
import com.glide.transform.ConverterResult;
import com.glide.transform.transformer.exceptions.MismatchedCardinalityException;

class OutputMapperTest {

	static ConverterResult value(String path, Object value) {
		return new ConverterResult(TransformerRule.createRule("s", path), value, Map.of());
	}

	/**
	 * Builds one nested row; the key parameter lets a caller give the id a list depth that differs
	 * from the schema's.
	 */
	static Map<String, ConverterResult> item(String key, Object id) {
		Map<String, ConverterResult> item = new LinkedHashMap<>();
		item.put(key, value("$.id", id));
		item.put("items[*].label", value("$.label", "l" + id));
		return item;
	}

	@Test
	void mapsRowsIntoComplexObjects() throws Exception {
		ComplexObjectType type = ComplexObjectSchema.create().addField("name").addField("items[*].id").addField("items[*].label").build().getType();
		Map<String, ConverterResult> row = new LinkedHashMap<>();
		row.put("name", value("$.name", "n"));
		// The two nested rows become items[0] and items[1], in list order.
		row.put("items", value("$.items", List.of(item("items[*].id", 1), item("items[*].id", 2))));
		TransformerResult result = new OutputMapper(new ComplexObjectOutputStrategy(type)).map(new TransformerResult(row));
		ComplexObject object = (ComplexObject) result.getObject();
		assertEquals("n", object.getValue("name").getValue());
		assertEquals(2, object.getValue("items[1].id").getValue());
		assertEquals("l1", object.getValue("items[0].label").getValue());

		// items[*].id[*] has one more list level than the schema field items[*].id.
		row.put("items", value("$.items", List.of(item("items[*].id[*]", 1))));
		MismatchedCardinalityException error = assertThrows(MismatchedCardinalityException.class,
				() -> new OutputMapper(new ComplexObjectOutputStrategy(type)).map(new TransformerResult(row)));
		// The reported source path joins the outer and inner paths: $.items followed by $.id.
		assertEquals("$.items$.id", error.getSourcePath());

		ComplexObjectType nested = ComplexObjectSchema.create().addField("a[*].b[*].id").addField("a[*].b[*].tags[*]").build().getType();
		List<Map<String, ConverterResult>> bs = new ArrayList<>();
		for (int j = 0; j < 2; j++) {
			bs.add(Map.of("a[*].b[*].id", value("$.id", j),
					"a[*].b[*].tags[*]", value("$.tags", List.of(Map.of("a[*].b[*].tag", value("$.t", "t" + j))))));
		}
		// Three levels: a holds one row, whose b holds two rows, each with a one-entry tags list.
		Map<String, ConverterResult> a = Map.of("a[*].b", value("$.b", bs));
		ComplexObject tree = (ComplexObject) new OutputMapper(new ComplexObjectOutputStrategy(nested))
				.map(new TransformerResult(new LinkedHashMap<>(Map.of("a", value("$.a", List.of(a)))))).getObject();
		assertEquals(1, tree.getValue("a[0].b[1].id").getValue());
		assertEquals("t1", tree.getValue("a[0].b[1].tags[0]").getValue());
	}
}
