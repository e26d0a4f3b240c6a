package com.glide.communications.nio;

import java.util.concurrent.ThreadFactory;
import java.util.function.UnaryOperator;

/**
 * What the caller hands the asynchronous client: the factory of its threads, and the
 * transformation applied to every result before it is queued.
 */
public interface IAsyncClientSupport {
	ThreadFactory getThreadFactory();

	UnaryOperator<AsyncHttpResponse> getResponseTransformation();
}
