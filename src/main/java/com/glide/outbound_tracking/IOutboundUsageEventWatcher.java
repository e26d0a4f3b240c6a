package com.glide.outbound_tracking;

/**
 * The caller's watcher of outbound requests, told of each URI.
 */
public interface IOutboundUsageEventWatcher {
	void watch(RequestUri uri);
}
