/*
 * Holds one process-wide map from session ID to login ID behind static synchronized methods, so
 * threads that record and read pairs take turns. Setting a session that already exists replaces
 * its login. getLoginId returns null for an unknown session, and resetSessionIdMap clears all
 * pairs.
 */
package com.att.det.sv.stubvalidation.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SessionIdMap {

	private static Map<String, String> sessionIdLoginIdMap = new HashMap<String, String>();

	public static synchronized void setSessionIdLoginId(String sessionId,
			String loginId) {
		sessionIdLoginIdMap.put(sessionId, loginId);
	}

	public static synchronized void printMap() {
		Iterator<String> keys = sessionIdLoginIdMap.keySet().iterator();
		String key = null;
		System.out.println(" ********************* SessionIdLoginId Map  Start \n");
		while (keys.hasNext()) {
			key = keys.next();
			System.out.println(key + "/" + sessionIdLoginIdMap.get(key));
		}
		System.out.println(" ********************* SessionIdLoginId Map  End \n");
	}

	public static synchronized String getLoginId(String sessionId) {

		return sessionIdLoginIdMap.get(sessionId);
	}
	
	public static synchronized void resetSessionIdMap() {
		sessionIdLoginIdMap.clear();
	} 
}
