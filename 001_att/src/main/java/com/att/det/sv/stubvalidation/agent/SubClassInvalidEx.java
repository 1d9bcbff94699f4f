/*
 * InvalidAccountNumberException subtype, so handlers for that parent type also catch it.
 */
package com.att.det.sv.stubvalidation.agent;

public class SubClassInvalidEx  extends InvalidAccountNumberException{

	public SubClassInvalidEx(String msg) {
		
		super(msg);
	}
}
