// Stand-in for the maker's class com.att.myworld.sl.server.util.HttpHelper (only the members this project uses).
package com.att.myworld.sl.server.util;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

public class HttpHelper {

	/** A commons-httpclient client that may be shared between threads. */
	public static HttpClient getHttpClient() {
		return new HttpClient(new MultiThreadedHttpConnectionManager());
	}
}
