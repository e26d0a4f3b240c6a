package com.glide.lock;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A named lock within this JVM: every instance of the same name shares one reentrant lock.
 */
public class JVMLock {

	private static final ConcurrentHashMap<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

	private final ReentrantLock fLock;

	public JVMLock(String name) {
		fLock = LOCKS.computeIfAbsent(name, n -> new ReentrantLock());
	}

	public void get() {
		fLock.lock();
	}

	public void release() {
		fLock.unlock();
	}
}
