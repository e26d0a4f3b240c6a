package com.draritra.cobject.path;

import javax.xml.namespace.QName;

/**
 * A node of a complex object's structure as XPath sees it: its name, its XPath type
 * (a javax.xml.xpath.XPathConstants value) and whether it repeats.
 */
public class XPathNode {

	private final String fName;
	private final QName fXPathType;
	private final boolean fCollection;

	public XPathNode(String name, QName xpathType, boolean collection) {
		fName = name;
		fXPathType = xpathType;
		fCollection = collection;
	}

	public String getName() {
		return fName;
	}

	public QName getXPathType() {
		return fXPathType;
	}

	public boolean isCollection() {
		return fCollection;
	}
}
