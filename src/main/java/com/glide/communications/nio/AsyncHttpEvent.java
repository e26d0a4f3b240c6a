package com.glide.communications.nio;

import com.glide.communications.HTTPClient;
import com.glide.communications.events.HTTPEvent;
import com.glide.communications.events.IHTTPEventWatcher;

import java.time.Instant;

/**
 * Event notification handling for async http events. Since we need these events in another thread, returned
 * responses must be notified when the content of the response is accessed.
 *
 * Because of the discarding mechanism, we must also notify when the response is discarded.
 */
class AsyncHttpEvent {
    private boolean fNotified = false;
    private HTTPEvent fEvent;
    /**
     * Set when the response or failure is wrapped, and exposed as the time the response was
     * received.
     */
    private Instant fEventTime = Instant.now();

    AsyncHttpEvent(HTTPEvent event) {
        fEvent = event;
    }

    Instant getEventTime() {
        return fEventTime;
    }

    /**
     * Hands the event to the watcher at most once. If no watcher is registered yet, fNotified
     * stays false so a later access can still report it.
     */
    void notifyIfNecessary() {
        if (fNotified) return;
        IHTTPEventWatcher watcher = HTTPClient.getHTTPEventWatcher();
        if (null == watcher) return;
        watcher.watch(fEvent);
        fNotified = true;
    }
}
