package com.glide.caller;

/**
 * A call that returns a value and may throw E.
 */
@FunctionalInterface
public interface ICallable<T, E extends Throwable> {
	T call() throws E;
}
