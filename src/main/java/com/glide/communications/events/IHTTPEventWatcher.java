package com.glide.communications.events;

/**
 * The caller's watcher of outbound HTTP calls.
 */
public interface IHTTPEventWatcher {
	void watch(HTTPEvent event);
}
