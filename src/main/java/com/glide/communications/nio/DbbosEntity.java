package com.glide.communications.nio;

import com.glide.communications.DiskBackedBufferedOutputStream;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.BasicHttpEntity;

/**
* This is an entity based on the output stream created by an AsyncResponseConsumer.
* The raw input data is drawn from the output stream while the remaining metadata is from the entity.
 *
 * This should be considered an internal interface since instances of this class handover responsibility of the
 * input stream to the caller. I.e. the intended use is that the caller closes the input stream.
*/
class DbbosEntity extends BasicHttpEntity {

    private final HttpEntity fWrappedEntity;
    private final int fContentLength;

    public DbbosEntity(HttpEntity entity, DiskBackedBufferedOutputStream dbbos) throws IOException {
        fWrappedEntity = entity;
        // Length is the number of bytes actually buffered, not the declared Content-Length, so it
        // is also known for chunked or unsized bodies.
        fContentLength = dbbos.getCount();
        // From here the caller is responsible for closing this stream.
        this.setContent(dbbos.getInputStream());
    }

    @Override
    public boolean isChunked() {
        // Metadata is delegated to the original network entity, while content comes from the
        // buffered stream.
        return fWrappedEntity.isChunked();
    }

    @Override
    public long getContentLength() {
        return fContentLength;
    }

    @Override
    public Header getContentType() {
        return fWrappedEntity.getContentType();
    }

    @Override
    public Header getContentEncoding() {
        return fWrappedEntity.getContentEncoding();
    }
}
