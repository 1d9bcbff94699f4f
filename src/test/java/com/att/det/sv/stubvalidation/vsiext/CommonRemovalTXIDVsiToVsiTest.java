/*
 * Writes a service image whose transactions carry the key as a request argument and runs the
 * removal job. The printed report and the rewritten image are then checked to confirm that the key
 * moved into request metadata while the rest of the image stayed the same. An unreadable image in
 * both backend folders is expected to stay as written.
 */
package com.att.det.sv.stubvalidation.vsiext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.itko.lisa.vse.stateful.model.ServiceImage;
import com.itko.lisa.vse.stateful.model.Transaction;
import com.itko.lisa.vse.stateful.model.TransactionNode;
import com.itko.lisa.vse.stateful.model.xml.ServiceImageContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/** Job 19, with the shipped settings (projPathTarget work, today's date folder). */
class CommonRemovalTXIDVsiToVsiTest {

	@Test
	void movesTxidArgumentToMetadataAndReportsBadTransactions() throws Exception {
		ConfigReader.loadINI();
		File dateDir = new File("work/VServices/" + new SimpleDateFormat("MMddyy").format(new Date()));
		FileUtils.deleteDirectory(dateDir);
		File images = new File(dateDir, "JAVA/Images");
		images.mkdirs();
		String tx = "<transaction><rq op=\"Svc.get\"><ag><p n=\"id\">1</p><p n=\"STUB_VALIDATION_KEY_TXID\">%s</p></ag></rq>"
				+ "<rp><bd>%s</bd></rp></transaction>";
		// The node request and both transactions list id and the key argument. Only the first key,
		// A, has the #####-separated SESSIONID and LOGINID parts, and the report is expected to
		// count one bad transaction out of two.
		Files.writeString(new File(images, "Svc.vsi").toPath(), "<serviceImage name=\"Svc\" version=\"1\">"
				+ "<usrr><rp><bd>no match</bd></rp></usrr><tn>"
				+ "<rq op=\"Svc.get\"><ag><p n=\"id\">1</p><p n=\"STUB_VALIDATION_KEY_TXID\">x</p></ag></rq>"
				+ String.format(tx, "A#####SESSIONIDs#####LOGINIDu", "one") + String.format(tx, "B", "two") + "</tn></serviceImage>");
		// an image that cannot be read stays in Images
		String cut = "<serviceImage name=\"Cut\"><tn><rq op=\"Svc.get\">";
		for (String backend : new String[] { "JAVA", "WEBSERVICES" }) {
			new File(dateDir, backend + "/Images").mkdirs();
			Files.writeString(new File(dateDir, backend + "/Images/Cut.vsi").toPath(), cut);
		}

		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Captures standard output to read the job's report. The original stream is restored in
		// finally even if the job throws.
		System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
		try {
			CommonRemovalTXIDVsiToVsi.main(new String[0]);
		} finally {
			System.setOut(out);
		}

		assertTrue(buf.toString(StandardCharsets.UTF_8).contains("Svc = Total Number of transactions: 2 Number of bad transaction : 1"));
		// The image as it was before the rewrite is kept in Original_From_PP.
		assertTrue(new File(images, "Original_From_PP/Svc.vsi").isFile());
		for (String backend : new String[] { "JAVA", "WEBSERVICES" }) {
			assertEquals(cut, Files.readString(new File(dateDir, backend + "/Images/Cut.vsi").toPath()));
		}
		ServiceImage si = ServiceImageContext.readServiceImage(new File(images, "Svc.vsi").getPath());
		// The response for unmatched requests survives the rewrite.
		assertEquals("no match", si.getUnknownStatelessRequestResponse().getBodyAsString());
		TransactionNode tn = si.getStatelessTransactions().get(0);
		assertEquals(1, tn.getRequest().getArguments().size());
		// The key argument is dropped from the node request, and both transactions stay, including
		// the bad one.
		assertEquals(2, tn.getSpecifics().size());
		Transaction first = tn.getSpecifics().get(0);
		assertEquals("id", first.getRequest().getArguments().get(0).getName());
		assertEquals(1, first.getRequest().getArguments().size());
		// The key value moves unchanged into the request metadata of its transaction.
		assertEquals("A#####SESSIONIDs#####LOGINIDu", first.getRequest().getMetaData().get("STUB_VALIDATION_KEY_TXID"));
		assertEquals("two", tn.getSpecifics().get(1).getResponses().get(0).getBodyAsString());
		FileUtils.deleteDirectory(dateDir);
	}
}
