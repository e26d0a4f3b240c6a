package com.glide.transform.adapter;

import java.util.Map;

import com.glide.transform.ConverterResult;
import com.glide.transform.adapter.exceptions.AdapterRuleException;
import com.glide.util.Log;

/**
 * A rule that changes the value of a ConverterResult.
 */
public abstract class AdapterRule {

	private final String fId;
	private final String fName;

	protected AdapterRule() {
		this(null, null);
	}

	public AdapterRule(String id, String name) {
		fId = id;
		fName = name;
	}

	public abstract AdapterRuleType getRuleType();

	public abstract Map<String, String> getSerializableFields();

	protected abstract ConverterResult evaluate0(ConverterResult result) throws AdapterRuleException;

	/** Applies the rule to the result and returns the new value. */
	public Object evaluate(ConverterResult result) throws AdapterRuleException {
		ConverterResult evaluated = evaluate0(result);
		return evaluated == null ? null : evaluated.getValue();
	}

	protected void logInfo(String message) {
		Log.info(getClass().getSimpleName() + ": " + message);
	}
}
