// Stand-in for the host product's class of the same name: only the members this project calls.
package com.itko.lisa.vse.stateful.model;

import java.util.ArrayList;
import java.util.List;

/** A stateless node: a template request, its responses and the specific transactions under it. */
public class TransactionNode extends Transaction {

	final List<Transaction> specifics = new ArrayList<Transaction>();

	public TransactionNode() {
	}

	/** A node taking the transaction's request, responses and duplicate rule. */
	public TransactionNode(Transaction t) {
		request = t.request;
		responses.addAll(t.responses);
		allowDupSpecifics = t.allowDupSpecifics;
	}

	public void addResponse(Response response) {
		responses.add(response);
	}

	public List<Transaction> getSpecifics() {
		return specifics;
	}
}
