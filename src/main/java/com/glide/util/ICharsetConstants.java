/*
 * Declares no members, so implementing it adds no methods or constants.
 */
package com.glide.util;

public interface ICharsetConstants {
}
