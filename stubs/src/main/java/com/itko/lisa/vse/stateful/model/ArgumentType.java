// Stand-in for the host product's class of the same name: only the members this project calls.
package com.itko.lisa.vse.stateful.model;

/** How a recorded request argument is matched against a live one. */
public class ArgumentType {

	public enum Operator {
		EQUALS, ANY
	}

	private Operator operator;

	public ArgumentType(Operator operator) {
		this.operator = operator;
	}

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}
}
