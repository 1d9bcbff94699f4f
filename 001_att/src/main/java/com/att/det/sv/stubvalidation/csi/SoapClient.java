/*
 * Replays recorded request/response pairs from a text file against an endpoint whose host and port
 * the caller supplies. Each line holds fields separated by the <CSI_RR_PAIR/> marker;
 * processSoapRRpairFile checks the field count, rewrites the endpoint through getEndpointURL and
 * passes each pair to sendMessage, which POSTs SOAP bodies or hands REST pairs to sendGetMessage2.
 * Pair metadata travels in request headers. The main method is a separate offline step that
 * rewrites message ids in a log file into a new file.
 */
package com.att.det.sv.stubvalidation.csi;

import com.att.det.sv.stubvalidation.vframe.VFrameUtil;
import com.att.myworld.sl.server.util.HttpHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.GetMethod;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoapClient {


	/**
	 * Offline rewrite of a fixed log file: in each line with four or more fields, the request's
	 * message id is replaced by the line's TXID, and the line is appended to a new file.
	 */
	public static void main(String[] args) throws Exception{
	
		List<String> CSIRequestResponsePairs  = Files.readAllLines(Paths.get("C:\\CSITEST\\csi_01_160919_1201.log"), Charset.defaultCharset());
		int index = 0;
		
		String CSIRRPairTemp;
		// CREATE_NEW throws if the output file already exists, so a second run stops here; the new
		// file starts with a TEST line.
		Files.write(Paths.get("C:\\CSITEST\\csi_01_160919_1201_NEW.log"), "TEST\n".getBytes(), StandardOpenOption.CREATE_NEW);
		
		for (String CSIRequestResponsePair : CSIRequestResponsePairs){
			String[] endPointURI_Request_Response = CSIRequestResponsePair.split("<CSI_RR_PAIR/>");
			// A blank line or one with fewer than four fields is skipped, and is not counted.
			if (endPointURI_Request_Response.length < 4){
				continue;
			}
			String TXID = endPointURI_Request_Response[0];
			String TXIDfromReq = null;
			// The id is first looked up under cin:messageId; if that throws, the lookup is retried
			// under mes:messageId, and an exception from the retry ends the run.
			try {
			TXIDfromReq = VFrameUtil.getCID(endPointURI_Request_Response[2] , "cin:messageId");
			}catch(Exception ex){
				TXIDfromReq = VFrameUtil.getCID(endPointURI_Request_Response[2] , "mes:messageId");
			}
			
			// A null id skips the line without writing or counting it.
			if (TXIDfromReq == null ){
				System.out.println("TXIDfromReq::NULL ::TXID " +TXID);
				continue;
			}
			// replaceAll reads the id as a regular expression and replaces every match; with id
			// abc and TXID T1, <cin:messageId>abc</cin:messageId> becomes
			// <cin:messageId>T1</cin:messageId>.
			String Request_Tmp  = endPointURI_Request_Response[2].replaceAll(TXIDfromReq,TXID); 
			String ResponseTmp  = endPointURI_Request_Response[3].replaceAll(TXIDfromReq,TXID); 
		
			// Only fields 0 to 3 are written back, so a fifth status-code field is dropped.
			CSIRRPairTemp = TXID + "<CSI_RR_PAIR/>" + endPointURI_Request_Response[1] + "<CSI_RR_PAIR/>" + Request_Tmp
		 					+ "<CSI_RR_PAIR/>" + ResponseTmp +"\n";
		
			Files.write(Paths.get("C:\\CSITEST\\csi_01_160919_1201_NEW.log"), CSIRRPairTemp.getBytes(), StandardOpenOption.APPEND);
			
			index++;
			
		}
		System.out.println("Total TXs ::" + index);
	
	}
	private static String getEndpointURL(String csiHostURLWithMethodName, String hostFromProp, String portFromProp) throws MalformedURLException
	{
		URL csiEndPointURL = new URL(csiHostURLWithMethodName);
		int port = csiEndPointURL.getPort();
		System.out.println(" ****  portFromProp ****:"+portFromProp);
		System.out.println(" ****  port ****:"+port);
		// Only scheme and authority are replaced, by http://hostFromProp:portFromProp; path and
		// query stay as they are.
		return new URL("http", hostFromProp, Integer.parseInt(portFromProp), csiEndPointURL.getFile()).toString();
	}


	/*
	 Replays each request/response pair of the given file against the recorder
	 endpoint, with the endpoint's host and port replaced by the given ones.
	 */
	public static String processSoapRRpairFile(String soapRRPairFile,String hostFromProp, String portFromProp, Logger LOGGER_DEBUG, Logger LOGGER_ERROR) throws Exception{

		List<String> CSIRequestResponsePairs = null;
		// Malformed lines and sent pairs both advance index, so it always equals the current
		// line's position; it is sent as CSI_PAIR_INDEX.
		int index = 0;
		try {
		// Any exception, from reading the file or sending a pair, is printed and rethrown; pairs
		// already sent stay sent and later lines are not replayed.
		CSIRequestResponsePairs  = Files.readAllLines(Paths.get(soapRRPairFile), Charset.forName("UTF-8"));
		for (String CSIRequestResponsePair : CSIRequestResponsePairs){
			String httpMethod =null;
			String[] endPointURI_Request_Response = CSIRequestResponsePair.split("<CSI_RR_PAIR/>");

			//Endpoints on localhost:9001 are REST pairs with 6 or 7 fields, all others have 4 or 5;
			//a blank line or one without a separator has no endpoint and is skipped as malformed
			if(endPointURI_Request_Response.length < 2 || !endPointURI_Request_Response[1].contains("localhost:9001")){
				if(endPointURI_Request_Response.length != 4 && endPointURI_Request_Response.length != 5){
					System.out.println(" **** error ***** "+CSIRequestResponsePair);
					index++;
					continue;
				}
			}else{
				//For Rest Services Splitting Type will be different Hence Handling the same
				if(endPointURI_Request_Response.length != 6 && endPointURI_Request_Response.length != 7)
				{
					System.out.println(" **** error CSI REST***** "+CSIRequestResponsePair);
					index++;
					continue;
				}
				// REST lines carry the HTTP method in field 4; its presence later selects the GET
				// path in sendMessage.
				httpMethod = endPointURI_Request_Response[4];
			}

			String stubTXIDFromJavaRec = endPointURI_Request_Response[0];
			String recorderEndpoint = getEndpointURL(endPointURI_Request_Response[1], hostFromProp, portFromProp);
			// The status code comes from field 4 of a five-field line or field 5 of a six-field
			// REST line; a four-field or seven-field line keeps 200.
			String httpStatusCode = "200";

			if(endPointURI_Request_Response.length == 5)
			{
				httpStatusCode = endPointURI_Request_Response[4];
			}
			if(endPointURI_Request_Response.length == 6)
			{
				httpStatusCode = endPointURI_Request_Response[5];
			}
			// Field 2 is the request body; the first-line and last-line flags follow the position,
			// so a malformed first or last line means no request carries that flag.
			String soapResponse= sendMessage(endPointURI_Request_Response[2], recorderEndpoint,String.valueOf(index), soapRRPairFile,
					getInitializeRRPairs(index), getCloseRRPairs(index, CSIRequestResponsePairs.size()),stubTXIDFromJavaRec, httpStatusCode, LOGGER_DEBUG, LOGGER_ERROR, httpMethod);
			// A null reply or one starting with <EXCEPTION> ends the run with an exception
			// carrying that reply.
			if(soapResponse != null && !soapResponse.startsWith("<EXCEPTION>")){
				index++;}else
				{
					throw new Exception(soapResponse);
				}
		}

		}catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// For a three-line file with one malformed line and two sent pairs this returns done:3, as
		// malformed lines are counted too.
		return "done:"+index;
	}
	private static String getInitializeRRPairs(int csiRRPairsReadingIndex)
	{
		if(csiRRPairsReadingIndex ==0 )
		{
			return "true";
		}
		return "false";
	}

	/**
	 * With a file of 10 lines, only index 9 returns true; an empty file never reaches this.
	 */
	private static String getCloseRRPairs(int csiRRPairsReadingIndex,int csiRRPairsSize)
	{
		if(csiRRPairsReadingIndex ==(csiRRPairsSize-1) )
		{
			return "true";
		}
		return "false";
	}
	private static  String sendMessage(String msg, String endPointURL, String csiRRPairsReadingIndex, String CSI_RR_PAIR_FILE, String initializeRRPairs, String closeRRPairs, String stubTXIDFromJavaRec, 
			String httpStatusCode, Logger LOGGER_DEBUG, Logger LOGGER_ERROR, String httpMethod) throws Exception
	{
		URL endpoint=null;

		// A non-null method, set only for REST lines, goes to sendGetMessage2, which sends GET
		// whatever method the line names.
		if(httpMethod !=null){
			return sendGetMessage2(msg, endPointURL,csiRRPairsReadingIndex,CSI_RR_PAIR_FILE,
					initializeRRPairs,closeRRPairs,stubTXIDFromJavaRec,
					httpStatusCode,LOGGER_DEBUG,LOGGER_ERROR);
		}
		else{
			endpoint = new URL(endPointURL);

			System.out.println("*** Sending message to    =>: "+endPointURL);


			HttpURLConnection con = (HttpURLConnection) endpoint.openConnection();

			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			// Encoded as UTF-8, the charset the pair file is read with and the Content-Type names.
			byte[] xml = msg.getBytes(Charset.forName("UTF-8"));
			con.setRequestProperty("Accept",
					"text/xml, text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2");
			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// Pair metadata goes in custom headers: source file path, first-line and last-line
			// flags, line index, recorded transaction id and status code.
			con.setRequestProperty("CSI_RR_PAIR_FILE", CSI_RR_PAIR_FILE);
			con.setRequestProperty("InitializeRRPairs", initializeRRPairs);
			con.setRequestProperty("CloseRRPairs", closeRRPairs);
			con.setRequestProperty("CSI_PAIR_INDEX", csiRRPairsReadingIndex);
			con.setRequestProperty("STUB_VALIDATION_KEY_TXID", stubTXIDFromJavaRec);
			con.setRequestProperty("CSI_STATUS_CODE", httpStatusCode);
			con.setRequestProperty("Content-Length", String.valueOf(xml.length));

			// getOutputStream opens the connection, so connect() below has no further effect; the
			// response is awaited at getResponseCode.
			OutputStream reqOut = con.getOutputStream();
			reqOut.write(xml);
			reqOut.flush();
			reqOut.close();

			con.connect();

			boolean error = false;
			// 500 is accepted and read from the error stream; 403 and any code other than 200 or
			// 500 throw with the server's message.
			if (con.getResponseCode() == 500) {
				error = true;
			} else if (con.getResponseCode() == 403) {
				throw new Exception("Login or authentication failed for url ["
						+ endPointURL + "] " + con.getResponseMessage());
			} else if (con.getResponseCode() == 200) {
				// success, nothing to do
			} else {
				throw new Exception("Unknown error from server: "
						+ con.getResponseCode() + ":" + con.getResponseMessage());
			}

			BufferedInputStream reqIn = null;
			// If opening the reply stream fails, the connection is dropped and the original
			// exception rethrown; a failure to disconnect is ignored.
			try {
				if (!error)
					reqIn = new BufferedInputStream(con.getInputStream());
				else
					reqIn = new BufferedInputStream(con.getErrorStream());
			} catch (Exception e) {
				try {
					con.disconnect();
				} catch (Exception cdex) {
				}
				throw e;
			}
			DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
			fact.setNamespaceAware(true);
			fact.newDocumentBuilder();
			// The reply is closed unread, so both 200 and 500 end in the fixed result Success.
			reqIn.close();

			con.disconnect();
			return "Success";
		}
	}
	/**
	 * Sends the same headers as the POST path, as a GET without a body. Every "restservices" in
	 * the URL becomes "Services/restservices", e.g. /restservices/a becomes /Services/restservices/a.
	 */
	private static  String sendGetMessage2(String msg, String endPointURL, String csiRRPairsReadingIndex, String CSI_RR_PAIR_FILE, String initializeRRPairs, String closeRRPairs, String stubTXIDFromJavaRec, 
			String httpStatusCode, Logger LOGGER_DEBUG, Logger LOGGER_ERROR) throws Exception
	{
		System.out.println("*** Sending message to:csiRestPairsReadingIndex  "+csiRRPairsReadingIndex+"********URL****"+endPointURL);
		String endpointModified = endPointURL.replace("restservices", "Services/restservices");
		System.out.println("*** Sending GET message to    =>: "+endpointModified);
		URL endpoint = new URL(endpointModified);
		HttpURLConnection con = (HttpURLConnection) endpoint.openConnection();
		con.setRequestMethod("GET");
		// No output: writing a body would make the connection send a POST.
		con.setDoOutput(false);
		con.setDoInput(true);
		con.setUseCaches(false);
		// msg is encoded only to compute the Content-Length header; no body is written.
		byte[] xml = msg.getBytes();
		con.setRequestProperty("Accept",
				"text/xml, text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2");
		con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		con.setRequestProperty("CSI_RR_PAIR_FILE", CSI_RR_PAIR_FILE);
		con.setRequestProperty("InitializeRRPairs", initializeRRPairs);
		con.setRequestProperty("CloseRRPairs", closeRRPairs);
		con.setRequestProperty("CSI_PAIR_INDEX", csiRRPairsReadingIndex);
		con.setRequestProperty("STUB_VALIDATION_KEY_TXID", stubTXIDFromJavaRec);
		con.setRequestProperty("CSI_STATUS_CODE", httpStatusCode);
		
		con.setRequestProperty("Content-Length", String.valueOf(xml.length));

		try {
			// A failed connect is only printed; the getResponseCode calls below need the
			// connection too, so the failure surfaces there as an exception.
			con.connect();
		} catch (Exception e) {
			System.out.println("Inside exception  "+con.getResponseCode());
			e.printStackTrace();
		}
		boolean error = false;
		if (con.getResponseCode() == 500) {
			error = true;
		} else if (con.getResponseCode() == 403) {
			throw new Exception("Login or authentication failed for url ["
					+ endPointURL + "] " + con.getResponseMessage());
		} else if (con.getResponseCode() == 200) {
			// success, nothing to do
		} else {
			throw new Exception("Unknown error from server: "
					+ con.getResponseCode() + ":" + con.getResponseMessage());
		}

		BufferedInputStream reqIn = null;
		try {
			if (!error)
				reqIn = new BufferedInputStream(con.getInputStream());
			else
				reqIn = new BufferedInputStream(con.getErrorStream());
		} catch (Exception e) {
			try {
				con.disconnect();
			} catch (Exception cdex) {
			}
			throw e;
		}
		DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
		fact.setNamespaceAware(true);
		fact.newDocumentBuilder();

		reqIn.close();

		con.disconnect();
		return "Success";
	}

	/**
	 * GET sender built on a commons-httpclient client from HttpHelper, with msg as the raw query
	 * string and the same headers; the status from executeMethod is discarded, so any reply
	 * returns Success.
	 */
	private static String sendGETMessage(String msg, String endPointURL,
			String csiRRPairsReadingIndex, String CSI_RR_PAIR_FILE,
			String initializeRRPairs, String closeRRPairs,
			String stubTXIDFromJavaRec, String httpStatusCode,
			Logger lOGGER_DEBUG, Logger lOGGER_ERROR) throws IOException {

		byte[] xml = msg.getBytes();
		System.out.println("MSG======>"+msg);
		String endpoint = endPointURL.replace("restservices", "Services/restservices");
		System.out.println("*** Sending GET message to    =>: "+endpoint);
		HttpMethodBase httpMethod = new GetMethod(endpoint);
		
		httpMethod.setQueryString(msg);
		httpMethod.addRequestHeader("Accept",
				"text/xml, text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2");
		httpMethod.addRequestHeader("CSI_RR_PAIR_FILE", CSI_RR_PAIR_FILE);
		httpMethod.addRequestHeader("Content-Type", "text/xml; charset=utf-8");
		
		
		httpMethod.addRequestHeader("InitializeRRPairs", initializeRRPairs);
		httpMethod.addRequestHeader("CloseRRPairs", closeRRPairs);
		httpMethod.addRequestHeader("CSI_PAIR_INDEX", csiRRPairsReadingIndex);
		httpMethod
		.addRequestHeader("STUB_VALIDATION_KEY_TXID", stubTXIDFromJavaRec);
		httpMethod.addRequestHeader("CSI_STATUS_CODE", httpStatusCode);
		httpMethod.addRequestHeader("Content-Length", String.valueOf(xml.length));
		HttpClient httpClient = HttpHelper.getHttpClient();
		httpClient.executeMethod(httpMethod);
		
		// Hands the connection back to the client; reached only when executeMethod returns
		// normally.
		httpMethod.releaseConnection();
		
		return "Success";

		
	}



	/**
	 * Serializes a DOM node to indented XML text with a default Transformer; a null node gives
	 * null.
	 */
	private static String getXmlFromDOMNode(Node node) throws Exception {
		if (null != node) {
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			trans
			.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(node);
			trans.transform(source, result);
			return sw.toString();
		} else {
			return null;
		}
	}

	/**
	 * Serializes the document's last child node; for a comment followed by an Envelope element
	 * that is the Envelope, and with no children the result is null.
	 */
	private static String getSoapResponse(Document mBody) throws Exception {
		NodeList nodes = mBody.getChildNodes();
		Node response = null;
		for (int i = 0; i < nodes.getLength(); i++) {
			response = nodes.item(i);
		}
		return getXmlFromDOMNode(response);
	}
}
