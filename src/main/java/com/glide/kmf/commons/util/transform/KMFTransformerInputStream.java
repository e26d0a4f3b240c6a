/*
 * Wraps a source stream so reads return its bytes after they pass through a transformer. A read
 * that finds no pending output drives a START, CONTENT, FINISH state machine: start is called
 * once, then 4 KB source chunks go to content, and finish is called when the source ends. Output
 * gathered during that read is kept in fBuffer and handed out by fill across as many reads as
 * needed.
 */
package com.glide.kmf.commons.util.transform;

import com.glide.kmf.commons.transformer.IKMFTransformer;
import com.glide.kmf.commons.util.bytes.KMFBufferBuilder;
import com.glide.kmf.commons.util.bytes.KMFIdentifierUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KMFTransformerInputStream extends InputStream {

    private static final Logger CLASS_LOG = LoggerFactory.getLogger(KMFTransformerInputStream.class);

    private enum State {START, CONTENT, FINISH}

    private static final int BUFSIZ = 4 * 1024;

    private final InputStream fStream;

    private final IKMFTransformer fTransformer;

    /**
     * Created on first use and reused by every single-byte read.
     */
    private byte[] fReadBuf;

    private byte[] fBuffer;

    /**
     * fOffset and fLength mark the not-yet-returned part of fBuffer; a zero fLength means nothing
     * is pending.
     */
    private int fOffset = 0;

    private int fLength = 0;

    private State fState = State.START;

    public KMFTransformerInputStream(InputStream stream, IKMFTransformer transformer) {
        fStream = Objects.requireNonNull(stream, "The stream provided to the TransformerInputStream cannot be null");
        fTransformer = Objects.requireNonNull(transformer, "The transformer provided to the TransformerInputStream cannot be null");

        if (CLASS_LOG.isDebugEnabled()) {
            CLASS_LOG.debug(
                    "class={}, method=constructor, stream={}, transformer={}",
                    getClass().getSimpleName(),
                    KMFIdentifierUtil.generateId(fStream.toString()),
                    fTransformer.getClass().getSimpleName()
            );
        }
    }

    @Override
    public int read() throws IOException {
        if (fReadBuf == null) {
            this.fReadBuf = new byte[1];
        }
        int len = read(this.fReadBuf);
        // Masking gives a value from 0 to 255, which cannot be confused with the end-of-stream
        // value -1.
        return len > 0 ? this.fReadBuf[0] & 0xff : -1;
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        if (off < 0 || len < 0 || len > b.length - off) {
            throw new IndexOutOfBoundsException();
        }

        if (len == 0) {
            return 0;
        }

        // Pending output is drained before the transformer is driven again, which keeps output in
        // order.
        if (fLength != 0) {
            return fill(b, off, len);
        }

        if (fState == State.FINISH) {
            return -1;
        }

        try (KMFBufferBuilder builder = new KMFBufferBuilder()) {

            byte[] buffer = null;

            // Drive the transformer until it produces output or the source is exhausted
            while (builder.size() == 0 && fState != State.FINISH) {
                switch (fState) {

                    case START:
                        fTransformer.start(builder::write);
                        fState = State.CONTENT;
                        break;
                    case CONTENT:

                        if (buffer == null) {
                            buffer = new byte[BUFSIZ];
                        }

                        int read = fStream.read(buffer);
                        // At end of source finish may still emit bytes; the FINISH state makes
                        // later reads return -1 once pending bytes are gone.
                        if (read == -1) {
                            fTransformer.finish(builder::write);
                            fState = State.FINISH;
                            break;
                        }

                        // content may keep a chunk and emit nothing, in which case the loop reads
                        // another chunk.
                        fTransformer.content(buffer, 0, read, builder::write);
                        break;
                    default:
                        throw new UnsupportedOperationException(
                                "Unsupported state of TransformerInputStream encountered ");
                }
            }

            if (builder.size() != 0) {
                builder.build((array, offset, length) -> {
                    fBuffer = array;
                    fOffset = offset;
                    fLength = length;
                });
            }
        }

        if (fLength != 0) {
            return fill(b, off, len);
        }

        // Reached only when the source has ended and finish produced no output.
        return -1;
    }

    private int fill(final byte[] b, final int off, final int len) {
        // Copies at most len bytes and drops the buffer reference once it is fully read.
        int read = Math.min(len, fLength);
        System.arraycopy(fBuffer, fOffset, b, off, read);
        fOffset += read;
        fLength -= read;

        if (fLength == 0) {
            fBuffer = null;
        }

        return read;
    }

    @Override
    public int available() throws IOException {
        // Adds the pending transformed bytes to what the source reports, which counts bytes not
        // yet transformed.
        return fLength + fStream.available();
    }

    @Override
    public void close() throws IOException {
        fStream.close();
    }
}
