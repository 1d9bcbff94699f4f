package com.att.det.sv.stubvalidation.otherwebservice;

import com.att.det.sv.stubvalidation.csi.SoapClient;

import java.util.logging.Logger;

/**
 * Replays the request/response pair file of a web service other than CSI; the pair files share
 * the CSI format, so SoapClient does the work.
 */
public class AxisClient {

	/** Returns "done:N" as SoapClient.processSoapRRpairFile does. */
	public static String processOtherWebserviceRRpairFile(String rrPairFile, String host, String port, Logger LOGGER_DEBUG,
			Logger LOGGER_ERROR) throws Exception {
		return SoapClient.processSoapRRpairFile(rrPairFile, host, port, LOGGER_DEBUG, LOGGER_ERROR);
	}
}
