package com.draritra.cobject;

/**
 * The schema of a complex object: its type.
 */
public interface IComplexObjectSchema {
	ComplexObjectType getType();
}
