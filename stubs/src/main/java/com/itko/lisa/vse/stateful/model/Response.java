// Stand-in for the host product's class of the same name: only the members this project calls.
package com.itko.lisa.vse.stateful.model;

import com.itko.util.ParameterList;

/** A recorded response: metadata and a body (null when the image holds none). */
public class Response {

	long id = Transaction.IDS.incrementAndGet();
	ParameterList metaData = new ParameterList();
	String body;

	public Response createCopy() {
		Response r = new Response();
		r.id = id;
		r.metaData = Request.copyList(metaData);
		r.body = body;
		return r;
	}

	/** Bodies are read with the image, so a body (maybe null) is always at hand. */
	public boolean isBodyAvailable() {
		return true;
	}

	public String getBodyAsString() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/** Bodies are read with the image, so there is nothing left to load. */
	public void ensureBodyIsPresent() {
	}
}
