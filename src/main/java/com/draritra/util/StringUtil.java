/*
 * Exposes the com.glide.util.StringUtil helpers under this package.
 */
package com.draritra.util;

public class StringUtil extends com.glide.util.StringUtil {
}
