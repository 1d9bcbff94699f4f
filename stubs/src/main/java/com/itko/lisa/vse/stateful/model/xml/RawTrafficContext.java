// Stand-in for the host product's class of the same name: only the members this project calls.
package com.itko.lisa.vse.stateful.model.xml;

import com.itko.lisa.vse.stateful.model.ModelXml;
import com.itko.lisa.vse.stateful.model.Transaction;
import com.itko.lisa.vse.stateful.recorder.TrafficMerger;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Reads a raw traffic file: a root element holding transaction elements. */
public class RawTrafficContext {

	private final String file;
	private final List<Transaction> transactions = new ArrayList<Transaction>();

	public RawTrafficContext(String file) {
		this.file = file;
	}

	/** Iterates over what startParsing has read, also when taken before it runs. */
	public TrafficMerger.TransactionIterator getIterator() {
		return new TrafficMerger.TransactionIterator() {
			private int next;

			public boolean hasNext() {
				return next < transactions.size();
			}

			public Transaction next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return transactions.get(next++);
			}
		};
	}

	/** Throws on a missing file or malformed XML. */
	public void startParsing() throws Exception {
		Element root = ModelXml.parse(new File(file));
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals("transaction")) {
				transactions.add(ModelXml.readTransaction((Element) n));
			}
		}
	}

	/** Writes one transaction element (no prolog, no root) and flushes. */
	public static void writeXML(PrintWriter out, Transaction t) {
		ModelXml.writeTransaction(out, t);
	}
}
