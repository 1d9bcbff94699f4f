package com.att.det.sv.stubvalidation.vframe;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * One java.util.logging Logger per log file path, so the drivers running at once each write their
 * own file.
 */
public class VFrameStdOutLogger {

	public static Logger initializeLogger(String logFilePath) {
		Logger logger = Logger.getLogger("vframe." + logFilePath);
		closeHandlers(logger);
		try {
			File parent = new File(logFilePath).getAbsoluteFile().getParentFile();
			parent.mkdirs();
			FileHandler handler = new FileHandler(logFilePath, false);
			handler.setFormatter(new SimpleFormatter());
			logger.addHandler(handler);
			logger.setUseParentHandlers(false);
		} catch (IOException e) {
			// keeps logging to the console
			e.printStackTrace();
		}
		return logger;
	}

	public static void closeHandlers(Logger logger) {
		if (logger == null) {
			return;
		}
		for (Handler handler : logger.getHandlers()) {
			handler.close();
			logger.removeHandler(handler);
		}
	}
}
