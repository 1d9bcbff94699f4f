package com.att.det.sv.stubvalidation.driver;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/** Job 8: the driver starts LogFileCopyFromLinux as a child whose output goes to stubValidationProcess.log. */
class processDriverTest {

	@Test
	void startsLogFileCopyAsChildLoggingToFile() throws Exception {
		Path log = Paths.get("stubValidationProcess.log");
		Files.deleteIfExists(log);
		processDriver.main(new String[0]);
		String text = "";
		// The child's output and its error (no SFTP server is started here) share the log.
		for (int i = 0; i < 300 && !text.contains("JSchException") && !text.contains("Process completed"); i++) {
			Thread.sleep(100);
			text = Files.exists(log) ? Files.readString(log) : "";
		}
		Files.deleteIfExists(log);
		assertTrue(text.contains("Connecting to localhost"), text);
	}
}
