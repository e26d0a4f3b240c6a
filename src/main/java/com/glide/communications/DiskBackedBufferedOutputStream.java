package com.glide.communications;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.apache.commons.io.input.AutoCloseInputStream;
import org.apache.commons.io.output.DeferredFileOutputStream;

/**
 * Buffers what is written in memory up to a threshold, then in a temporary file. It can be read
 * back any number of times, before or after it is closed.
 */
public class DiskBackedBufferedOutputStream extends DeferredFileOutputStream {

	public DiskBackedBufferedOutputStream(int bufferSize, int inMemoryThreshold, String tmpPrefix, String tmpSuffix) {
		super(inMemoryThreshold, bufferSize, tmpPrefix, tmpSuffix, null);
	}

	@Override
	protected void thresholdReached() throws IOException {
		super.thresholdReached();
		getFile().deleteOnExit();
	}

	public int getCount() {
		return (int) getByteCount();
	}

	/** A new stream over everything written so far. */
	public InputStream getInputStream() throws IOException {
		flush();
		return isInMemory() ? new ByteArrayInputStream(getData()) : new FileInputStream(getFile());
	}

	/** As getInputStream, closed by itself once read to the end. */
	public InputStream getAutoClosingInputStream() throws IOException {
		return new AutoCloseInputStream(getInputStream());
	}

	@Override
	public void close() {
		try {
			super.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
