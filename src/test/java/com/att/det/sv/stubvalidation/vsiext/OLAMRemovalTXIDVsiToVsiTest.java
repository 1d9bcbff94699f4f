/*
 * Runs OLAMRemovalTXIDVsiToVsi.main against the folder work/VServices/<today as
 * MMddyy>/JAVA/Images. Each test loads the settings with ConfigReader.loadINI, rebuilds that
 * folder from scratch, writes a hand-made .vsi into it, runs main and then deletes the folder. The
 * first test reads the rewritten image back with ServiceImageContext and checks the TXID metadata
 * and the printed summary. The second checks that an image which cannot be parsed is left exactly
 * as it was written.
 */
package com.att.det.sv.stubvalidation.vsiext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.itko.lisa.vse.stateful.model.TransactionNode;
import com.itko.lisa.vse.stateful.model.xml.ServiceImageContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/** Job 20, with the shipped settings (projPathTarget work, today's date folder). */
class OLAMRemovalTXIDVsiToVsiTest {

	@Test
	void buildsTxidFromContextArgumentsOnlyWithSessionOrLogin() throws Exception {
		// The settings must be loaded before main runs, because main takes its folder from them.
		ConfigReader.loadINI();
		File dateDir = new File("work/VServices/" + new SimpleDateFormat("MMddyy").format(new Date()));
		// Clearing the folder first stops images left by an earlier run from adding to the
		// transaction counts.
		FileUtils.deleteDirectory(dateDir);
		File images = new File(dateDir, "JAVA/Images");
		images.mkdirs();
		// Every argument name shares this prefix. The four suffixes below (SRCSYSTEM, THREADID,
		// HTTPSESSIONID, LOGINID) are the fields that the expected TXID is built from.
		String ctx = "ctx.COM_ATT_MYWORLD_SL_SHARED_CONTEXT_SVCEXECCONTEXT_";
		Files.writeString(new File(images, "Olam.vsi").toPath(), "<serviceImage name=\"Olam\"><tn><rq op=\"Olam.get\"/>"
				+ "<transaction><rq op=\"Olam.get\"><ag><p n=\"" + ctx + "SRCSYSTEM\">FE</p><p n=\"" + ctx + "THREADID\">7</p>"
				+ "<p n=\"" + ctx + "HTTPSESSIONID\">s1</p><p n=\"" + ctx + "LOGINID\">u1</p></ag></rq></transaction>"
				+ "<transaction><rq op=\"Olam.get\"><ag><p n=\"" + ctx + "SRCSYSTEM\">FE</p></ag></rq></transaction>"
				+ "</tn></serviceImage>");

		// System.out is swapped for a buffer so that the summary line can be checked. It is
		// restored in finally, so a failing main does not leave the console captured.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			OLAMRemovalTXIDVsiToVsi.main(new String[0]);
		} finally {
			System.setOut(console);
		}

		// The input image is kept as a copy under Original before being rewritten.
		assertTrue(new File(images, "Original/Olam.vsi").isFile());
		TransactionNode tn = ServiceImageContext.readServiceImage(new File(images, "Olam.vsi").getPath())
				.getStatelessTransactions().get(0);
		// SRCSYSTEM FE fills the first field and THREADID 7 the third, and each absent field
		// prints as "null". HTTPSESSIONID s1 and LOGINID u1 are then appended after "#####"
		// markers.
		assertEquals("FE_null_7_null_null_null#####SESSIONIDs1#####LOGINIDu1",
				tn.getSpecifics().get(0).getRequest().getMetaData().get("STUB_VALIDATION_KEY_TXID"));
		assertNull(tn.getSpecifics().get(1).getRequest().getMetaData().get("STUB_VALIDATION_KEY_TXID"));
		// the second transaction has arguments but no session or login, so no TXID: it is reported as bad
		assertTrue(printed.toString().contains("Olam = Total Number of transactions: 2 \n Number of bad transaction : 1"));
		FileUtils.deleteDirectory(dateDir);
	}

	@Test
	void putsAnImageThatCannotBeReadBackIntoImages() throws Exception {
		ConfigReader.loadINI();
		File dateDir = new File("work/VServices/" + new SimpleDateFormat("MMddyy").format(new Date()));
		FileUtils.deleteDirectory(dateDir);
		File images = new File(dateDir, "JAVA/Images");
		images.mkdirs();
		// The document is cut off before its closing tags, so reading it back as a service image
		// fails.
		String cut = "<serviceImage name=\"Cut\"><tn><rq op=\"Olam.get\">";
		Files.writeString(new File(images, "Cut.vsi").toPath(), cut);

		OLAMRemovalTXIDVsiToVsi.main(new String[0]);

		// The bytes must match exactly what was written, proving the unreadable image went back
		// into Images unchanged.
		assertEquals(cut, Files.readString(new File(images, "Cut.vsi").toPath()));
		FileUtils.deleteDirectory(dateDir);
	}
}
