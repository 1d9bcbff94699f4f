/*
 * Runs PostProcessEJB_New against a day folder named for today. Each test writes raw JAVA traffic
 * and one recording session file per backend. It also writes a TrafficSeperator sheet whose rows
 * give target folder, backend and comma-separated bean prefixes, plus a PostProcessor workbook of
 * four header-only sheets. The tests then read the per-backend split files and the generated
 * images, and every folder touched is deleted in finally.
 */
package com.att.det.sv.stubvalidation.postprocess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.itko.lisa.vse.stateful.model.TransactionNode;
import com.itko.lisa.vse.stateful.model.xml.ServiceImageContext;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/** Job 28, with the shipped settings: a JAVA raw traffic file split per backend of TrafficSeperator.xls, one image each. */
class PostProcessEJB_NewTest {

	@Test
	void rawTrafficSplitPerBackendAndEachImageGenerated() throws Exception {
		String date = new SimpleDateFormat("MMddyy").format(new Date());
		File dateDir = new File("work/VServices/" + date);
		// Deleted before and after the run so leftovers of earlier runs cannot be counted.
		File[] made = { dateDir, new File("work/VServices_Validation"), new File("work/VServices/JAVA/TSTA"),
				new File("work/VServices/JAVA/TSTB"), new File("work/RecordingSessionFiles") };
		for (File f : made) {
			FileUtils.deleteDirectory(f);
		}
		try {
			File raw = new File(dateDir, "JAVA/RawTraffic/FE_01_" + date + "_1201.xml");
			raw.getParentFile().mkdirs();
			// Four transactions: two AcctBean.get with ids 1 and 3, one OrderBean.put, and ping,
			// which no sheet row names.
			Files.writeString(raw.toPath(), "<rawTraffic>\n" + tx("AcctBean.get", "1") + tx("OrderBean.put", "2")
					+ tx("AcctBean.get", "3") + tx("ping", "4") + "</rawTraffic>\n");
			for (String be : new String[] { "BEA", "BEB" }) {
				File vrs = new File("work/RecordingSessionFiles/" + be + ".vrs");
				vrs.getParentFile().mkdirs();
				// A minimal recording session holding only a TargetAgents element.
				Files.writeString(vrs.toPath(), "<RecordingSession><TargetAgents>x</TargetAgents></RecordingSession>");
			}
			Workbooks.write(new File("work/VServices_Validation/AllExcelFiles/TrafficSeperator.xls"),
					new String[][] { { "TSTA", "BEA", "AcctBean" }, { "TSTB", "BEB", "OrderBean,ItemBean" } });
			// Header-only sheets, so no post-processing rules apply.
			Workbooks.write(new File("work/VServices_Validation/AllExcelFiles/PostProcessor.xls"), new String[][] { { "header" } },
					new String[][] { { "header" } }, new String[][] { { "header" } }, new String[][] { { "header" } });

			PostProcessEJB_New.main(new String[0]);

			// BEA gets both AcctBean transactions and BEB the OrderBean one; ping lands in neither
			// file.
			assertEquals(2, count(new File("work/VServices/JAVA/TSTA/rawTraffic/BEA_01_" + date + ".xml")));
			assertEquals(1, count(new File("work/VServices/JAVA/TSTB/rawTraffic/BEB_01_" + date + ".xml")));
			List<TransactionNode> a = ServiceImageContext.readServiceImage(dateDir + "/JAVA/Images/BEA_" + date + ".vsi").getStatelessTransactions();
			assertEquals(1, a.size());
			assertEquals("AcctBean.get", a.get(0).getRequest().getOperation());
			// Both AcctBean.get calls fall under one node, one specific per id.
			assertEquals(2, a.get(0).getSpecifics().size());
			List<TransactionNode> b = ServiceImageContext.readServiceImage(dateDir + "/JAVA/Images/BEB_" + date + ".vsi").getStatelessTransactions();
			assertEquals("OrderBean.put", b.get(0).getRequest().getOperation());
			assertEquals(1, b.get(0).getSpecifics().size());
		} finally {
			for (File f : made) {
				FileUtils.deleteDirectory(f);
			}
		}
	}

	@Test
	void splitFilesOfADateWithTlgFileGetTheirImages() throws Exception {
		String date = new SimpleDateFormat("MMddyy").format(new Date());
		File dateDir = new File("work/VServices/" + date);
		File[] made = { dateDir, new File("work/VServices_Validation"), new File("work/VServices/JAVA"),
				new File("work/RecordingSessionFiles") };
		try {
			File raw = new File(dateDir, "JAVA/RawTraffic/FE_01_" + date + "_1201.xml");
			raw.getParentFile().mkdirs();
			Files.writeString(raw.toPath(), "<rawTraffic>\n" + tx("AcctBean.get", "1") + "</rawTraffic>\n");
			File tlg = new File("work/VServices/JAVA/TLG/rawTraffic/TLG_" + date + ".xml");
			tlg.getParentFile().mkdirs();
			// An empty TLG traffic file for today sits beside an already split BEA file whose only
			// id is 7.
			Files.writeString(tlg.toPath(), "<rawTraffic>\n</rawTraffic>\n");
			File split = new File("work/VServices/JAVA/TSTA/rawTraffic/BEA_01_" + date + ".xml");
			split.getParentFile().mkdirs();
			Files.writeString(split.toPath(), "<rawTraffic>\n" + tx("AcctBean.get", "7") + "</rawTraffic>\n");
			File vrs = new File("work/RecordingSessionFiles/BEA.vrs");
			vrs.getParentFile().mkdirs();
			Files.writeString(vrs.toPath(), "<RecordingSession><TargetAgents>x</TargetAgents></RecordingSession>");
			Workbooks.write(new File("work/VServices_Validation/AllExcelFiles/TrafficSeperator.xls"),
					new String[][] { { "TSTA", "BEA", "AcctBean" } });
			Workbooks.write(new File("work/VServices_Validation/AllExcelFiles/PostProcessor.xls"), new String[][] { { "header" } },
					new String[][] { { "header" } }, new String[][] { { "header" } }, new String[][] { { "header" } });

			PostProcessEJB_New.main(new String[0]);

			List<TransactionNode> a = ServiceImageContext.readServiceImage(dateDir + "/JAVA/Images/BEA_" + date + ".vsi").getStatelessTransactions();
			// The argument is 7, not the raw file's 1, so the image is built from the split file
			// already on disk.
			assertEquals("7", a.get(0).getSpecifics().get(0).getRequest().getArguments().get(0).getValue());
		} finally {
			for (File f : made) {
				FileUtils.deleteDirectory(f);
			}
		}
	}

	/**
	 * Builds one transaction with the operation as an attribute, a single id argument and a body
	 * of r plus the id; tx("ping", "4") answers r4.
	 */
	private static String tx(String op, String id) {
		return "<transaction>\n<rq op=\"" + op + "\"><ag><p n=\"id\">" + id + "</p></ag></rq>\n<rp><bd>r" + id + "</bd></rp>\n</transaction>\n";
	}

	private static int count(File f) throws Exception {
		// With limit -1 the trailing piece is kept, so the piece count is one more than the number
		// of closing tags: two transactions give three pieces and a count of 2.
		return Files.readString(f.toPath()).split("</transaction>", -1).length - 1;
	}
}
