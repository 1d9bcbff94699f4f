// Stand-in for the host product's class of the same name: only the members this project calls.
package com.itko.lisa.vse.stateful.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** A service image: names, dates, the answers to unknown requests and the stateless nodes. */
public class ServiceImage {

	long id = Transaction.IDS.incrementAndGet();
	String name;
	String version;
	Date created;
	Date lastModified;
	String notes;
	Response unknownConversational;
	Response unknownStateless;
	final List<TransactionNode> stateless = new ArrayList<TransactionNode>();

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public Response getUnknownConversationalRequestResponse() {
		return unknownConversational;
	}

	public void setUnknownConversationalRequestResponse(Response response) {
		unknownConversational = response;
	}

	public Response getUnknownStatelessRequestResponse() {
		return unknownStateless;
	}

	public void setUnknownStatelessRequestResponse(Response response) {
		unknownStateless = response;
	}

	public List<TransactionNode> getStatelessTransactions() {
		return stateless;
	}

	public void addStatelessTransaction(TransactionNode node) {
		stateless.add(node);
	}
}
