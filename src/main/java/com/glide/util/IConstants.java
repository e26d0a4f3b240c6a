/*
 * Has no members; implementing it adds no methods, constants or other obligations.
 */
package com.glide.util;

public interface IConstants {
}
