package com.glide.transform.transformer;

import java.util.List;
import java.util.Map;

/**
 * Builds the output object of a transformation, one record at a time.
 */
public interface ITransformerOutputStrategy {

	void newRecord();

	void newRecord(Map<String, Object> pathMap);

	/** Adds a value at key, whose [*] levels take the indexes, outermost first. */
	void add(Object value, List<?> outerFirstIndexes, String key);

	Object getObject();
}
