package com.glide.transform.transformer;

import java.util.Map;

import com.glide.transform.transformer.exceptions.TransformerException;

/**
 * Reads values out of a document by query expressions, one per symbol.
 */
public interface IQueryStrategy {

	Map<String, Object> getElements(Object data, Map<String, String> queryExpressions) throws TransformerException;
}
