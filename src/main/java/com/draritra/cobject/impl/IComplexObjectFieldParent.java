package com.draritra.cobject.impl;

/** Marks the owner of complex object fields. */
public interface IComplexObjectFieldParent {
}
