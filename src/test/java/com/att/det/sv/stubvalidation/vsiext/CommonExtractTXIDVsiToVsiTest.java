/*
 * Seeds script rows in the stub database and service images in date folders, then runs the
 * extraction job. The tests check that only transactions whose key carries a script's session
 * survive, that each survivor is tagged with that script's id and login data, and that a mapping
 * row is stored for it. The helper run executes one bound statement. mappingRows reads the stored
 * mapping of release tst18 as pipe-joined strings in script order. Each test swaps settings in
 * through TestSettings, and in a finally block undoes them, its release's rows and its folders,
 * because all tests share the work folder and the database.
 */
package com.att.det.sv.stubvalidation.vsiext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.att.det.sv.stubvalidation.db.ScriptInfo;
import com.att.det.sv.stubvalidation.db.TestScriptDB;
import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.att.det.sv.stubvalidation.util.TestSettings;
import com.itko.lisa.vse.stateful.model.ServiceImage;
import com.itko.lisa.vse.stateful.model.Transaction;
import com.itko.lisa.vse.stateful.model.TransactionNode;
import com.itko.lisa.vse.stateful.model.xml.ServiceImageContext;
import com.itko.util.ParameterList;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/**
 * Job 18, with the shipped settings but release tst18 and ExtractCompleteProject YES: the date
 * folders of today and yesterday, each tagged from its own day's script.
 */
class CommonExtractTXIDVsiToVsiTest {

	/**
	 * Key template of the transaction that should be kept. Fields are separated by #####, with the
	 * session after SESSIONID and the login after LOGINID. The two %s take the day suffix a or b,
	 * giving for example session tstSess18a.
	 */
	private static final String KEPT = "OLAM_LGN_1_2_cef01_7_2026/12/17 10:00:00#####SESSIONIDtstSess18%s#####LOGINIDtstLogin18%s";

	/**
	 * Binds each value by position with setObject, starting at parameter index 1, and returns the
	 * update count. The statement is closed on return.
	 */
	private static int run(Connection c, String sql, Object... values) throws Exception {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			return ps.executeUpdate();
		}
	}

	private static List<String> mappingRows(Connection c) throws Exception {
		List<String> rows = new ArrayList<>();
		// to_char turns the execution time into fixed text so rows compare as strings. Ordering by
		// script name makes the list order match the expected list.
		try (PreparedStatement ps = c.prepareStatement("select SCRIPT_NAME, LOGINDATA, SESSIONID, BACKEND_NAME, PROTOCOL, KEY_PARAMS,"
				+ " to_char(TXN_EXEC_DATETIME, 'YYYY-MM-DD HH24:MI:SS') from EV_TX_MP where RELEASENAME = ? order by SCRIPT_NAME")) {
			ps.setString(1, "tst18");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				rows.add(String.join("|", rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5),
						rs.getString(6), rs.getString(7)));
			}
		}
		return rows;
	}

	@Test
	void keepsAndTagsOnlyTransactionsOfScriptSessionsOfEachDateFolderAndStoresTheirMapping() throws Exception {
		// With ExtractCompleteProject set to YES, the test expects both date folders below to be
		// processed. Release tst18 keeps the seeded rows apart from those of other releases.
		TestSettings.use("GlobalSetting/ReleaseName", "tst18", "GlobalSetting/ExtractCompleteProject", "YES");
		String[] days = { "a", "b" };
		File[] dateDirs = new File[2];
		String tx = "<transaction><rq op=\"Svc.get\"><ag><p n=\"acct\">%s</p></ag><m><p n=\"STUB_VALIDATION_KEY_TXID\">%s</p></m></rq>"
				+ "<rp><bd>%s</bd></rp></transaction>";
		for (int d = 0; d < 2; d++) {
			// Day index d goes back d times 86400000 ms, which is one day. Index 0 is today's
			// folder and index 1 yesterday's, and both get the same image layout.
			dateDirs[d] = new File("work/VServices/" + new SimpleDateFormat("MMddyy").format(new Date(System.currentTimeMillis() - d * 86400000L)));
			FileUtils.deleteDirectory(dateDirs[d]);
			File images = new File(dateDirs[d], "JAVA/Images");
			images.mkdirs();
			// Each image holds two transactions: acct 111 with the key of that day's script
			// session, and acct 222 with session tstOther, which no script row has.
			Files.writeString(new File(images, "Svc.vsi").toPath(), "<serviceImage name=\"Svc\" version=\"1\"><tn>"
					+ "<rq op=\"Svc.get\"><ag><p n=\"acct\">0</p></ag></rq>" + String.format(tx, "111", String.format(KEPT, days[d], days[d]), "one")
					+ String.format(tx, "222", "OLAM_LGN_3_4_c_7_2026/12/17 10:00:01#####SESSIONIDtstOther#####LOGINIDtstNobody", "two")
					+ "</tn></serviceImage>");
		}

		try (Connection c = DriverManager.getConnection(ConfigReader.getConfigProperty("StubDataBase", "StubDataBaseURL"),
				ConfigReader.getConfigProperty("StubDataBase", "StubDataBaseUSERID"),
				ConfigReader.getConfigProperty("StubDataBase", "StubDataBaseBPASSWORD"))) {
			run(c, "delete from STUB_VALIDATION_HPQCLOG where RELEASENAME = ?", "tst18");
			run(c, "delete from EV_TX_MP where RELEASENAME = ?", "tst18");
			for (int d = 0; d < 2; d++) {
				// One script row per day, with SESSIONID stored as JSESSIONID=tstSess18a or
				// tstSess18b and an execution time on that day, so each folder can match only its
				// own day's script.
				run(c, "insert into STUB_VALIDATION_HPQCLOG (SCRIPTNAME, LOGINDATA, RELEASENAME, SCRIPTDESC, SESSIONID, SRT_EXEC_DATETIME)"
						+ " values (?, ?, ?, ?, ?, ?)", "tstScript18" + days[d], "tstLogin18" + days[d], "tst18", "tstDesc",
						"JSESSIONID=tstSess18" + days[d], new Timestamp(System.currentTimeMillis() - d * 86400000L));
			}
			try {
				CommonExtractTXIDVsiToVsi.main(new String[0]);

				for (int d = 0; d < 2; d++) {
					File images = new File(dateDirs[d], "JAVA/Images");
					// The image as it was before the job is expected to be kept as a copy in
					// Original.
					assertTrue(new File(images, "Original/Svc.vsi").isFile());
					ServiceImage si = ServiceImageContext.readServiceImage(new File(images, "Svc.vsi").getPath());
					TransactionNode tn = si.getStatelessTransactions().get(0);
					// Only the acct 111 transaction survives, because tstOther matches no script
					// session.
					assertEquals(1, tn.getSpecifics().size());
					Transaction kept = tn.getSpecifics().get(0);
					assertEquals("one", kept.getResponses().get(0).getBodyAsString());
					ParameterList meta = kept.getRequest().getMetaData();
					assertEquals(String.format(KEPT, days[d], days[d]), meta.get("STUB_VALIDATION_KEY_TXID"));
					// SCRIPT_ID and LOGINDATA come from the script row whose session matched. For
					// d = 1 these are tstScript18b and tstLogin18b.
					assertEquals("tstScript18" + days[d], meta.get("SCRIPT_ID"));
					assertEquals("tstLogin18" + days[d], meta.get("LOGINDATA"));
				}

				// the mapping rows are inserted on a background thread
				List<String> expected = List.of("tstScript18a|tstLogin18a|tstSess18a|Svc|JAVA|acct=111 || |2026-12-17 10:00:00",
						"tstScript18b|tstLogin18b|tstSess18b|Svc|JAVA|acct=111 || |2026-12-17 10:00:00");
				List<String> found = mappingRows(c);
				// Polls up to 100 times at 100 ms, about ten seconds, before the final check
				// decides.
				for (int i = 0; i < 100 && !found.equals(expected); i++) {
					Thread.sleep(100);
					found = mappingRows(c);
				}
				// Each row holds the script, the login, the session without its JSESSIONID=
				// prefix, image name Svc, folder JAVA as protocol, the argument acct=111 followed
				// by " || ", and the time written in the key.
				assertEquals(expected, found);
			} finally {
				// Cleanup runs even if a check fails, so the next run starts with no tst18 rows
				// and with the shipped settings.
				run(c, "delete from STUB_VALIDATION_HPQCLOG where RELEASENAME = ?", "tst18");
				run(c, "delete from EV_TX_MP where RELEASENAME = ?", "tst18");
				TestSettings.reset();
				for (File dateDir : dateDirs) {
					FileUtils.deleteDirectory(dateDir);
				}
			}
		}
	}

	/**
	 * Release tst18s, today only: two scripts captured the same session token, a third has a token
	 * part with an empty value before its session.
	 */
	@Test
	void tagsEveryScriptOfASharedSessionTokenAndSkipsEmptyTokenParts() throws Exception {
		// Only the release changes, so ExtractCompleteProject keeps its shipped value and only
		// today's folder is set up.
		TestSettings.use("GlobalSetting/ReleaseName", "tst18s");
		String today = new SimpleDateFormat("MMddyy").format(new Date());
		File images = new File("work/VServices/" + today + "/JAVA/Images");
		// The grandparent of images is the date folder. It is cleared here and again in the
		// finally block.
		FileUtils.deleteDirectory(images.getParentFile().getParentFile());
		images.mkdirs();
		String tx = "<transaction><rq op=\"Svc.get\"><ag><p n=\"acct\">%s</p></ag><m><p n=\"STUB_VALIDATION_KEY_TXID\">"
				+ "OLAM_LGN_1_2_cef01_7_2026/12/17 10:00:00#####SESSIONID%s#####LOGINIDtstNobody</p></m></rq><rp><bd>%s</bd></rp></transaction>";
		Files.writeString(new File(images, "Svc.vsi").toPath(), "<serviceImage name=\"Svc\" version=\"1\"><tn><rq op=\"Svc.get\"></rq>"
				+ String.format(tx, "1", "tstSess18s", "shared") + String.format(tx, "2", "tstSess18t", "third") + "</tn></serviceImage>");
		try (Connection c = DriverManager.getConnection(ConfigReader.getConfigProperty("StubDataBase", "StubDataBaseURL"),
				ConfigReader.getConfigProperty("StubDataBase", "StubDataBaseUSERID"),
				ConfigReader.getConfigProperty("StubDataBase", "StubDataBaseBPASSWORD"))) {
			run(c, "delete from STUB_VALIDATION_HPQCLOG where RELEASENAME = ?", "tst18s");
			run(c, "delete from EV_TX_MP where RELEASENAME = ?", "tst18s");
			// The first two scripts share session tstSess18s. The third token starts with LANG=
			// and an empty value before its JSESSIONID part, and the test expects session
			// tstSess18t still to be found.
			String[] tokens = { "JSESSIONID=tstSess18s", "JSESSIONID=tstSess18s", "LANG=;JSESSIONID=tstSess18t" };
			for (int i = 0; i < tokens.length; i++) {
				run(c, "insert into STUB_VALIDATION_HPQCLOG (SCRIPTNAME, LOGINDATA, RELEASENAME, SCRIPTDESC, SESSIONID, SRT_EXEC_DATETIME)"
						+ " values (?, ?, ?, ?, ?, ?)", "tstScript18s" + i, "tstLogin18s" + i, "tst18s", "tstDesc", tokens[i],
						new Timestamp(System.currentTimeMillis()));
			}
			try {
				CommonExtractTXIDVsiToVsi.main(new String[0]);

				Map<String, ParameterList> metaByBody = new HashMap<>();
				for (Transaction kept : ServiceImageContext.readServiceImage(new File(images, "Svc.vsi").getPath())
						.getStatelessTransactions().get(0).getSpecifics()) {
					metaByBody.put(kept.getResponses().get(0).getBodyAsString(), kept.getRequest().getMetaData());
				}
				// Both transactions are kept. They are keyed by response body because their order
				// is not checked.
				assertEquals(Set.of("shared", "third"), metaByBody.keySet());
				ParameterList shared = metaByBody.get("shared");
				// One extra script shares the session, so multipleScriptsCount is 1 and the second
				// script is stored under SCRIPT_ID_2.
				assertEquals("1", shared.get("multipleScriptsCount"));
				// Compared as a set, because the test leaves open which of the two scripts fills
				// SCRIPT_ID.
				assertEquals(Set.of("tstScript18s0", "tstScript18s1"), new HashSet<>(Arrays.asList(shared.get("SCRIPT_ID"), shared.get("SCRIPT_ID_2"))));
				assertEquals("tstScript18s2", metaByBody.get("third").get("SCRIPT_ID"));

				// asked first, the session lookup loads the same session-keyed map
				TestScriptDB.resetScriptInfoMaps();
				Map<String, ScriptInfo> bySession = TestScriptDB.getScriptInfoBySessionID(today, null);
				assertTrue(bySession.containsKey("tstSess18t"), bySession.keySet().toString());
			} finally {
				// the mapping rows are inserted on a background thread
				for (int i = 0; i < 50; i++) {
					// Waits up to 50 times at 100 ms for both mapping rows to appear, so that rows
					// inserted after the delete below are not left in the table.
					try (PreparedStatement ps = c.prepareStatement("select count(*) from EV_TX_MP where RELEASENAME = 'tst18s'")) {
						ResultSet rs = ps.executeQuery();
						if (rs.next() && rs.getInt(1) >= 2) {
							break;
						}
					}
					Thread.sleep(100);
				}
				run(c, "delete from STUB_VALIDATION_HPQCLOG where RELEASENAME = ?", "tst18s");
				run(c, "delete from EV_TX_MP where RELEASENAME = ?", "tst18s");
				TestSettings.reset();
				FileUtils.deleteDirectory(images.getParentFile().getParentFile());
			}
		}
	}

	@Test
	void putsAnImageThatCannotBeReadBackIntoImages() throws Exception {
		TestSettings.use("GlobalSetting/ReleaseName", "tst18r");
		File dateDir = new File("work/VServices/" + new SimpleDateFormat("MMddyy").format(new Date()));
		FileUtils.deleteDirectory(dateDir);
		// A service image cut off after its first request tag, so it cannot be parsed.
		String cut = "<serviceImage name=\"Cut\" version=\"1\"><tn><rq op=\"Svc.get\">";
		// Written under both the JAVA and the WEBSERVICES folder, and both copies are expected to
		// stay.
		for (String backend : new String[] { "JAVA", "WEBSERVICES" }) {
			File images = new File(dateDir, backend + "/Images");
			images.mkdirs();
			Files.writeString(new File(images, "Cut.vsi").toPath(), cut);
		}

		try (Connection c = DriverManager.getConnection(ConfigReader.getConfigProperty("StubDataBase", "StubDataBaseURL"),
				ConfigReader.getConfigProperty("StubDataBase", "StubDataBaseUSERID"),
				ConfigReader.getConfigProperty("StubDataBase", "StubDataBaseBPASSWORD"))) {
			run(c, "delete from STUB_VALIDATION_HPQCLOG where RELEASENAME = ?", "tst18r");
			run(c, "insert into STUB_VALIDATION_HPQCLOG (SCRIPTNAME, LOGINDATA, RELEASENAME, SCRIPTDESC, SESSIONID, SRT_EXEC_DATETIME)"
					+ " values (?, ?, ?, ?, ?, ?)", "tstScript18r", "tstLogin18r", "tst18r", "tstDesc", "JSESSIONID=tstSess18r",
					new Timestamp(System.currentTimeMillis()));
			try {
				CommonExtractTXIDVsiToVsi.main(new String[0]);

				for (String backend : new String[] { "JAVA", "WEBSERVICES" }) {
					File images = new File(dateDir, backend + "/Images");
					// The file content stays exactly as written, and no Original copy is made for
					// it.
					assertEquals(cut, Files.readString(new File(images, "Cut.vsi").toPath()));
					assertFalse(new File(images, "Original/Cut.vsi").exists());
				}
			} finally {
				run(c, "delete from STUB_VALIDATION_HPQCLOG where RELEASENAME = ?", "tst18r");
				TestSettings.reset();
				FileUtils.deleteDirectory(dateDir);
			}
		}
	}
}
