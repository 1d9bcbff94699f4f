package com.att.det.sv.stubvalidation.vframe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Logger;

/**
 * Drains one output stream of a process into the logger, each line prefixed by the label.
 */
public class ProcessKillRead extends Thread {

	private InputStream in;
	private Logger logger;
	private String label;

	public ProcessKillRead(InputStream in, Logger logger, String label) {
		this.in = in;
		this.logger = logger;
		this.label = label;
	}

	@Override
	public void run() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = reader.readLine()) != null) {
				logger.info(label + " " + line);
			}
		} catch (IOException e) {
		}
	}
}
