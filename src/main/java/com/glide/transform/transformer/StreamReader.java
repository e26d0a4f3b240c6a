package com.glide.transform.transformer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

import com.glide.transform.transformer.exceptions.RecordSizeTooLargeException;

/**
 * Reads a channel one chunk at a time.
 */
public abstract class StreamReader {

	protected ReadableByteChannel fByteChannel;
	protected ByteBuffer fReadBuffer;

	public abstract Result read() throws RecordSizeTooLargeException, IOException;

	/** The outcome of a read: status -1 at the end of the stream. */
	public abstract class Result {
		protected int fStatus;

		public int getStatus() {
			return fStatus;
		}
	}
}
