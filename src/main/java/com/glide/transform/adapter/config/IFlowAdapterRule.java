package com.glide.transform.adapter.config;

/**
 * Marks an adapter rule offered to flows.
 */
public interface IFlowAdapterRule {
}
