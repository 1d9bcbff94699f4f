// Stand-in for the host product's class of the same name: only the members this project calls.
package com.itko.lisa.vse.stateful.model.xml;

import com.itko.lisa.vse.stateful.model.ModelXml;
import com.itko.lisa.vse.stateful.model.ServiceImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/** Reads and writes service image (.vsi) files. */
public class ServiceImageContext {

	public static ServiceImage readServiceImage(String path) {
		try {
			return ModelXml.readImage(ModelXml.parse(new File(path)));
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot read service image " + path + ": " + e.getMessage(), e);
		}
	}

	public static void writeXML(String path, ServiceImage si) {
		try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8))) {
			writeXML(out, si);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes and flushes, leaving the writer open. */
	public static void writeXML(PrintWriter out, ServiceImage si) {
		ModelXml.writeImage(out, si);
	}
}
