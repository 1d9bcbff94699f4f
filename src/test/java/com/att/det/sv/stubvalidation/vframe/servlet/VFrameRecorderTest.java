package com.att.det.sv.stubvalidation.vframe.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/** Job 3: main counts the lines that are exactly </transaction> in its fixed raw traffic file. */
class VFrameRecorderTest {

	@Test
	void mainCountsClosingTransactionLines() throws Exception {
		// off Windows the fixed path is relative to the working folder
		Path raw = Paths.get("C:/Users/sampleuser/Desktop/CSI_01_160914_1201bad.xml");
		Files.createDirectories(raw.getParent());
		Files.write(raw, Arrays.asList("<transactions>", "<transaction>", "  </transaction>  ",
				"<transaction>a</transaction>", "<transaction>", "</transaction>", "</transactions>"));
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			VFrameRecorder.main(new String[0]);
		} finally {
			System.setOut(old);
			FileUtils.deleteDirectory(new File("C:"));
		}
		assertEquals(Arrays.asList("rawTrafficTxCount::1", "rawTrafficTxCount::2"), Arrays.asList(out.toString().trim().split("\\R")));
	}
}
