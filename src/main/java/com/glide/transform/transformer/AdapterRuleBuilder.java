/*
 * Subclasses supply the rule list; thenAdaptWith appends to it in call order and returns the
 * builder for chaining.
 */
package com.glide.transform.transformer;

import java.util.List;

import com.glide.transform.adapter.AdapterRule;

/**
 * A builder that collects adapter rules in order.
 */
public abstract class AdapterRuleBuilder<B extends AdapterRuleBuilder<B>> {

	protected abstract List<AdapterRule> adapterRules();

	@SuppressWarnings("unchecked")
	public B thenAdaptWith(AdapterRule adapterRule) {
		adapterRules().add(adapterRule);
		// Unchecked cast, correct only when a subclass names itself as B.
		return (B) this;
	}
}
