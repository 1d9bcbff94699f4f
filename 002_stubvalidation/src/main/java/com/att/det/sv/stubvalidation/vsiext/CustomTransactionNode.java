package com.att.det.sv.stubvalidation.vsiext;

import com.itko.lisa.vse.stateful.model.Request;
import com.itko.lisa.vse.stateful.model.Transaction;
import com.itko.lisa.vse.stateful.model.TransactionNode;

/**
 * Derived class from the TransactionNode object. sets the allowDupSpecifics to
 * false so that the duplicates are not added to the service image being
 * constructed
 */
public class CustomTransactionNode extends TransactionNode {

	/**
	 * setRequest method allows us to set the request in the TransactionNode's
	 * request object.
	 * 
	 * @param req
	 *            the request object
	 */
	public void setRequest(Request req) {
		// Stores the given object itself, so later changes to it show in this node.
		request = req;
	}

	/**
	 * Duplicate specifics are disabled, so repeated copies attached here are not added twice.
	 */
	public CustomTransactionNode() {
		super();
		setAllowDupSpecifics(false);
	}

	public CustomTransactionNode(Transaction t) {
		super(t);
		setAllowDupSpecifics(false);
	}
}
