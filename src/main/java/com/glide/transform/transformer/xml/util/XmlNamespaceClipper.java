package com.glide.transform.transformer.xml.util;

public class XmlNamespaceClipper {

	/** Drops namespace prefixes from the steps of an XPath: /ns:a/@x:b gives /a/@b. Null stays null. */
	public static String stripNamespaceFromXPath(String path) {
		return path == null ? null : path.replaceAll("(?<=^|[/@])[A-Za-z_][\\w.-]*:(?!:)", "");
	}
}
