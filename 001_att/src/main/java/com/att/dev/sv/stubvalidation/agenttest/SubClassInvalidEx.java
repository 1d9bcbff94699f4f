/*
 * Exception subtype thrown by getAccountNameSUB, so any catch of InvalidAccountNumberException
 * also catches it.
 */
package com.att.dev.sv.stubvalidation.agenttest;

import com.att.det.sv.stubvalidation.agent.InvalidAccountNumberException;

public class SubClassInvalidEx extends InvalidAccountNumberException{

	public SubClassInvalidEx(String msg) {
		super(msg);
	}
	
}
