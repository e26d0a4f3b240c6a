package com.glide.communications;

import org.apache.commons.httpclient.methods.EntityEnclosingMethod;

/**
 * HTTP PATCH that may carry a body.
 */
public class PatchMethod extends EntityEnclosingMethod {

	public PatchMethod(String uri) {
		super(uri);
	}

	@Override
	public String getName() {
		return "PATCH";
	}
}
