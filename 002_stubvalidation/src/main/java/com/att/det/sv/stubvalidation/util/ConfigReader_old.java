/*
 * Loads an INI file from the working directory into a shared static Ini once, and answers section
 * and key lookups from it. getConfigProperty calls loadINI only while ini is null, and that method
 * reads 1603config.ini joined with a backslash. loadIni is called only from main; it reads
 * config.ini and also creates configProps. readSection copies one section into a map and prints
 * each entry.
 */
package com.att.det.sv.stubvalidation.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.ini4j.Ini;
import org.ini4j.InvalidFileFormatException;

public class ConfigReader_old {

	private static Map<String, Map<String, String>> configProps = null;
	private static String lsCurrentDir = "";
	private static String FILENAME = "";

	/**
	 * Shared by all callers and left null after a failed load, so every lookup retries loadINI
	 * until one succeeds.
	 */
	static Ini ini;

	private static void loadIni() {

		try {
			lsCurrentDir = System.getProperty("user.dir");
			FILENAME = lsCurrentDir + "/config.ini";
			// Load the ini file and create a Map (Hashmap collection) object

			ini = new Ini(new FileInputStream(FILENAME));
			configProps = new HashMap<String, Map<String, String>>();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static Map<String, String> readSection(Ini ini, String paramSection) {
		Map<String, String> sectionMap = null;
		try {

			// A missing section makes get return null; the error is printed, and the method
			// returns null because sectionMap was never set.
			Set<String> keys = ini.get(paramSection).keySet();
			sectionMap = new HashMap<String, String>();

			for (String sectionPropKey : keys) {

				System.out.println(sectionPropKey + "="
						+ ini.get(paramSection).get(sectionPropKey));

				sectionMap.put(sectionPropKey,
						ini.get(paramSection).get(sectionPropKey));

			}

			return sectionMap;

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sectionMap;
	}

	public static String getConfigProperty(String propertySection,
			String PropertyName) {

		String propertyValue = "";

		if (ini == null) {
			loadINI();
		}

		System.out
				.println("ConfigReader.getConfigProperty(propertySection, PropertyName)"
						+ " - "
						+ "propertySection{"
						+ propertySection
						+ "}"
						+ " - "
						+ "PropertyName{" + PropertyName + "}");

		// A missing section or key makes this line throw rather than return the empty default.
		propertyValue = ini.get(propertySection).fetch(PropertyName).toString(); 

		return propertyValue;
	}

	public static void loadINI() {
		lsCurrentDir = System.getProperty("user.dir");
		// The path is joined with a backslash, the separator used in Windows file paths.
		FILENAME = lsCurrentDir + "\\1603config.ini";
		try {
			ini = new Ini(new FileInputStream(FILENAME));
		} catch (InvalidFileFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		loadIni();
	}
}
