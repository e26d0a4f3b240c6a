package com.glide.transform.transformer;

import com.glide.transform.transformer.exceptions.RecordSizeTooLargeException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * CharsStreamReader reads the input stream to provide char buffers.
*/

public class CharsStreamReader extends StreamReader {
    /**
     * The buffer specific to this subclass.
     */
    private final CharBuffer fCharBuffer;

    /**
     * Decoder to use from bytes to chars.
     */
    private final CharsetDecoder fDecoder;

    /**
     * The event to use when the incoming stream has reached its end.
     */
    private final CharsResult fEosCharsResult = new CharsResult(null, -1);

    /**
     * Constructor using the default buffer size and UTF-8 for decoding.
     *
     * @param byteChannel
     */
    public CharsStreamReader(ReadableByteChannel byteChannel) {
        // The default capacity of 4096 is used for both the byte buffer and the char buffer.
        this(byteChannel, 4096, null);
    }

    /**
     * Constructor allowing client to supply the buffer size, and using UTF-8 for decoding.
     *
     * @param byteChannel
     * @param bufferLimit
     */
    public CharsStreamReader(ReadableByteChannel byteChannel, int bufferLimit) {
        this(byteChannel, bufferLimit, null);
    }

    /**
     * Constructor allowing client to supply the charset for decoding, and using the default buffer size.
     *
     * @param byteChannel
     * @param charset
     */
    public CharsStreamReader(ReadableByteChannel byteChannel, Charset charset) {
        this(byteChannel, 4096, charset);
    }

    /**
     * Constructor allowing client to supply the buffer size and charset for decoding.
     *
     * @param byteChannel
     * @param bufferLimit
     * @param charset
     */
    public CharsStreamReader(ReadableByteChannel byteChannel, int bufferLimit, Charset charset) {
        fByteChannel = byteChannel;
        // Both buffers get the same capacity, so one read returns at most bufferLimit bytes' worth
        // of decoded chars.
        fReadBuffer = ByteBuffer.allocate(bufferLimit);
        fReadBuffer.flip();
        fCharBuffer = CharBuffer.allocate(bufferLimit);
        // A null charset means UTF-8. The decoder is created once and kept for the life of the
        // reader; a byte it cannot decode becomes U+FFFD, so the stream goes on past it.
        charset = (null == charset) ? StandardCharsets.UTF_8 : charset;
        fDecoder = charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
    }

    /**
     * Read the next set of chars from the stream.
     */
    @Override
    public CharsResult read() throws RecordSizeTooLargeException, IOException {
        // Both buffers are reused on every call, so a returned CharsResult is only valid until the
        // next read overwrites its buffer.
        fReadBuffer.compact();
        fCharBuffer.clear();

        // A channel may return 0 bytes, which yields an empty buffer with status 0 rather than end
        // of stream.
        int bytesRead = fByteChannel.read(fReadBuffer);
        // At end of stream the channel is closed and the shared result is returned, with a null
        // buffer and status -1.
        if (-1 == bytesRead) {
            fByteChannel.close();
            return fEosCharsResult;
        }

        // Flip so the decoder sees the bytes just read, after any undecoded bytes carried over
        // from the last read (the start of a character split between reads).
        fReadBuffer.flip();
        // Passing false tells the decoder that more input may follow.
        fDecoder.decode(fReadBuffer, fCharBuffer, false);
        // Flip so the caller reads from 0 up to the decoded length.
        fCharBuffer.flip();

        return new CharsResult(fCharBuffer, 0);
    }

    /**
     * Subclass of the parent Result for this subclass's returning data.
     */
    public class CharsResult extends Result {
        /**
         * The data attribute having the char buffer read during a stream read.
         */
        final CharBuffer fCharsRead;

        /**
         * Constructor
         * @param charsRead
         * @param status
         */
        public CharsResult(CharBuffer charsRead, int status) {
            fCharsRead = charsRead;
            fStatus = status;
        }

        /**
         * Getter exposing the characters read
         * @return
         */
        public CharBuffer getCharsRead() {
            return fCharsRead;
        }
    }
}
