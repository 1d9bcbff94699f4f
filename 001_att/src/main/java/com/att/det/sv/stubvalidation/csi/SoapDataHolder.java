/*
 * Holds one recorded pair, the transaction id, endpoint, request, response and cid, all set in the
 * constructor with no setters.
 */
package com.att.det.sv.stubvalidation.csi;

public class SoapDataHolder {

	private String endPointURL;
	private String soapRequest;
	private String soapResponse;
	private String stubTXID;
	
	private String cid;
	
	/**
	 * Arguments come in a different order from the fields: stubTXID first, cid last.
	 */
	public SoapDataHolder(String stubTXID,String endPointURL, String soapRequest, String soapResponse,
			String cid) {
		this.soapRequest = soapRequest;
		this.soapResponse = soapResponse;
		this.cid = cid;
		this.endPointURL = endPointURL;
		this.stubTXID = stubTXID;
		
	}

	public String getSoapRequest() {
		return soapRequest;
	}

	public String getSoapReqsponse() {
		return soapResponse;
	}

	public String getCid() {
		return cid;
	}

	public String getEndPointURL() {
		return endPointURL;
	}

	public String getStubTXID() {
		return stubTXID;
	}
}
