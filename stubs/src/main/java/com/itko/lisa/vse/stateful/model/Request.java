// Stand-in for the host product's class of the same name: only the members this project calls.
package com.itko.lisa.vse.stateful.model;

import com.itko.util.Parameter;
import com.itko.util.ParameterList;

/** A recorded request: operation, arguments with match rules, metadata and an optional body. */
public class Request {

	long id = Transaction.IDS.incrementAndGet();
	String operation;
	ParameterList arguments = new ParameterList();
	ParameterList metaData = new ParameterList();
	String body;
	Transaction transaction;

	public String getOperation() {
		return operation;
	}

	public ParameterList getArguments() {
		return arguments;
	}

	public ParameterList getMetaData() {
		return metaData;
	}

	public void setMetaData(ParameterList metaData) {
		this.metaData = metaData == null ? new ParameterList() : metaData;
	}

	public long getId() {
		return id;
	}

	/** The transaction this request was read or copied with; null for a new request. */
	public Transaction getTransaction() {
		return transaction;
	}

	/** Bodies are read with the image, so there is nothing left to load. */
	public void ensureBodyIsPresent() {
	}

	Request copy() {
		Request r = new Request();
		r.id = id;
		r.operation = operation;
		r.body = body;
		r.arguments = copyList(arguments);
		r.metaData = copyList(metaData);
		return r;
	}

	static ParameterList copyList(ParameterList list) {
		ParameterList copy = new ParameterList();
		for (int i = 0; i < list.size(); i++) {
			Parameter p = list.get(i);
			Object type = p.getType() instanceof ArgumentType
					? new ArgumentType(((ArgumentType) p.getType()).getOperator()) : p.getType();
			copy.addParameter(new Parameter(p.getKey(), p.getName(), p.getValue(), type));
		}
		return copy;
	}
}
