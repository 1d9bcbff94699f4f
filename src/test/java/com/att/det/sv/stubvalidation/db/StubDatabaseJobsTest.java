/*
 * Runs each job's main method directly against the configured databases, seeding rows through
 * plain JDBC helpers and reading results back as pipe-joined strings. Jobs that only print are
 * checked by capturing System.out. Setting overrides go through TestSettings and are reset in
 * finally. The databases are shared between runs, so each test relies on its own prefix cleanup
 * rather than on a fresh schema.
 */
package com.att.det.sv.stubvalidation.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.att.det.sv.stubvalidation.dbconnectionpool.JdbcConnectionPool;
import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.att.det.sv.stubvalidation.util.TestSettings;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Jobs 10 to 16 on the stub and SL databases named by 1610config.ini. Each test removes the rows
 * it seeds or expects (values starting "tst", or the fixed releases the code names) first.
 */
class StubDatabaseJobsTest {

	/**
	 * One instant serves the whole class, so values seeded as now and the values expected back
	 * compare equal.
	 */
	private static final Timestamp NOW = new Timestamp(System.currentTimeMillis());

	private static Connection db(String section, String prefix) throws Exception {
		// Keys are the prefix plus URL, USERID and a password key: PASSWORD for the SLDB prefix,
		// BPASSWORD for any other prefix.
		return DriverManager.getConnection(ConfigReader.getConfigProperty(section, prefix + "URL"),
				ConfigReader.getConfigProperty(section, prefix + "USERID"),
				ConfigReader.getConfigProperty(section, prefix + (prefix.equals("SLDB") ? "PASSWORD" : "BPASSWORD")));
	}

	private static Connection stubDb() throws Exception {
		return db("StubDataBase", "StubDataBase");
	}

	/**
	 * Binds the values in order to the ? markers with setObject, so nulls, strings, timestamps and
	 * ints all pass unchanged.
	 */
	private static void run(Connection c, String sql, Object... values) throws Exception {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.execute();
		}
	}

	/**
	 * Each row becomes its columns joined by '|' through String.valueOf, so a SQL null reads as
	 * "null", which the expected lists rely on.
	 */
	private static List<String> rows(Connection c, String sql, Object... values) throws Exception {
		List<String> rows = new ArrayList<>();
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				StringBuilder row = new StringBuilder(String.valueOf(rs.getObject(1)));
				for (int col = 2; col <= rs.getMetaData().getColumnCount(); col++) {
					row.append('|').append(rs.getObject(col));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	private static void seedHpqc(Connection c, String table, String script, String login, Timestamp start, String release, String session)
			throws Exception {
		// SCRIPTID is set to the script name only for names starting with tstScript1 and is null
		// otherwise. SESSION_START_TIME equals the execution time.
		run(c, "insert into " + table + " (SCRIPTNAME, SCRIPTID, LOGINDATA, SRT_EXEC_DATETIME, RELEASENAME, HPQCDOMAIN, HPQCPROJECT, TESTSTAGE, TESTSET,"
				+ " SESSIONID, SESSION_START_TIME) values (?, ?, ?, ?, ?, 'DOMAIN', 'PROJECT', 'STAGE', 'TESTSET', ?, ?)",
				script, script.startsWith("tstScript1") ? script : null, login, start, release, session, start);
	}

	private static void seedTxMapping(Connection c, String session, String login, String release, int count) throws Exception {
		for (int i = 0; i < count; i++) {
			// Inserts count rows for one session, with transaction ids session_tx0 up to
			// session_tx(count-1) and one fixed execution time.
			run(c, "insert into STUB_VALIDATION_TX_MAPPING (SCRIPT_NAME, SESSIONID, LOGINDATA, RELEASENAME, TRANSACTIONID, TX_DATE, TXN_EXEC_DATETIME)"
					+ " values ('tstScript', ?, ?, ?, ?, DATE '2026-12-01', TIMESTAMP '2026-12-01 10:00:00')", session, login, release, session + "_tx" + i);
		}
	}

	@Test
	void slLogExtracterCopiesTodaysOlamLoginTransactions() throws Exception {
		try (Connection sl = db("SLDBLog", "SLDB"); Connection stub = stubDb()) {
			// Earlier runs' rows are removed on both the source side and the target side first.
			run(sl, "delete from tx_info where NAME like 'tst%'");
			run(stub, "delete from STUB_VALIDATION_SLCEFLOG where NAME like 'tst%'");
			String insert = "insert into tx_info values (?, ?, ?, 5, 1, ?, ?)";
			// Only the OLAM LGN row stamped now is expected back; the row from a day earlier and
			// the PAY row are filtered out. The copied id joins the first five columns with '_'
			// and prints the numbers with one decimal, e.g. OLAM_LGN_12.0_5.0_1.0.
			run(sl, insert, "OLAM", "LGN", 12, "tstToday", NOW);
			run(sl, insert, "OLAM", "LGN", 13, "tstYesterday", new Timestamp(NOW.getTime() - 86400000L));
			run(sl, insert, "OLAM", "PAY", 14, "tstOtherSub", NOW);
			SLLogExtracterDB.main(new String[0]);
			assertEquals(List.of("OLAM_LGN_12.0_5.0_1.0|tstToday|" + NOW.toLocalDateTime().toLocalDate()),
					rows(stub, "select TRANSACTIONID, NAME, to_char(START_TIME, 'YYYY-MM-DD') from STUB_VALIDATION_SLCEFLOG where NAME like 'tst%'"));
		}
	}

	/** A script's login has session tstSess1 with two transactions; tstSess2 belongs to nobody's login. */
	private static void seedScriptWithFeSession(Connection c) throws Exception {
		run(c, "delete from STUB_VALIDATION_HPQCLOG where SCRIPTNAME like 'tst%'");
		run(c, "delete from STUB_VALIDATION_FEOLAMLOG where SESSIONID like 'tst%'");
		run(c, "delete from STUB_VALIDATION_LOGTXIDMAP where SCRIPTID like 'tst%'");
		seedHpqc(c, "STUB_VALIDATION_HPQCLOG", "tstScript1", "tstUser1", NOW, "1610", null);
		String insert = "insert into STUB_VALIDATION_FEOLAMLOG (SESSIONID, LOGINDATA, TRANSACTIONID, TXN_EXEC_DATETIME, RELEASENAME) values (?, ?, ?, ?, '1610')";
		// Only the first tstSess1 row carries the login. The later rows carry only transactions,
		// so they can reach the script only through the session that the login row names.
		run(c, insert, "tstSess1", "tstUser1", "", NOW);
		run(c, insert, "tstSess1", "", "OLAM_LGN_1_2_tstA1_9", NOW);
		// The repeated tstA1 row checks that the mapping keeps one row per transaction.
		run(c, insert, "tstSess1", "", "OLAM_LGN_1_2_tstA1_9", NOW);
		run(c, insert, "tstSess1", "", "OLAM_LGN_3_4_tstB2_9", NOW);
		// tstSess2 has no login row, so its transaction must not be mapped.
		run(c, insert, "tstSess2", "", "OLAM_LGN_5_6_tstC3_9", NOW);
	}

	@Test
	void mapHpqcTestCaseFeLogMapsScriptToTransactionsOfItsLoginSessions() throws Exception {
		try (Connection c = stubDb()) {
			seedScriptWithFeSession(c);
			MapHPQCTestCaseFELog.main(new String[0]);
			// Ordered by transaction id so that the two expected rows compare in a fixed order.
			assertEquals(List.of("tstScript1|tstUser1|OLAM_LGN_1_2_tstA1_9|tstSess1", "tstScript1|tstUser1|OLAM_LGN_3_4_tstB2_9|tstSess1"),
					rows(c, "select SCRIPTID, LOGINDATA, TRANSACTIONID, SESSIONID from STUB_VALIDATION_LOGTXIDMAP where SCRIPTID like 'tst%' order by 3"));
		}
	}

	@Test
	void mapHpqcTestCaseFeLogEndsSuccessfullyWhenLoginHasNoSession() throws Exception {
		try (Connection c = stubDb()) {
			run(c, "delete from STUB_VALIDATION_HPQCLOG where SCRIPTNAME like 'tst%'");
			// The name starts with tstScript1, so the row gets a SCRIPTID, but its login has no
			// session in FEOLAMLOG.
			seedHpqc(c, "STUB_VALIDATION_HPQCLOG", "tstScript1NoSession", "tstUserNoSession", NOW, "1610", null);
		}
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			MapHPQCTestCaseFELog.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The success line must be printed even though nothing was mapped.
		assertTrue(printed.toString().contains("Updated Successfully..."), printed.toString());
	}

	@Test
	void getMappedTransactionsListsTransactionPrefixes() throws Exception {
		try (Connection c = stubDb()) {
			seedScriptWithFeSession(c);
			// This id has only four parts, which is exactly the key form.
			run(c, "insert into STUB_VALIDATION_FEOLAMLOG (SESSIONID, LOGINDATA, TRANSACTIONID, TXN_EXEC_DATETIME, RELEASENAME)"
					+ " values ('tstSess1', '', 'OLAM_LGN_7_8', ?, '1610')", NOW);
		}
		// Keys are the first four '_' parts of the transaction id; for example,
		// OLAM_LGN_1_2_tstA1_9 is keyed OLAM_LGN_1_2.
		Map<String, TransactionData> mapped = getMappedTransactions.getTXID();
		assertEquals("tstScript1", mapped.get("OLAM_LGN_1_2").getScriptId());
		assertEquals("tstUser1", mapped.get("OLAM_LGN_3_4").getLoginData());
		assertTrue(mapped.containsKey("OLAM_LGN_7_8"));
		// getTXID holds only transactions reached from a mapped login, while getAlltxs also holds
		// the unmapped tstSess2 transaction.
		assertFalse(mapped.containsKey("OLAM_LGN_5_6"));
		assertTrue(getMappedTransactions.getAlltxs().keySet().containsAll(List.of("OLAM_LGN_1_2", "OLAM_LGN_3_4", "OLAM_LGN_5_6")));
		// The copy class gives the same keys and also carries the release.
		Map<String, TransactionData> copy = CopyOfgetMappedTransactions.getTXID();
		assertEquals("1610", copy.get("OLAM_LGN_1_2").getRelease());
		assertTrue(copy.containsKey("OLAM_LGN_7_8"));
	}

	@Test
	void getMappedTransactionsGetAlltxsUsesTodayWhenSystemDateIsSet() throws Exception {
		try (Connection c = stubDb()) {
			seedScriptWithFeSession(c);
			run(c, "insert into STUB_VALIDATION_FEOLAMLOG (SESSIONID, LOGINDATA, TRANSACTIONID, TXN_EXEC_DATETIME, RELEASENAME)"
					+ " values ('tstSess2', '', 'OLAM_LGN_10_11_tstD4_9', ?, '1610')", NOW);
		}
		try {
			TestSettings.use("GlobalSetting/SystemDate", "false");
			getMappedTransactions.getTXID();
			// ProcessDate is set only after getTXID and names a day far from now, yet getAlltxs
			// must still find the row stamped now.
			TestSettings.use("GlobalSetting/ProcessDate", "010125");
			assertTrue(getMappedTransactions.getAlltxs().containsKey("OLAM_LGN_10_11"));
		} finally {
			TestSettings.reset();
		}
	}

	@Test
	void getMappedTransactionsReportsUnavailableDatabase() throws Exception {
		try {
			// IFEXISTS=TRUE makes H2 refuse to create the missing database, so both methods must
			// throw rather than return empty maps.
			TestSettings.use("StubDataBase/StubDataBaseURL", "jdbc:h2:./work/db/tstMissing;IFEXISTS=TRUE");
			assertThrows(Exception.class, () -> getMappedTransactions.getTXID());
			assertThrows(Exception.class, () -> getMappedTransactions.getAlltxs());
		} finally {
			TestSettings.reset();
		}
	}

	@Test
	void testScriptDbShowsSessionsWithTenTransactionsForUniqueLogin() throws Exception {
		try (Connection c = stubDb()) {
			run(c, "delete from STUB_VALIDATION_HPQCLOG where SCRIPTNAME like 'tst%'");
			run(c, "delete from STUB_VALIDATION_HPQCLOG_TMP where SCRIPTNAME like 'tst%'");
			run(c, "delete from STUB_VALIDATION_TX_MAPPING where SESSIONID like 'tst%'");
			seedHpqc(c, "STUB_VALIDATION_HPQCLOG", "tstScript3", "tstUserThree", NOW, "1610", null);
			seedHpqc(c, "STUB_VALIDATION_HPQCLOG_TMP", "tstScript3", "tstUserThree", NOW, "1610", null);
			// tstSess3 has ten transactions and tstSess4 has nine. The output must show tstSess3
			// with its count and time, and must not show tstSess4.
			seedTxMapping(c, "tstSess3", "tstUserThree", "1610", 10);
			seedTxMapping(c, "tstSess4", "tstUserThree", "1610", 9);
		}
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			TestScriptDB.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		assertTrue(text.contains("Login -->{tstUserThree}--ScriptInfo -->{tstScript3}"), text);
		assertTrue(text.contains("Txn Count--{10} -- {tstSess3}--REC_TIME-->2026-12-01 10:00:00.0}"), text);
		assertFalse(text.contains("{tstSess4}"), text);
	}

	@Test
	void insertTxMappingReplacesRowsOfReleaseAndDate() throws Exception {
		try (Connection c = stubDb()) {
			run(c, "delete from EV_TX_MP where RELEASENAME = 'tst14'");
			// Two existing rows of release tst14: one on the load day given below, one on the next
			// day.
			run(c, "insert into EV_TX_MP (SCRIPT_NAME, RELEASENAME, TX_DATE) values ('tstOld', 'tst14', DATE '2016-01-25')");
			run(c, "insert into EV_TX_MP (SCRIPT_NAME, RELEASENAME, TX_DATE) values ('tstOtherDay', 'tst14', DATE '2016-01-26')");
			// The first mapping packs the execution time, the session and the login into its
			// transaction string, split by #####. The second is the blank-request marker. The
			// quote in k=v's checks that a single quote survives the insert.
			List<TransactionMappingData> mappings = List.of(
					new TransactionMappingData("OLAM_LGN_4_5_cef01App01_7_2016/01/25 13:30:06#####SESSIONIDtstS14#####LOGINIDtstU14",
							"tstNew", "tstU14", "tst14", "CAPM", "op", "k=v's", "JAVA", 10),
					new TransactionMappingData("STUB_VALIDATION_REQUESTBLANK", "tstBlank", "tstU14", "tst14", "CAPM", "op", "", "JAVA", 3));
			new InsertTXMappingData().insertTXMapping(new ArrayList<>(mappings), "012516");
			String query = "select SCRIPT_NAME, SESSIONID, to_char(TXN_EXEC_DATETIME, 'YYYY-MM-DD HH24:MI:SS'), KEY_PARAMS, SIGNATURE_SIZE"
					+ " from EV_TX_MP where RELEASENAME = 'tst14' order by SCRIPT_NAME";
			// tstOld on the load day is replaced, and tstOtherDay stays with its empty columns.
			// The blank row gets SESSIONID_NULL, a fixed far-future time and a null KEY_PARAMS.
			List<String> expected = List.of("tstBlank|SESSIONID_NULL|9999-01-01 01:01:01|null|3",
					"tstNew|tstS14|2016-01-25 13:30:06|k=v's|10", "tstOtherDay|null|null|null|null");
			List<String> found = rows(c, query);
			// The rows may appear after insertTXMapping returns, so the query is retried up to 100
			// times, 100 ms apart (about ten seconds), before the final assert.
			for (int i = 0; i < 100 && !found.equals(expected); i++) {
				Thread.sleep(100);
				found = rows(c, query);
			}
			assertEquals(expected, found);
		}
	}

	@Test
	void dbTaskBatchErrorReachesTheCaller() {
		// A release name longer than its column: the database refuses the batch.
		List<String> sqls = List.of("insert into EV_TX_MP (SCRIPT_NAME, RELEASENAME) values ('tstLong', 'tst14 longer than twenty')");
		// Calling run on this thread lets the database refusal surface to the caller as a
		// RuntimeException.
		assertThrows(RuntimeException.class, () -> new DBTask(sqls, "012516").run());
	}

	@Test
	void connectionPoolOpensFiveMoreWhenAllAreCheckedOut() throws Exception {
		try (Connection c = stubDb()) {
			String sessions = "select count(*) from INFORMATION_SCHEMA.SESSIONS";
			// Sessions are counted first, so the check is relative to connections that other code
			// already holds.
			int before = Integer.parseInt(rows(c, sessions).get(0));
			JdbcConnectionPool pool = new JdbcConnectionPool();
			List<Connection> taken = new ArrayList<>();
			try {
				for (int i = 0; i < 16; i++) {
					taken.add(pool.getConnectionFromPool());
				}
				// After 16 checkouts, exactly 20 new database sessions must exist.
				assertEquals(before + 20, Integer.parseInt(rows(c, sessions).get(0)));
				for (int i = 0; i < 4; i++) {
					taken.add(pool.getConnectionFromPool());
				}
			} finally {
				for (Connection t : taken) {
					// Taken connections are closed directly rather than returned to the pool, so
					// no session outlives the test.
					t.close();
				}
			}
		}
	}

	@Test
	void refineExtractedDbMapsLoginToSessionWithMostTransactions() throws Exception {
		// an unreachable database is reported to the caller, and the next call loads the maps
		TestSettings.use("StubDataBase/StubDataBaseURL", "jdbc:h2:./work/db/tstMissing;IFEXISTS=TRUE");
		try {
			assertThrows(RuntimeException.class, () -> RefineExtractedDB.getLoginIdSessionId("121726"));
		} finally {
			TestSettings.reset();
		}
		try (Connection c = stubDb()) {
			// Cleans by both session and login, because one seeded row group uses the
			// SESSIONID_NULL session.
			run(c, "delete from STUB_VALIDATION_TX_MAPPING where SESSIONID like 'tst%' or LOGINDATA like 'tst%'");
			// tstLogin15 has session tstS15a with three rows and tstS15b with one. tstLogin15x has
			// only the SESSIONID_NULL session.
			seedTxMapping(c, "tstS15a", "tstLogin15", "1603", 3);
			seedTxMapping(c, "tstS15b", "tstLogin15", "1603", 1);
			seedTxMapping(c, "SESSIONID_NULL", "tstLogin15x", "1603", 5);
		}
		Map<String, String> sessionByLogin = RefineExtractedDB.getLoginIdSessionId("121726");
		// The login maps to the session with more rows, and a login whose only session is
		// SESSIONID_NULL is left out. The reverse map gives the login for a session.
		assertEquals("tstS15a", sessionByLogin.get("tstLogin15"));
		assertFalse(sessionByLogin.containsKey("tstLogin15x"));
		assertEquals("tstLogin15", RefineExtractedDB.getSessionIdLoginId("121726").get("tstS15a"));
	}

	@Test
	void updateSessionRecordsNumbersQuotedScriptNamesAndSlidLoginsWithoutStartTime() throws Exception {
		try (Connection c = stubDb()) {
			run(c, "delete from STUB_VALIDATION_HPQCLOG where RELEASENAME = '1704'");
			Timestamp inWindow = Timestamp.valueOf("2020-03-21 10:00:00");
			// The first script name holds a quote and has a numeric login. The second has an
			// address login and a session, and the next line clears the start time on both rows.
			seedHpqc(c, "STUB_VALIDATION_HPQCLOG", "tstO'Neil script", "5550002", inWindow, "1704", null);
			seedHpqc(c, "STUB_VALIDATION_HPQCLOG", "tstNoStartScript", "tstann@mail.example", inWindow, "1704", "tstS16b");
			run(c, "update STUB_VALIDATION_HPQCLOG set SESSION_START_TIME = null where RELEASENAME = '1704'");
			UpdateSessionRecordsforEV.main(new String[0]);
			// Seeded rows here start with a null SCRIPTID, so every listed row was numbered by the
			// job. The numeric login stays one row, while the address login ends up on four rows:
			// the part before @, the full login twice, and the full login with @slid.dum added.
			assertEquals(List.of("5550002", "tstann", "tstann@mail.example", "tstann@mail.example", "tstann@mail.example@slid.dum"),
					rows(c, "select LOGINDATA from STUB_VALIDATION_HPQCLOG where RELEASENAME = '1704' and SCRIPTID is not null order by 1"));
		}
	}

	@Test
	void updateSessionRecordsNumbersScriptsAndAddsSlidLogins() throws Exception {
		try (Connection c = stubDb()) {
			run(c, "delete from STUB_VALIDATION_HPQCLOG where RELEASENAME = '1704'");
			// H2 reads to_date('20032017','ddmmyy') as 20 March 2020 (Oracle: 2017), so the rows sit in that window.
			Timestamp inWindow = Timestamp.valueOf("2020-03-21 10:00:00");
			seedHpqc(c, "STUB_VALIDATION_HPQCLOG", "tstCtnScript", "5550001", inWindow, "1704", null);
			seedHpqc(c, "STUB_VALIDATION_HPQCLOG", "tstSlidScript", "tstjoe@mail.example", inWindow, "1704", "tstS16");
			UpdateSessionRecordsforEV.main(new String[0]);
			// Same split as above, with SCRIPTDESC carrying each row's script name.
			assertEquals(List.of("5550001|tstCtnScript", "tstjoe|tstSlidScript", "tstjoe@mail.example|tstSlidScript",
					"tstjoe@mail.example|tstSlidScript", "tstjoe@mail.example@slid.dum|tstSlidScript"),
					rows(c, "select LOGINDATA, SCRIPTDESC from STUB_VALIDATION_HPQCLOG where RELEASENAME = '1704' order by 1"));
			// Exactly two distinct ids from the pair 17032001 and 17032002 are in use across this
			// release's rows.
			assertEquals(List.of("2"), rows(c, "select count(distinct SCRIPTID) from STUB_VALIDATION_HPQCLOG where RELEASENAME = '1704'"
					+ " and SCRIPTID in ('17032001', '17032002')"));
		}
	}
}
