package com.glide.collections;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SncCollectionsTest {

	record Item(String key, int n) implements IKeyed<String> {
	}

	@Test
	void sizesAndWrappers() {
		assertEquals(17, SncCollections.mapSizeFor(12));
		Map<String, Item> map = SncCollections.mapOf(new Item("a", 1), new Item("a", 2), new Item("b", 3));
		assertEquals(2, map.size());
		assertEquals(2, map.get("a").n());
		Set<String> set = SncCollections.unmodifiableSetOf("x", "y");
		assertThrows(UnsupportedOperationException.class, () -> set.add("z"));
		assertThrows(UnsupportedOperationException.class,
				() -> SncCollections.unmodifiableMapOf(new Item("c", 1)).remove("c"));
	}
}
