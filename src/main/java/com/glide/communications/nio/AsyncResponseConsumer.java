package com.glide.communications.nio;

import com.glide.communications.DiskBackedBufferedOutputStream;
import com.glide.util.GlideProperties;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.http.ContentTooLongException;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.nio.ContentDecoder;
import org.apache.http.nio.IOControl;
import org.apache.http.nio.protocol.AbstractAsyncResponseConsumer;
import org.apache.http.protocol.HttpContext;

/**
 * An entity consumer that supports large/streams responses.
 * Responses greater than GLIDE_HTTPASYNC_RESPONSEFILE_BYTES are written to disk.
 */
class AsyncResponseConsumer extends AbstractAsyncResponseConsumer<HttpResponse> {

    public static final String GLIDE_HTTPASYNC_RESPONSEFILE_BYTES = "glide.http.async.responsefile_bytes";

    /**
     * Read once at class load, so later property changes are not seen. The default of 1024*1024
     * bytes is kept in memory before the body spills to a temp file.
     */
    private static final int IN_MEMORY_THRESHOLD = GlideProperties.getInt(GLIDE_HTTPASYNC_RESPONSEFILE_BYTES, 1024*1024);
    private static final String TEMP_FILE_SUFFIX = "tmp";
    private static final String TEMP_FILE_PREFIX = QueueProducerHttpClient.class.getSimpleName();
    private volatile HttpResponse fResponse;
    private volatile DiskBackedBufferedOutputStream fDbbos;
    private volatile HttpEntity fEntity;
    private volatile int fBufferSize;
    private static final int MAX_BUFFER_SIZE = 32768; // 32k

    @Override
    protected void onResponseReceived(HttpResponse response) throws IOException {
        fResponse = response;
    }

    @Override
    protected void onEntityEnclosed(HttpEntity entity, ContentType contentType) throws IOException {
        fEntity = entity;
        long len = entity.getContentLength();
        // Bodies over Integer.MAX_VALUE are rejected because the buffered byte count and
        // DbbosEntity's length are ints.
        if (len > Integer.MAX_VALUE) {
            throw new ContentTooLongException(String.format("Entity content is too long: %,d", len));
        }
        // The read buffer is sized to the declared length, capped at 32k. For example, a
        // 1,000-byte body gets a 1,000-byte buffer. A zero or unknown (negative) length uses the
        // full 32k.
        if (len > 0) {
            fBufferSize = Math.min((int)len, MAX_BUFFER_SIZE);
        }
        else {
            fBufferSize = MAX_BUFFER_SIZE;
        }
        fDbbos = new DiskBackedBufferedOutputStream(fBufferSize, IN_MEMORY_THRESHOLD, TEMP_FILE_PREFIX, TEMP_FILE_SUFFIX);
    }

    @Override
    protected void onContentReceived(ContentDecoder decoder, IOControl ioControl) throws IOException {
        // A new heap buffer is made on each call. It must be heap-backed because its array() is
        // written out directly.
        ByteBuffer buffer = ByteBuffer.allocate(fBufferSize);
        int bytesRead;

        // This may not happen all at once. If the size of the buffer is smaller than the content, multiple calls
        // will be made to onContentReceived
        while ((-1 != (bytesRead = decoder.read(buffer))) && (0 != bytesRead)) {
            // The loop stops at -1 (end of stream) or 0 (nothing more available yet). In the
            // second case the reactor calls again when more bytes arrive.
            fDbbos.write(buffer.array(), 0, bytesRead);
            buffer.clear();
        }
    }

    @Override
    protected void releaseResources() {
        // shallow reset resources since they are used by the caller
        // DO NOT close/invoke abort because the caller still has access to the content.
        fResponse = null;
        fEntity = null;
        // Null-checked because fDbbos is only created once an entity arrives.
        if (null != fDbbos) {
            fDbbos.close();
            fDbbos = null;
        }
    }

    @Override
    protected HttpResponse buildResult(HttpContext httpContext) throws IOException {
        // Content now comes from the buffered bytes. The original entity supplies only metadata
        // such as type and encoding.
        if (null != fDbbos) fResponse.setEntity(new DbbosEntity(fEntity, fDbbos));
        return fResponse;
    }

}
