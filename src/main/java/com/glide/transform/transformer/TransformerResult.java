package com.glide.transform.transformer;

import java.util.Map;

import com.glide.transform.ConverterResult;

/**
 * A transformed row, by symbol, and the object an output strategy built from it.
 */
public class TransformerResult {

	private final Map<String, ConverterResult> fRow;
	private Object fObject;

	public TransformerResult(Map<String, ConverterResult> row) {
		fRow = row;
	}

	public Map<String, ConverterResult> getRow() {
		return fRow;
	}

	public Object getObject() {
		return fObject;
	}

	public void setObject(Object object) {
		fObject = object;
	}
}
