/*
 * Gives the shared handler one stored pair with CID C42, then sends one request carrying C42 and
 * one carrying C7.
 */
package com.att.det.sv.stubvalidation.csi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Job 4: the stored response answers only a request carrying the stored CID. */
class SoapRequestHandlerTest {

	@Test
	void answersMatchingCidOnly() throws Exception {
		SoapRequestHandler handler = SoapRequestHandler.getSoapRequestHandler();
		handler.setSoapDataHolder(new SoapDataHolder("TX1", "http://csi/a", "<q/>", "<resp>ok</resp>", "C42"));
		assertEquals("<resp>ok</resp>", handler.processSoapRequest("<q><cin:messageId>C42</cin:messageId></q>"));
		// A mismatch returns a message string naming the request's CID; it does not throw.
		assertEquals(" SOAP Response not matched for CID::C7", handler.processSoapRequest("<q><cin:messageId>C7</cin:messageId></q>"));
	}
}
