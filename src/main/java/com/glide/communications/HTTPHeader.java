package com.glide.communications;

import com.glide.script.api.GlideScriptable;
import com.glide.util.StringUtil;

/**
 * Immutable name/value pair. A null or blank name or value is stored as "", so neither field is
 * ever null.
 */
@GlideScriptable(name = "GlideHTTPHeader")
public class HTTPHeader implements IHTTPHeader {
	private final String fName;

	private final String fValue;

	/**
     * Create a default empty HTTP header
     */
	public HTTPHeader() {
	    this(null, null);
    }

	/**
     * Wrap an existing header
     *
     * @param httpHeader to use, if null, new empty one created
     */
    public HTTPHeader(IHTTPHeader httpHeader) {
        this(httpHeader != null ? httpHeader.getName() : null, httpHeader != null ? httpHeader.getValue() : null);
    }

	/**
	 * Constructor
	 * 
	 * @param name
	 * @param value
	 */
	public HTTPHeader(String name, String value) {
		// A whitespace-only name becomes "", which makes isValid return false.
		this.fName = !StringUtil.isWhiteSpace(name) ? name : "";
		this.fValue = !StringUtil.isWhiteSpace(value) ? value : "";
	}

	@Override
    @GlideScriptable
	public String getName() {
		return this.fName;
	}

	@Override
    @GlideScriptable
	public String getValue() {
		return this.fValue;
	}

    /**
     * A null or blank name or value is stored as empty. A header is valid only if its name is not
     * empty.
     *
     * @return true if the name is valid
     */
    public boolean isValid() {
        return !this.fName.isEmpty();
    }

	@Override
	public String toString() {
		return this.getName() + ": " + this.getValue();
	}

	@Override
	public int hashCode() {
		// Combines the name and then the value, so headers with equal names and values get equal
		// hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.fName == null) ? 0 : this.fName.hashCode());
		result = prime * result + ((this.fValue == null) ? 0 : this.fValue.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Any IHTTPHeader implementation can be equal to this one. Both name and value are
		// compared case-sensitively.
		if (!(obj instanceof IHTTPHeader)) {
			return false;
		}
		IHTTPHeader other = (IHTTPHeader) obj;
		if (this.fName == null) {
			if (other.getName() != null) {
				return false;
			}
		} else if (!this.fName.equals(other.getName())) {
			return false;
		}
		if (this.fValue == null) {
			if (other.getValue() != null) {
				return false;
			}
		} else if (!this.fValue.equals(other.getValue())) {
			return false;
		}
		return true;
	}
}
