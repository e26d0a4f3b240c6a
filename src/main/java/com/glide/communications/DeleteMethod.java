package com.glide.communications;

import org.apache.commons.httpclient.methods.EntityEnclosingMethod;

/**
 * HTTP DELETE that may carry a body.
 */
public class DeleteMethod extends EntityEnclosingMethod {

	public DeleteMethod(String uri) {
		super(uri);
	}

	@Override
	public String getName() {
		return "DELETE";
	}
}
