package com.draritra.cobject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.draritra.cobject.impl.FacetedObject;
import com.draritra.cobject.impl.IComplexAnyValue;
import com.glide.path.IPath;
import com.glide.path.InvalidPathException;
import com.glide.path.Path;
import com.glide.path.PathSegment;

/**
 * An object of a complex object type: values by field, reached by node paths such as a.b[2].c.
 * A collection field holds a list; an object field holds a nested ComplexObject.
 */
public class ComplexObject extends FacetedObject implements IComplexValue {

	private final ComplexObjectSchema fSchema;
	private final Map<String, Object> fData = new LinkedHashMap<>();

	public ComplexObject(ComplexObjectType type) {
		this(type.getName(), type);
	}

	public ComplexObject(String name, ComplexObjectType type) {
		super(name, type);
		fSchema = new ComplexObjectSchema(type);
	}

	public ComplexObjectSchema getSchema() {
		return fSchema;
	}

	public void setValue(String path, Integer value) {
		setRawValue(path, value);
	}

	public void setValue(String path, Double value) {
		setRawValue(path, value);
	}

	public void setValue(String path, Boolean value) {
		setRawValue(path, value);
	}

	public void setValue(String path, String value) {
		setRawValue(path, value);
	}

	public void setValue(String path, List<?> value) {
		setRawValue(path, value);
	}

	public void setRawValue(String path, Object value) {
		setRawValue(Path.forPath(path), value);
	}

	/**
	 * Sets the value at the path, making the objects and list elements on the way. An index past
	 * the end of a list pads it with nulls; [*] sets a whole list, [] appends.
	 */
	public void setRawValue(IPath path, Object value) {
		List<PathSegment> segments = path.getSegments();
		ComplexObject target = this;
		for (PathSegment segment : segments.subList(0, segments.size() - 1)) {
			target = target.child(segment);
		}
		target.put(segments.get(segments.size() - 1), value);
	}

	public IComplexAnyValue getValue(String path) {
		return getValue(Path.forPath(path));
	}

	/** The value at the path; a value holding null when nothing is set there. */
	public IComplexAnyValue getValue(IPath path) {
		Object value = this;
		ComplexObjectType type = getType();
		for (PathSegment segment : path.getSegments()) {
			IComplexObjectField field = value instanceof ComplexObject
					? ((ComplexObject) value).getType().getFacetedChildrenMap().get(segment.getName()) : null;
			if (field == null) {
				return new ComplexValue(ComplexObjectNamespace.ANY, null);
			}
			value = ((ComplexObject) value).fData.get(segment.getName());
			type = field.getType();
			if (segment.getIndex() >= 0) {
				List<?> list = value instanceof List ? (List<?>) value : Collections.emptyList();
				value = segment.getIndex() < list.size() ? list.get(segment.getIndex()) : null;
				type = elementType(type);
			}
		}
		return new ComplexValue(type, value);
	}

	private IComplexObjectField field(String name) {
		IComplexObjectField field = getType().getFacetedChildrenMap().get(name);
		if (field == null) {
			throw new InvalidPathException("No field " + name + " in type " + getType());
		}
		return field;
	}

	private static ComplexObjectType elementType(ComplexObjectType type) {
		return type instanceof ComplexObjectCollectionType ? ((ComplexObjectCollectionType) type).getElementType() : ComplexObjectNamespace.ANY;
	}

	/** The object at the segment, made when it is missing. */
	private ComplexObject child(PathSegment segment) {
		ComplexObjectType type = field(segment.getName()).getType();
		Object value;
		if (segment.getIndex() == PathSegment.APPEND) {
			value = newObject(elementType(type), segment);
			list(segment.getName(), 0).add(value);
		} else if (segment.getIndex() >= 0) {
			List<Object> list = list(segment.getName(), segment.getIndex() + 1);
			value = list.get(segment.getIndex());
			if (value == null) {
				value = newObject(elementType(type), segment);
				list.set(segment.getIndex(), value);
			}
		} else {
			value = fData.get(segment.getName());
			if (value == null) {
				value = newObject(type, segment);
				fData.put(segment.getName(), value);
			}
		}
		if (!(value instanceof ComplexObject)) {
			throw new InvalidPathException("Not an object at " + segment);
		}
		return (ComplexObject) value;
	}

	private static ComplexObject newObject(ComplexObjectType type, PathSegment segment) {
		if (!type.isObject()) {
			throw new InvalidPathException("Not an object at " + segment);
		}
		return new ComplexObject(type);
	}

	private void put(PathSegment segment, Object value) {
		field(segment.getName());
		switch (segment.getIndex()) {
		case PathSegment.NO_INDEX:
			fData.put(segment.getName(), value instanceof List ? new ArrayList<>((List<?>) value) : value);
			break;
		case PathSegment.ALL:
			if (!(value instanceof List)) {
				throw new InvalidPathException("A list is needed for " + segment);
			}
			fData.put(segment.getName(), new ArrayList<>((List<?>) value));
			break;
		case PathSegment.APPEND:
			list(segment.getName(), 0).add(value);
			break;
		default:
			list(segment.getName(), segment.getIndex() + 1).set(segment.getIndex(), value);
		}
	}

	/** The list of the field, padded with nulls to at least size. */
	@SuppressWarnings("unchecked")
	private List<Object> list(String name, int size) {
		Object value = fData.get(name);
		if (!(value instanceof List)) {
			value = new ArrayList<>();
			fData.put(name, value);
		}
		List<Object> list = (List<Object>) value;
		while (list.size() < size) {
			list.add(null);
		}
		return list;
	}

	/** The values by field name. */
	@Override
	public Object getValue() {
		return Collections.unmodifiableMap(fData);
	}

	@Override
	public void setValue(Object value) {
		setRawValue(value);
	}

	/** Takes the values of a map or of another complex object. */
	@Override
	public void setRawValue(Object value) {
		Map<?, ?> values = value instanceof ComplexObject ? ((ComplexObject) value).fData : (Map<?, ?>) value;
		fData.clear();
		values.forEach((name, v) -> setRawValue(new Path(List.of(new PathSegment(name.toString(), PathSegment.NO_INDEX))), v));
	}
}
