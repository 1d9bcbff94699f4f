/*
 * Tracks, per instance, which request keys have been seen so each transaction is extracted once,
 * and builds those keys from a request's arguments. getRequestParamsKey joins name=value for every
 * argument whose operator is EQUALS. When none qualify, it records the image and operation once in
 * a second map and returns an empty string. isTXExtractedAlready stores the first request ID for
 * each key and reports later calls with that key as already extracted. removeRequestCompare
 * empties both maps.
 */
package com.att.det.sv.stubvalidation.util;

import com.itko.lisa.vse.stateful.model.ArgumentType;
import com.itko.lisa.vse.stateful.model.Request;
import com.itko.util.Parameter;
import com.itko.util.ParameterList;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FilterDuplicateTXs {

	/**
	 * Maps each key to the ID of the first request seen with it; later requests with the same key
	 * do not replace it.
	 */
	private Map<String, Long> requestCompareMap = new HashMap<String, Long>();

	/**
	 * Remembers image:operation pairs whose request had no EQUALS argument, so the notice prints
	 * once per pair.
	 */
	private Map<String, String> requestCompareAnythingMap = new HashMap<String, String>();

	public void removeRequestCompare() {
		requestCompareMap.clear();
		requestCompareAnythingMap.clear();
	}

	public void printMap() {
		Iterator<String> keys = requestCompareMap.keySet().iterator();
		String key = null;
		System.out
				.println(" ********************* requestCompareMap Map  Start \n");
		while (keys.hasNext()) {
			key = keys.next();
			System.out.println(key + "/" + requestCompareMap.get(key));
		}
		System.out
				.println(" ********************* SessionIdLoginId Map  End \n");
	}

	/**
	 * The first call with key "k" stores req's ID and returns false; any later call with "k"
	 * returns true, even for a different request.
	 */
	public boolean isTXExtractedAlready(String key, Request req) {
		boolean isTXExtractedAlready = true;
		Long existingTXId = requestCompareMap.get(key);
		if (existingTXId == null) {
			requestCompareMap.put(key, req.getId());
			isTXExtractedAlready = false;
		}
		return isTXExtractedAlready;
	}

	public String getRequestParamsKey(Request req, String lsTXIDValue,
			String imageName) {
		ParameterList pList = req.getArguments();

		StringBuffer sb = new StringBuffer(1000);

		Enumeration<Parameter> pEnum = pList.terms();

		while (pEnum.hasMoreElements()) {
			Parameter ele = pEnum.nextElement();

			if (ele != null) {
				ArgumentType type = (ArgumentType) ele.getType();

				if (type != null) {
					ArgumentType.Operator operator = type.getOperator();
					if (operator != null) {

						if (operator.equals(ArgumentType.Operator.EQUALS)) {
							// Pairs are appended with no separator, so a=1 and b=2 give "a=1b=2";
							// their order follows the list's enumeration.
							sb.append(ele.getName() + "=" + ele.getValue());
						}
					}
				}
			}
		}

		// toString does not return null, so only the empty case applies; the key joins image and
		// operation, such as "img:getX".
		if (sb.toString() == null || sb.toString().length() == 0) {
			String key = imageName + ":" + req.getOperation();

			String value = requestCompareAnythingMap.get(key);
			if (value == null) {

				System.out
						.println(" ****************************************** ANYTHING ANYTHING ANYTHIGN  *************************** image/Operation/id/params"
								+ imageName + "::" + req.getOperation());
				requestCompareAnythingMap.put(key, "added");
			}

		}

		return sb.toString();
	}
}
