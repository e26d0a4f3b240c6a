/*
 * One HTTP header as a name and value pair.
 */
package com.glide.communications;

public interface IHTTPHeader {
	String getName();

	String getValue();
}
