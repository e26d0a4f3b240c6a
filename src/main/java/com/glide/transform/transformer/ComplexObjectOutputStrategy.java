package com.glide.transform.transformer;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.draritra.cobject.ComplexObject;
import com.draritra.cobject.ComplexObjectType;
import com.glide.path.InvalidPathException;

/**
 * Builds each record as a ComplexObject of one type.
 */
public class ComplexObjectOutputStrategy implements ITransformerOutputStrategy {

	private static final String COLLECTION = "[*]";

	private final ComplexObjectType fType;
	private ComplexObject fObject;

	public ComplexObjectOutputStrategy(ComplexObjectType type) {
		fType = type;
	}

	public ComplexObjectType getSchemaType() {
		return fType;
	}

	@Override
	public void newRecord() {
		fObject = new ComplexObject(fType);
	}

	@Override
	public void newRecord(Map<String, Object> pathMap) {
		newRecord();
		pathMap.forEach(fObject::setRawValue);
	}

	/**
	 * Each [*] of the key takes the next index. One [*] may be left over when the value is a list,
	 * which then fills that collection; any other difference in count throws InvalidPathException.
	 */
	@Override
	public void add(Object value, List<?> outerFirstIndexes, String key) {
		StringBuilder path = new StringBuilder(key);
		Iterator<?> indexes = outerFirstIndexes.iterator();
		int at = path.indexOf(COLLECTION);
		while (at >= 0 && indexes.hasNext()) {
			String index = "[" + indexes.next() + "]";
			path.replace(at, at + COLLECTION.length(), index);
			at = path.indexOf(COLLECTION, at + index.length());
		}
		boolean listFillsCollection = at >= 0 && value instanceof List && path.indexOf(COLLECTION, at + 1) < 0;
		if (indexes.hasNext() || (at >= 0 && !listFillsCollection)) {
			throw new InvalidPathException("The indexes " + outerFirstIndexes + " do not match the collections of " + key);
		}
		fObject.setRawValue(path.toString(), value);
	}

	@Override
	public Object getObject() {
		return fObject;
	}
}
