package com.draritra.cobject.impl;

import java.util.List;

import com.draritra.cobject.IComplexValue;

/**
 * A value of any type, read from a complex object.
 */
public interface IComplexAnyValue extends IComplexValue {

	/** The value as a list; empty when it is not set or not a list. */
	List<?> asList();
}
