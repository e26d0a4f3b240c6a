package com.glide.transform.transformer;

import java.io.IOException;

import com.glide.transform.transformer.exceptions.TransformerException;

/**
 * Takes records one at a time out of a stream or a document.
 */
public interface IStreamParserStrategy {

	String getNextObject() throws TransformerException, IOException;

	String getNextObject(Object document) throws TransformerException, IOException;

	Object getNextObjectSelect(String pathSelector) throws TransformerException, IOException;

	String getOutOfBandElement() throws TransformerException, IOException;

	StreamParserState getStreamState();
}
