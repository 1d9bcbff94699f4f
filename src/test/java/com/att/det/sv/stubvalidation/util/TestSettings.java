package com.att.det.sv.stubvalidation.util;

import java.io.File;
import java.io.IOException;

import org.ini4j.Ini;

/** Test helper: ConfigReader reads the shipped 1610config.ini with some keys replaced, until reset(). */
public class TestSettings {

	/** Pairs of "Section/key" and value. */
	public static void use(String... keyValues) throws IOException {
		Ini ini = new Ini(new File("1610config.ini"));
		for (int i = 0; i < keyValues.length; i += 2) {
			String[] sectionKey = keyValues[i].split("/");
			ini.put(sectionKey[0], sectionKey[1], keyValues[i + 1]);
		}
		ConfigReader.ini = ini;
	}

	public static void reset() {
		ConfigReader.ini = null;
	}
}
