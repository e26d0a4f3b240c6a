package com.glide.transform;

import java.util.Map;

import com.glide.transform.transformer.TransformerRule;

/**
 * A value on its way through the adapter rules of a transformer rule, with the parameters the
 * rules may read and whether a rule matched.
 */
public class ConverterResult {

	private final TransformerRule fTransformerRule;
	private final Map<String, Object> fParameters;
	private Object fValue;
	private boolean fMatched;

	public ConverterResult(TransformerRule transformerRule, Object value, Map<String, Object> parameters) {
		fTransformerRule = transformerRule;
		fValue = value;
		fParameters = parameters;
	}

	public Object getValue() {
		return fValue;
	}

	public void setValue(Object value) {
		fValue = value;
	}

	public String getStringValue() {
		return fValue == null ? null : fValue.toString();
	}

	public Map<String, Object> getParameters() {
		return fParameters;
	}

	public boolean isMatched() {
		return fMatched;
	}

	public void setMatched(boolean matched) {
		fMatched = matched;
	}

	public TransformerRule getTransformerRule() {
		return fTransformerRule;
	}
}
