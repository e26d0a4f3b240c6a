/*
 * Streams JSON text from a byte channel (or takes a whole document) into a growing character
 * buffer and cuts it into record strings one at a time. When a record path is set,
 * canLocatePathTarget first trims the buffer to start at that path's value. After that,
 * getNextObject asks the parser's object iterator for each child: a complete child is returned,
 * and a partial one stays buffered until fillBuffer appends the next chunk. An instance built on
 * another one shares its CharsStreamReader and extracts a single out-of-band element from the same
 * chunks. It reuses the parent's last read result and refresh flag, so a chunk is not read twice.
 * Callers call getNextObject repeatedly and use getStreamState to tell a null meaning "need more
 * data" (PARTIAL) from one meaning "done" (FINISHED).
 */
package com.glide.transform.transformer;

import com.glide.transform.transformer.exceptions.InvalidPathException;
import com.glide.transform.transformer.exceptions.InvalidPathStructureException;
import com.glide.transform.transformer.exceptions.RecordSizeTooLargeException;
import com.glide.transform.transformer.exceptions.TransformerException;
import com.glide.util.GlideProperty;
import com.draritra.util.StringUtil;

import java.io.IOException;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static com.glide.transform.transformer.StreamParserState.STREAM_PARSER_FINISHED;
import static com.glide.transform.transformer.StreamParserState.STREAM_PARSER_IN_PROGRESS;
import static com.glide.transform.transformer.StreamParserState.STREAM_PARSER_NOT_STARTED;
import static com.glide.transform.transformer.StreamParserState.STREAM_PARSER_PARTIAL;
import static com.glide.transform.transformer.StreamParserState.STREAM_PARSER_WHOLE;

/**
 * An JSON parser which can handle large files that cannot
 * fit into memory all at once. As a parser strategy, it embeds
 * the functionality of:
 *  some logic needed for extracting elements from collection-based
 * structures.
 *
 */
public class JsonStreamParserStrategy implements IStreamParserStrategy {

    /**
     * One parser per instance; its iterator and path searches keep their position across calls, so
     * the buffer must only be trimmed in the ways the methods below do.
     */
    private final JsonStreamParser fParser;
    private JsonStreamParser.ObjectIterator fObjectIterator;

    private final ReadableByteChannel fByteChannel;
    /**
     * Holds the unconsumed text; consumed prefixes are deleted, so indexes into it are relative to
     * the current front.
     */
    private StringBuilder fJson = new StringBuilder(CHAR_BUFFER_INIT_SIZE);
    private final String fRecordPath;
    /**
     * Tokens after the leading top-of-path token, which canLocatePathTarget requires to be
     * PATH_TOP_CHAR.
     */
    private final String[] fParserPath; // JSON Path split into tokens
    private boolean fPathTargetLocated;
    private StreamParserState fStreamState;
    private final CharsStreamReader fStreamReader;
    private final Charset fCharset;
    /**
     * Scan offset inside fJson where the parser resumes after a partial read; reset to 0 once a
     * record is cut off.
     */
    private int fCurrentIndex;
    private CharsStreamReader.CharsResult fResult;
    /**
     * Non-null only for the out-of-band instance; it points at the instance whose chunks this one
     * reuses.
     */
    private final JsonStreamParserStrategy fCascadedParserStrategy; // cascaded
    private boolean fTargetElementLocated;
    /**
     * Set when this instance received a fresh chunk; a cascaded child clears it on the parent
     * after copying the chunk, so each chunk is appended to the child at most once.
     */
    private boolean fBufferRefreshed;
    private final String fElementPath;
    private boolean fBeginElementFound;
    /**
     * Becomes true when this instance has nothing more to produce; the cascaded child reads the
     * parent's flag to decide whether to read the shared stream itself.
     */
    private boolean fAggregateCompletionState;

    // Initial buffer length when reading from JSON stream.
    private static final int CHAR_BUFFER_INIT_SIZE = 2048;

    // The maximum size that the char buffer can grow to when reading from a JSON stream.
    private static final String CHAR_BUFFER_MAX_SIZE_PROPERTY_NAME = "com.glide.transform.json.char_buffer_max_size";
    /**
     * Upper bound, in chars, on the buffer length; fillBuffer throws RecordSizeTooLargeException
     * when a single record has not closed by then.
     */
    static final GlideProperty CHAR_BUFFER_MAX_SIZE_PROPERTY = new GlideProperty(CHAR_BUFFER_MAX_SIZE_PROPERTY_NAME, 10_000_000);

    // Path:    Stream Reader
    // Element: (Parser) Object Iterator
    /**
     * Initialize the JSON parsing strategy with a channel and a target path in the JSON file.
     * @param byteChannel
     * @param recordPath
     */
    public JsonStreamParserStrategy(ReadableByteChannel byteChannel, String recordPath) {
        this(byteChannel, recordPath, null);
    }

    /**
     * Initialize the JSON parsing strategy with a channel, charset and a target path in the JSON file.
     * @param byteChannel
     * @param recordPath
     */
    public JsonStreamParserStrategy(ReadableByteChannel byteChannel, String recordPath, Charset charset) {
        fByteChannel = byteChannel;
        // A null charset falls back to UTF-8 for decoding the channel.
        fCharset = null == charset ? StandardCharsets.UTF_8 : charset;
        fRecordPath = recordPath;
        if (null != recordPath) {
            String[] pathTokens = recordPath.split(JsonConstants.PATH_SEPARATOR_REGEX);
            // Drops the first token (the top marker), leaving only the names the parser walks.
            fParserPath = Arrays.copyOfRange(pathTokens, 1, pathTokens.length);
        } else {
            fParserPath = null;
        }
        fCascadedParserStrategy = null;
        fElementPath = null;
        fStreamState = STREAM_PARSER_NOT_STARTED;
        fStreamReader = new CharsStreamReader(byteChannel, fCharset);
        fParser = new JsonStreamParser();
        fCurrentIndex = 0;
        fAggregateCompletionState = false;
    }

    /**
     * Constructor for out-of-band Element Path processing case.
     * @param jsonStreamParserStrategy
     * @param elementPath
     */
    public JsonStreamParserStrategy(JsonStreamParserStrategy jsonStreamParserStrategy, String elementPath) {
        // No channel or record path, so this instance only serves getOutOfBandElement and reads
        // through the shared reader.
        fByteChannel = null;
        fCharset = null;
        fRecordPath = null;
        if (StringUtil.notNil(elementPath)) {
            fElementPath = elementPath;
            String[] pathTokens = elementPath.split(JsonConstants.PATH_SEPARATOR_REGEX);
            fParserPath = Arrays.copyOfRange(pathTokens, 1, pathTokens.length);
            fStreamReader = jsonStreamParserStrategy.fStreamReader;
            fCascadedParserStrategy = jsonStreamParserStrategy;
            fStreamState = STREAM_PARSER_NOT_STARTED;
            fParser = new JsonStreamParser();
            fCurrentIndex = 0;
            fBeginElementFound = false;
            fAggregateCompletionState = false;
        } else {
            throw new IllegalArgumentException("element path must have a value");
        }
    }

    @Override
    public String getNextObject() throws TransformerException, IOException {
        return getNextObject(null);
    }

    @Override
    public String getNextObject(Object document) throws TransformerException, IOException {

        if (null != fByteChannel) {
            // Once the path is located, or when there is no path, the buffer is refilled only
            // before the first read or after a partial record. In the WHOLE state, leftover text
            // from the last chunk is scanned first.
            if (fPathTargetLocated || null == fRecordPath) {
                if ((STREAM_PARSER_NOT_STARTED == fStreamState ||
                            STREAM_PARSER_PARTIAL == fStreamState) &&
                        fillBuffer() == -1) {
                        return null;
                }
            } else {
                 // Still searching for the path: canLocatePathTarget does its own first fill and
                 // returns false on any later call.
                 if (!canLocatePathTarget())
                     return null;
            }

            if (STREAM_PARSER_NOT_STARTED == fStreamState)
                    fStreamState = STREAM_PARSER_IN_PROGRESS;
        } else {
            // Document mode: the whole text is appended once on the first call, and later calls
            // keep cutting records from it without appending again.
            if (null == document) // no document found
                return null;
            if (STREAM_PARSER_NOT_STARTED == fStreamState) {
                fStreamState = STREAM_PARSER_IN_PROGRESS;
                fJson.append(document);
                if (null != fRecordPath && !canLocatePathTarget())
                    throw new InvalidPathException("Could Not Locate in JSON Document: " + fRecordPath);
            }
        }

        if (null == fObjectIterator) {
            fObjectIterator = fParser.getObjectIterator();
        }

        String jsonBlock;
        int endIndex;
        int beginIndex;
        endIndex = fObjectIterator.nextChild(fJson, fCurrentIndex);

        // The iterator found no further child. With no record path and a non-array top level, the
        // entire buffered document is the single result.
        if (fObjectIterator.isDone() && endIndex < 0) {
            fStreamState = STREAM_PARSER_FINISHED;
            fAggregateCompletionState = true;
            return null == fRecordPath && !fObjectIterator.finishedOnArray() ? fJson.toString() : null;
        }

        beginIndex = fObjectIterator.getChildStartIndex();

        // Child started but not yet closed: text before its start is dropped, and scanning resumes
        // at the old end after the next chunk is appended.
        if (endIndex < 0) {
            if (beginIndex >= 0) {
                fJson.delete(0, beginIndex);
            } else {
                fJson.setLength(0);
            }
            fStreamState = STREAM_PARSER_PARTIAL;
            fCurrentIndex = fJson.length();
            return null;
        } else if (endIndex >= 0 && beginIndex >= 0){
            fStreamState = STREAM_PARSER_WHOLE;
            jsonBlock = fJson.substring(beginIndex, endIndex); // getting JSON block here
            fJson.delete(0, endIndex);
            fCurrentIndex = 0;
            return jsonBlock;
        }

        // An end index without a child start index
        fStreamState = STREAM_PARSER_FINISHED;
        fAggregateCompletionState = true;
        return null;
    }

    @Override
    public Object getNextObjectSelect(String pathSelector) throws TransformerException, IOException {
        // The selector is not consulted; this returns the next record exactly as getNextObject
        // does.
        return getNextObject();
    }

    /**
     * Locate the start of the JSON structure
     * defined by the RecordPath.
     */
    private boolean canLocatePathTarget() throws TransformerException, IOException {


        if (null != fByteChannel) {
            // Only the first call with a channel fills the buffer here; an empty stream at that
            // point means the path cannot exist.
            if (STREAM_PARSER_NOT_STARTED != fStreamState) {
                return false;
            } else if (fillBuffer() == -1) {
                throw new InvalidPathException("Could not find path in stream: " + fRecordPath);
            }
        }

        int openIndex = -1;

        // A path must be at least three chars and start with the top marker, otherwise
        // InvalidPathStructureException is thrown.
        if (fRecordPath.length() >= 3 && JsonConstants.PATH_TOP_CHAR == fRecordPath.charAt(0)) {
            openIndex = fParser.findPathValue(fJson, 0, fParserPath);
        } else {
            throw new InvalidPathStructureException("Invalid JSON Path: " + fRecordPath);
        }

        // Path not in this chunk: the text is discarded and false returned, so getNextObject
        // yields null without leaving NOT_STARTED.
        if (openIndex < 0) {
            fJson.setLength(0);
            return false;
        }
        // Buffer now begins at the path's value, which the object iterator then walks child by
        // child.
        fJson.delete(0, openIndex);
        fPathTargetLocated = true;

        return true;
    }

    @Override
    public String getOutOfBandElement() throws TransformerException, IOException {
        if (fillBuffer() == -1) {
            throw new InvalidPathException("Could not find path in stream: " + fElementPath);
        }

        int end;

        // After the element was returned, or once the parser is done, every further call clears
        // the buffer and yields null.
        if (!fTargetElementLocated && !fParser.isDone()) {

            if (!fBeginElementFound) {
                // First locate the path, then strictValue to the start of its value, trimming the
                // buffer each time so currentValue can scan from 0.
                int begin = fParser.findPathValue(fJson, fCurrentIndex, fParserPath);

                if (begin < 0) {
                    fJson.setLength(0);
                    if (fParser.isDone())
                        fStreamState = STREAM_PARSER_FINISHED;
                    return null;
                } else {
                    fJson.delete(0, begin);
                }

                begin = fParser.strictValue(fJson, fCurrentIndex, fParserPath);

                if (begin < 0) {
                    fJson.setLength(0);
                    return null;
                } else {
                    fJson.delete(0, begin);
                }

                end = fParser.currentValue(fJson, 0);
            } else {
                end = fParser.currentValue(fJson, fCurrentIndex);
            }

            // Value not yet closed in the buffer: remember that its start was found and resume
            // scanning at the current end next time.
            if (end < 0) {
                fBeginElementFound = true;
                fCurrentIndex = fJson.length();
                return null;
            }
            // Cuts off everything after the value so the buffer holds exactly the element text.
            fJson.setLength(end);
            fTargetElementLocated = true;
            fStreamState = STREAM_PARSER_FINISHED;

            return fJson.toString();
        }
        fJson.setLength(0);
        return null;
    }

    @Override
    public StreamParserState getStreamState() {
        // A cascaded instance reports IN_PROGRESS until its parent has completed, so callers keep
        // driving the parent before trusting the child's own state.
        return null != fCascadedParserStrategy && !fCascadedParserStrategy.fAggregateCompletionState ? STREAM_PARSER_IN_PROGRESS : fStreamState;
    }

    /**
     * Interface back with the underlying stream reader for
     * purposes of knowing the results of the stream reader (has a buffer refresh happened).
     * @return the result of the last successful buffer fill.
     */
    public CharsStreamReader.CharsResult getResult() {
        return fResult;
    }

    // Encapsulating the underlying stream reader allows for transformers
    // to be chained together for the out-of-band element use case.
    // This is how the logic of "!fBufferRefreshed" being inside a chained transformer
    // is set/interpreted for control purposes across transformers.
    private int fillBuffer() throws TransformerException, IOException {

        CharsStreamReader.CharsResult result;

        if (null == fCascadedParserStrategy) {
            // Extract the next chunk from the stream.
            result = fStreamReader.read();
            fBufferRefreshed = true;
        } else {
            // Child completion needs both the parent completed and this element found or finished.
            fAggregateCompletionState = fCascadedParserStrategy.fAggregateCompletionState &&
                    (fTargetElementLocated || fStreamState == STREAM_PARSER_FINISHED);

            // The parent is done and has no fresh chunk, yet the element is still incomplete, so
            // the child reads the shared stream directly.
            if (fCascadedParserStrategy.fAggregateCompletionState &&
                    !fTargetElementLocated &&
                    fStreamState != STREAM_PARSER_FINISHED &&
                    !fCascadedParserStrategy.fBufferRefreshed) {
                result = fStreamReader.read();
                fBufferRefreshed = true;
            } else {
                // Otherwise reuse the chunk the parent just read rather than consuming another one
                // from the shared reader.
                result = fCascadedParserStrategy.getResult();
                fBufferRefreshed = fCascadedParserStrategy.fBufferRefreshed;
            }
        }

        // End of stream returns -1 before the size test, so a full buffer at EOF is not reported
        // as too large.
        if (result.getStatus() == -1) {
            return -1;
        } else if (fJson.length() >= CHAR_BUFFER_MAX_SIZE_PROPERTY.getInt()) {
            throw new RecordSizeTooLargeException(CHAR_BUFFER_MAX_SIZE_PROPERTY.getInt());
        }

        fResult = result;

        if (null != fCascadedParserStrategy) {
            // Append only a chunk not yet taken, then mark it taken on the parent.
            if (fBufferRefreshed) {
                fJson.append(result.getCharsRead());
                fCascadedParserStrategy.fBufferRefreshed = false;
            }
        } else {
            fJson.append(result.getCharsRead());
        }

        return result.getStatus();
    }
}
