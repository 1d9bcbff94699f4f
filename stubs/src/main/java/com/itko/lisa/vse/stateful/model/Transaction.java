// Stand-in for the host product's class of the same name: only the members this project calls.
package com.itko.lisa.vse.stateful.model;

import com.itko.util.Parameter;
import com.itko.util.ParameterList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/** One request with its responses. Its id is its request's id. */
public class Transaction {

	static final AtomicLong IDS = new AtomicLong();

	protected Request request;
	final List<Response> responses = new ArrayList<Response>();
	boolean allowDupSpecifics = true;
	TransactionNode parent;

	public Request getRequest() {
		return request;
	}

	public List<Response> getResponses() {
		return responses;
	}

	public long getId() {
		return request == null ? 0 : request.getId();
	}

	public void setAllowDupSpecifics(boolean allowDupSpecifics) {
		this.allowDupSpecifics = allowDupSpecifics;
	}

	/** Deep copy of request (arguments, metadata) and responses, without a parent. */
	public Transaction createCopy() {
		Transaction t = new Transaction();
		if (request != null) {
			t.request = request.copy();
			t.request.transaction = t;
		}
		for (Response r : responses) {
			t.responses.add(r.createCopy());
		}
		t.allowDupSpecifics = allowDupSpecifics;
		return t;
	}

	/**
	 * Adds this transaction to the node's specifics; when the node allows no duplicates, one with
	 * the same request and response content already there keeps it out.
	 */
	public void setParentTransaction(TransactionNode node) {
		parent = node;
		if (!node.allowDupSpecifics) {
			String content = content();
			for (Transaction t : node.specifics) {
				if (t.content().equals(content)) {
					return;
				}
			}
		}
		node.specifics.add(this);
	}

	private String content() {
		StringBuilder sb = new StringBuilder();
		if (request != null) {
			sb.append(request.operation).append('|').append(request.body);
			append(sb.append("|ag"), request.arguments);
			append(sb.append("|m"), request.metaData);
		}
		for (Response r : responses) {
			append(sb.append("|rp"), r.metaData);
			sb.append('|').append(r.body);
		}
		return sb.toString();
	}

	private static void append(StringBuilder sb, ParameterList list) {
		for (int i = 0; i < list.size(); i++) {
			Parameter p = list.get(i);
			Object type = p.getType();
			sb.append('|').append(p.getKey()).append('=').append(p.getValue())
					.append(type instanceof ArgumentType ? ((ArgumentType) type).getOperator() : null);
		}
	}
}
