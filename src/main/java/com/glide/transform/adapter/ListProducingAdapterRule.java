package com.glide.transform.adapter;

/**
 * An adapter rule whose value is a list; a transformer rule that starts with one is composite.
 */
public abstract class ListProducingAdapterRule extends AdapterRule {

	protected ListProducingAdapterRule(String id, String name) {
		super(id, name);
	}
}
