package com.draritra.cobject;

import com.draritra.cobject.impl.IComplexObjectFieldParent;
import com.draritra.cobject.impl.IComplexTyped;

/**
 * A named, typed field of a complex object type.
 */
public interface IComplexObjectField extends IFaceted, IIntrinsicFaceted, IComplexTyped {

	String getName();

	IComplexObjectFieldParent getFieldParent();

	/** The parent can be set once. */
	void setFieldParent(IComplexObjectFieldParent fieldParent);
}
