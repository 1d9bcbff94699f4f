// Stand-in for the host product's class of the same name: only the members this project calls.
package com.itko.util;

/**
 * One named value. The key is the name unless given apart; type holds the match rule of a request
 * argument (an ArgumentType) and is null for metadata.
 */
public class Parameter {

	private final String key;
	private final String name;
	String value;
	private final Object type;

	public Parameter(String key, String name, String value, Object type) {
		this.key = key == null ? name : key;
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public Object getType() {
		return type;
	}
}
