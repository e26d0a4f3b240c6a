package com.glide.util;

/**
 * Declares no members; implementing it adds no methods or constants at all.
 */
public interface IQueryCondition {
}
