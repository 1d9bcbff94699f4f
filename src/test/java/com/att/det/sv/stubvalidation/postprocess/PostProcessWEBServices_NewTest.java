/*
 * Runs PostProcessWEBServices_New on web service traffic kept under a day folder, in files named
 * by backend, sequence, date and time. Each test writes raw traffic, a recording session file
 * whose listenPort should reach the generated model, and a PostProcessor workbook of four sheets.
 * It then reads the image built for each backend and date. The first test applies the sheet rules,
 * the second keeps two dates in one folder apart, and the third feeds names that must be skipped.
 */
package com.att.det.sv.stubvalidation.postprocess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itko.lisa.vse.stateful.model.ArgumentType;
import com.itko.lisa.vse.stateful.model.ServiceImage;
import com.itko.lisa.vse.stateful.model.TransactionNode;
import com.itko.lisa.vse.stateful.model.xml.ServiceImageContext;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/** Job 27, with the shipped settings: raw traffic of today turned into an image by the image tool (-i), then the spreadsheet rules. */
class PostProcessWEBServices_NewTest {

	@Test
	void rawTrafficBecomesOneNodePerOperationWithSpreadsheetRulesApplied() throws Exception {
		String date = new SimpleDateFormat("MMddyy").format(new Date());
		File dateDir = new File("work/VServices/" + date);
		File validation = new File("work/VServices_Validation");
		// Starting clean keeps images or traffic of earlier runs out of the counts.
		FileUtils.deleteDirectory(dateDir);
		FileUtils.deleteDirectory(validation);
		try {
			File raw = new File(dateDir, "WEBSERVICES/BE/RawTraffic/BE_01_" + date + "_1201AMCST.xml");
			raw.getParentFile().mkdirs();
			// Two calls of a with ids 1 and 3, and one of b without a body, which the last sheet
			// fills.
			Files.writeString(raw.toPath(), "<rawTraffic>\n" + tx("a", "1", "<r1/>") + tx("b", "2", null) + tx("a", "3", "<r3/>") + "</rawTraffic>\n");
			File vrs = new File(validation, "RecordingSessionFiles/BE.vrs");
			vrs.getParentFile().mkdirs();
			Files.writeString(vrs.toPath(), "<RecordingSession><listenPort>8101</listenPort></RecordingSession>");
			// sheets 1 to 3: arguments made ANY, made EQUALS, null bodies replaced; a header row each
			Workbooks.write(new File(validation, "AllExcelFiles/PostProcessor.xls"), new String[][] { { "header" } },
					new String[][] { { "header" }, { "BE", "POST /a", "id" } }, new String[][] { { "header" } },
					new String[][] { { "header" }, { "BE", "POST /b", "x", "FAULT" } });

			PostProcessWEBServices_New.main(new String[0]);

			ServiceImage si = ServiceImageContext.readServiceImage(dateDir + "/WEBSERVICES/Images/BE_" + date + ".vsi");
			// One node per operation: a, then b.
			assertEquals(2, si.getStatelessTransactions().size());
			TransactionNode a = si.getStatelessTransactions().get(0);
			assertEquals("POST /a", a.getRequest().getOperation());
			assertEquals(2, a.getSpecifics().size());
			// The second specific of a, id 3, has its id argument matched by ANY through the
			// second sheet's row.
			assertEquals(ArgumentType.Operator.ANY, ((ArgumentType) a.getSpecifics().get(1).getRequest().getArguments().get(0).getType()).getOperator());
			// tx escapes the angle bracket, so the body is stored as text and reads back as <r3/>.
			assertEquals("<r3/>", a.getSpecifics().get(1).getResponses().get(0).getBodyAsString());
			TransactionNode b = si.getStatelessTransactions().get(1);
			// b had an empty response, so its body is the FAULT given in the fourth column of the
			// last sheet's row.
			assertEquals("FAULT", b.getSpecifics().get(0).getResponses().get(0).getBodyAsString());
			String model = Files.readString(new File(dateDir, "WEBSERVICES/BE_" + date + ".vsm").toPath());
			// The model takes its listen port from the recording session file.
			assertTrue(model.contains("<listenPort>8101</listenPort>"), model);
		} finally {
			FileUtils.deleteDirectory(dateDir);
			FileUtils.deleteDirectory(validation);
		}
	}

	@Test
	void eachDateOfOneBackendBecomesItsOwnImageFromItsOwnTraffic() throws Exception {
		String date = new SimpleDateFormat("MMddyy").format(new Date());
		// One day earlier, 86400000 ms being 24 hours, in the same six-digit form.
		String before = new SimpleDateFormat("MMddyy").format(new Date(System.currentTimeMillis() - 86400000L));
		File dateDir = new File("work/VServices/" + date);
		File beforeDir = new File("work/VServices/" + before);
		File validation = new File("work/VServices_Validation");
		FileUtils.deleteDirectory(dateDir);
		FileUtils.deleteDirectory(beforeDir);
		FileUtils.deleteDirectory(validation);
		try {
			// with the shipped process.all.file, the day's folder also holds the traffic of an earlier day
			File raw = new File(dateDir, "WEBSERVICES/DT/RawTraffic");
			raw.mkdirs();
			Files.writeString(new File(raw, "DT_01_" + date + "_1201AMCST.xml").toPath(), "<rawTraffic>\n" + tx("a", "1", "<r1/>") + "</rawTraffic>\n");
			// Both dates lie in today's folder, so only the file name tells them apart.
			Files.writeString(new File(raw, "DT_01_" + before + "_1201AMCST.xml").toPath(), "<rawTraffic>\n" + tx("b", "2", "<r2/>") + "</rawTraffic>\n");
			File vrs = new File(validation, "RecordingSessionFiles/DT.vrs");
			vrs.getParentFile().mkdirs();
			Files.writeString(vrs.toPath(), "<RecordingSession><listenPort>8102</listenPort></RecordingSession>");
			Workbooks.write(new File(validation, "AllExcelFiles/PostProcessor.xls"), new String[][] { { "header" } },
					new String[][] { { "header" } }, new String[][] { { "header" } }, new String[][] { { "header" } });

			PostProcessWEBServices_New.main(new String[0]);

			ServiceImage si = ServiceImageContext.readServiceImage(dateDir + "/WEBSERVICES/Images/DT_" + date + ".vsi");
			assertEquals(1, si.getStatelessTransactions().size());
			assertEquals("POST /a", si.getStatelessTransactions().get(0).getRequest().getOperation());
			// The earlier date's image is written under that date's own folder and holds only b.
			si = ServiceImageContext.readServiceImage(beforeDir + "/WEBSERVICES/Images/DT_" + before + ".vsi");
			assertEquals(1, si.getStatelessTransactions().size());
			assertEquals("POST /b", si.getStatelessTransactions().get(0).getRequest().getOperation());
		} finally {
			FileUtils.deleteDirectory(dateDir);
			FileUtils.deleteDirectory(beforeDir);
			FileUtils.deleteDirectory(validation);
		}
	}

	@Test
	void trafficNamesWithoutServerAndDateAreSkipped() throws Exception {
		String date = new SimpleDateFormat("MMddyy").format(new Date());
		File dateDir = new File("work/VServices/" + date);
		File extDir = new File("work/VServices/xml");
		File validation = new File("work/VServices_Validation");
		FileUtils.deleteDirectory(dateDir);
		FileUtils.deleteDirectory(extDir);
		FileUtils.deleteDirectory(validation);
		try {
			File raw = new File(dateDir, "WEBSERVICES/NM/RawTraffic");
			raw.mkdirs();
			Files.writeString(new File(raw, "NM_01_" + date + "_1201AMCST.xml").toPath(), "<rawTraffic>\n" + tx("a", "1", "<r1/>") + "</rawTraffic>\n");
			// a name of two parts and one without a date
			Files.writeString(new File(raw, "notes.xml").toPath(), "<rawTraffic>\n</rawTraffic>\n");
			// Has backend and sequence but no date; its b must stay out of the image.
			Files.writeString(new File(raw, "NM_01.xml").toPath(), "<rawTraffic>\n" + tx("b", "2", "<r2/>") + "</rawTraffic>\n");
			File vrs = new File(validation, "RecordingSessionFiles/NM.vrs");
			vrs.getParentFile().mkdirs();
			Files.writeString(vrs.toPath(), "<RecordingSession><listenPort>8103</listenPort></RecordingSession>");
			Workbooks.write(new File(validation, "AllExcelFiles/PostProcessor.xls"), new String[][] { { "header" } },
					new String[][] { { "header" } }, new String[][] { { "header" } }, new String[][] { { "header" } });

			PostProcessWEBServices_New.main(new String[0]);

			ServiceImage si = ServiceImageContext.readServiceImage(dateDir + "/WEBSERVICES/Images/NM_" + date + ".vsi");
			assertEquals(1, si.getStatelessTransactions().size());
			assertEquals("POST /a", si.getStatelessTransactions().get(0).getRequest().getOperation());
			// Had the extension been read as the date, a folder named xml would appear beside the
			// day folders.
			assertFalse(extDir.exists(), "the extension was taken as a date");
		} finally {
			FileUtils.deleteDirectory(dateDir);
			FileUtils.deleteDirectory(extDir);
			FileUtils.deleteDirectory(validation);
		}
	}

	private static String tx(String op, String id, String answer) {
		// op gets a POST / prefix. A null answer leaves the response empty, and any other answer
		// has its < escaped so the body stays text; tx("a", "1", "<r1/>") gives a body of
		// &lt;r1/>.
		return "<transaction>\n<rq op=\"POST /" + op + "\"><ag><p n=\"id\">" + id + "</p></ag></rq>\n<rp>"
				+ (answer == null ? "" : "<bd>" + answer.replace("<", "&lt;") + "</bd>") + "</rp>\n</transaction>\n";
	}
}
