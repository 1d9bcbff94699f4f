// Stand-in for the host product's class of the same name: only the members this project calls.
package com.itko.lisa.vse.stateful.recorder;

import com.itko.lisa.vse.stateful.model.Transaction;

public class TrafficMerger {

	/** Walks the transactions of a raw traffic file. */
	public interface TransactionIterator {
		boolean hasNext();

		Transaction next();
	}
}
