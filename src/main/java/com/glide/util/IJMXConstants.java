/*
 * Declares nothing, so implementing it brings no methods and no constants.
 */
package com.glide.util;

public interface IJMXConstants {
}
