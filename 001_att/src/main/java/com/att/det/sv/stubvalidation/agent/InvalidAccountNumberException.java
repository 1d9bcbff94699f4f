package com.att.det.sv.stubvalidation.agent;

/**
 * Thrown by AccountInfoService for a null or "TEST" account number.
 */
@SuppressWarnings("serial")
public class InvalidAccountNumberException extends Exception {

	public InvalidAccountNumberException(String msg) {
		super(msg);
	}
}
