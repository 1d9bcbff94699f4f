/*
 * Holds one row of the response-replacement sheet: the operation to match, the body text to look
 * for (inresp) and the body to put in its place (outresp). Null2ExceptionTask reads all three
 * through the getters.
 */
package com.att.det.sv.stubvalidation.postprocess;

public class OperationResponsePojo {

	private String opr = null;

	private String inresp = null;
	
	private String outresp = null;

	public OperationResponsePojo(String opr, String inresp, String outresp) {
		super();
		this.opr = opr;
		this.inresp = inresp;
		this.outresp = outresp;
	}

	public String getOpr() {
		return opr;
	}

	public void setOpr(String opr) {
		this.opr = opr;
	}
	
	public String getInresp() {
		return inresp;
	}

	public void setInresp(String inresp) {
		this.inresp = inresp;
	}
	
	public String getOutresp() {
		return outresp;
	}

	public void setOutresp(String outresp) {
		this.outresp = outresp;
	}

	@Override
	public String toString() {
		return "OperationResponsePojo [opr=" + opr + ", inresp=" + inresp + ", outresp=" + outresp + "]";
	}

}
