/*
 * Two checks of the merge job. The first writes today's backend image twice, runs
 * IncrementalMergeProcess after each write and reads back the merged image. The second runs
 * MergeTask on a shell script that floods its error stream, with the console swapped for a buffer.
 * Both tests work under the shared work folder and delete their folders before and after they run.
 */
package com.att.det.sv.stubvalidation.Merge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itko.lisa.vse.stateful.model.ServiceImage;
import com.itko.lisa.vse.stateful.model.TransactionNode;
import com.itko.lisa.vse.stateful.model.xml.ServiceImageContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/** Job 21, with the shipped settings: today's images combined by the image tool (stubs/bin) into MERGED. */
class IncrementalMergeProcessTest {

	@Test
	void eachRunAddsTodaysImageToTheMergedImage() throws Exception {
		// The folder name is today's date in MMddyy form, so the job finds the image where it
		// looks for the current day.
		File dateDir = new File("work/VServices/" + new SimpleDateFormat("MMddyy").format(new Date()));
		File mergeDir = new File("work/merge");
		// Deleting first stops leftovers of an earlier failed run from adding transactions to the
		// merged result.
		FileUtils.deleteDirectory(dateDir);
		FileUtils.deleteDirectory(mergeDir);
		File vsi = new File(dateDir, "WEBSERVICES/Images/BE_" + dateDir.getName() + ".vsi");
		vsi.getParentFile().mkdirs();
		try {
			// The first run sees transaction a with id 1. The second sees a with id 2 and a new
			// transaction b.
			Files.writeString(vsi.toPath(), "<serviceImage>" + node("a", "1") + "</serviceImage>");
			IncrementalMergeProcess.main(new String[0]);
			Files.writeString(vsi.toPath(), "<serviceImage>" + node("a", "2") + node("b", "3") + "</serviceImage>");
			IncrementalMergeProcess.main(new String[0]);

			ServiceImage merged = ServiceImageContext.readServiceImage("work/merge/VServices/MERGED/WEBSERVICES/Images/BE_Merged.vsi");
			assertEquals("BE_Merged", merged.getName());
			// After both runs there are two stateless transactions, a and b, and a holds two
			// specifics, the second with id 2, so the second run added to the merged image rather
			// than replacing it.
			assertEquals(2, merged.getStatelessTransactions().size());
			TransactionNode a = merged.getStatelessTransactions().get(0);
			assertEquals("POST /a", a.getRequest().getOperation());
			assertEquals(2, a.getSpecifics().size());
			assertEquals("2", a.getSpecifics().get(1).getRequest().getArguments().get("id"));
			assertEquals("POST /b", merged.getStatelessTransactions().get(1).getRequest().getOperation());
		} finally {
			FileUtils.deleteDirectory(dateDir);
			FileUtils.deleteDirectory(mergeDir);
		}
	}

	/** A merge tool that writes more error output than a pipe holds before its output, then fails. */
	@Test
	void mergeTaskEndsOnLongErrorOutputAndReportsExitStatus() throws Exception {
		File tool = new File("work/tst-merge-tool.sh");
		tool.getParentFile().mkdirs();
		// The script writes 5000 lines to stderr, then one line to stdout, then exits with status
		// 3. A reader that drained stdout before stderr would hang here, and the 30 second
		// preemptive timeout would turn that into a failure.
		Files.writeString(tool.toPath(), "#!/bin/sh\nyes 'warning from the merge tool' | head -n 5000 >&2\necho merged\nexit 3\n");
		tool.setExecutable(true);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// MergeTask reports only through printed text, so System.out is captured here and restored
		// in finally.
		System.setOut(new PrintStream(printed, true));
		try {
			assertTimeoutPreemptively(Duration.ofSeconds(30), () -> new MergeTask("BE", tool.getAbsolutePath()).run());
		} finally {
			System.setOut(out);
			tool.delete();
		}
		String text = printed.toString();
		// The output must report the error and exit status 3, and must not claim completion.
		assertTrue(text.contains("ERROR occured") && text.contains("status 3"), text);
		assertFalse(text.contains("completed"), text);
	}

	private static String node(String op, String id) {
		// Builds one tn element whose recorded op is POST /<op>, with id as both the request
		// argument and the response body.
		return "<tn allowDupSpecifics=\"false\"><rq op=\"POST /" + op + "\"/><rp/><transaction><rq op=\"POST /" + op
				+ "\"><ag><p n=\"id\">" + id + "</p></ag></rq><rp><bd>" + id + "</bd></rp></transaction></tn>";
	}
}
