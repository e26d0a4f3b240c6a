/*
 * An interface for anything that reports its complex object type.
 */
package com.draritra.cobject.impl;

import com.draritra.cobject.ComplexObjectType;

public interface IComplexTyped {
	ComplexObjectType getType();
}
