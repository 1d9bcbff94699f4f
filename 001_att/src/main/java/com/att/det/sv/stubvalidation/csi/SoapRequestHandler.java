/*
 * Process-wide singleton that answers a SOAP request with the response stored in its current
 * SoapDataHolder when the request's cin:messageId equals the holder's cid; otherwise it returns a
 * text naming the unmatched id. setSoapDataHolder must be called before processSoapRequest, or
 * reading the holder throws NullPointerException.
 */
package com.att.det.sv.stubvalidation.csi;

import com.att.det.sv.stubvalidation.vframe.VFrameUtil;

public class SoapRequestHandler {

	private static  SoapRequestHandler  handler;
	
	private SoapDataHolder dataHolder;
	
	private SoapRequestHandler () {
		
	}
	public static SoapRequestHandler getSoapRequestHandler()
	{
		if (handler==null){
			createHandler();
		}
		return handler;
	}
	private static synchronized void createHandler()
	{
		// Re-checked under the class lock, so concurrent first calls create only one handler.
		if (handler==null) {
			handler = new SoapRequestHandler();
		}
	}
	public void setSoapDataHolder(SoapDataHolder dataHolder) {
		this.dataHolder = dataHolder;
	}
	
	public String processSoapRequest(String soapRequest) throws Exception{
		
		String cidFromRequest = VFrameUtil.getCID(soapRequest, "cin:messageId");
		String cidFromDataHolder = dataHolder.getCid();
		System.out.println("SoapRequestHandler.processSoapRequest() - cidFromRequest/cidFromDataHolder ::" +cidFromRequest +"/"+cidFromDataHolder);
		if(cidFromRequest.equals(cidFromDataHolder)) {
			System.out.println("SoapRequestHandler.processSoapRequest() - CID matched ::" );
			return dataHolder.getSoapReqsponse();
		}else {
			return (" SOAP Response not matched for CID::" + cidFromRequest);
		}
		
	}
}
