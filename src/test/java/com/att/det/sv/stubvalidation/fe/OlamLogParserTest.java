/*
 * Checks the FE log parsers against the stub database. Each test writes log lines under the FELog
 * folder and removes any rows already stored for that file. It then runs a parser's main and reads
 * the rows back, keyed by the file's path. Rows come back ordered by execution time and flattened
 * to session, login and transaction id joined by bars, so one list comparison checks both content
 * and order.
 */
package com.att.det.sv.stubvalidation.fe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.att.det.sv.stubvalidation.db.CopyOfInsertOracleFELogData;
import com.att.det.sv.stubvalidation.db.InsertOracleFELogData;
import com.att.det.sv.stubvalidation.util.ConfigReader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** Job 9: FE log lines become login rows and transaction-id rows of STUB_VALIDATION_FEOLAMLOG. */
class OlamLogParserTest {

	/**
	 * Relative to the working directory: the parser tests write files straight into this folder,
	 * the driver tests into its subfolder named for today.
	 */
	private static final Path FE_LOG = Paths.get("work/VServices_Validation/FELog");

	@Test
	void parserStoresLoginAndTransactionIdRows() throws Exception {
		Path log = FE_LOG.resolve("tst-parser.log");
		Files.createDirectories(FE_LOG);
		Files.write(log, List.of(
				"17 Dec 2026 10:11:12 INFO tstSess9 LoginFilter login key<TXID>valueStr<tstUser9> accepted",
				"17 Dec 2026 10:11:13 INFO tstSess9 OlamService call OLAM_LGN_420111005_145374541011300008_cef01App01_7 done"));
		// Clears rows left by an earlier run for this path; rowsOf would otherwise return them too
		// and the list comparison would fail.
		deleteRowsOf(log);
		OlamLogParser.main(new String[0]);
		// A login line yields session and user with no transaction id. A call line yields a
		// transaction id with its last underscore part dropped, so ..._cef01App01_7 is stored as
		// ..._cef01App01.
		assertEquals(List.of("tstSess9|tstUser9|null", "tstSess9|null|OLAM_LGN_420111005_145374541011300008_cef01App01"), rowsOf(log));
		Files.delete(log);
	}

	@Test
	void driverStoresRowsOfDatedFolderAndSkipsUndatedLines() throws Exception {
		// Month, day and two-digit year, six digits, the same form as the subfolder the driver
		// reads.
		String today = new SimpleDateFormat("MMddyy").format(new Date());
		Path log = FE_LOG.resolve(today).resolve("tst-driver.log");
		Files.createDirectories(log.getParent());
		Files.write(log, List.of(
				"17 Dec 2026 10:11:12 INFO tstSess8 LoginFilter key<TXID>valueStr<tstUser8>",
				"17 Dec 2026 10:11:13 INFO tstSess8 call ID::OLAM_LGN_1_2_cef01_9",
				" ID::OLAM_LGN_3_4_cef01_9 continued, not a dated entry",
				"17 Dec 2026 10:11:14 INFO tstSess8 reply TxInfo: OLAM_LGN_5_6_cef01_9"));
		deleteRowsOf(log);
		OlamLogParserDriver.main(new String[0]);
		// Ids after ID:: and TxInfo: are kept whole, here with their _9. The third line has no
		// date stamp, so its ID:: value gives no row.
		assertEquals(List.of("tstSess8|tstUser8|null", "tstSess8|null|OLAM_LGN_1_2_cef01_9", "tstSess8|null|OLAM_LGN_5_6_cef01_9"), rowsOf(log));
		Files.delete(log);
	}

	@Test
	void batchInsertPassesAFailedStatementToTheCaller() {
		// A release name longer than its column: the database refuses the statement.
		List<List<String>> lists = List.of(List.of(
				"insert into STUB_VALIDATION_FEOLAMLOG (SESSIONID, RELEASENAME) values ('tstSess7', 'tst longer than twenty')"));
		// Both insert classes must hand the SQLException on to the caller rather than swallow it.
		assertThrows(SQLException.class, () -> InsertOracleFELogData.insertToOracleByBatch(lists));
		assertThrows(SQLException.class, () -> CopyOfInsertOracleFELogData.insertToOracleByBatch(lists));
	}

	@Test
	void parserReadsEnglishMonthsUnderAnyLocaleAndLeavesAFileItCouldNotReadInFELog() throws Exception {
		Path read = FE_LOG.resolve("tst.read.log.Mar_5_x_y");
		Path unread = FE_LOG.resolve("tst.unread.log.Mar_5_x_y");
		// The file suffix Mar_5 leads the parser to the dated folder 0305 plus the current
		// two-digit year, where it moves a file it has read.
		Path dated = FE_LOG.resolve("0305" + new SimpleDateFormat("yy").format(new Date()));
		Files.createDirectories(FE_LOG);
		// Removes copies from earlier runs so the existence checks below reflect only this run.
		Files.deleteIfExists(dated.resolve(read.getFileName()));
		Files.deleteIfExists(dated.resolve(unread.getFileName()));
		Files.write(read, List.of("17 Dec 2026 10:11:12 INFO tstSess7 LoginFilter login key<TXID>valueStr<tstUser7> accepted"));
		// The first line's stamp lacks seconds, so this file cannot be read and should stay in
		// FELog.
		Files.write(unread, List.of(
				"17 Dec 2026 10:11 INFO tstSess6 OlamService call retried after a timeout on the backend",
				"17 Dec 2026 10:11:13 INFO tstSess6 LoginFilter login key<TXID>valueStr<tstUser6> accepted"));
		deleteRowsOf(read);
		Locale locale = Locale.getDefault();
		try {
			// Under a German default locale the English month Dec would fail to parse if the
			// parser used the default locale; finally restores the locale for the other tests.
			Locale.setDefault(Locale.GERMANY);
			OlamLogParser.main(new String[0]);
		} finally {
			Locale.setDefault(locale);
		}
		// Only the readable file's login row is stored, and that file has moved to the dated
		// folder.
		assertEquals(List.of("tstSess7|tstUser7|null"), rowsOf(read));
		assertTrue(Files.exists(dated.resolve(read.getFileName())));
		assertTrue(Files.exists(unread));
		Files.delete(dated.resolve(read.getFileName()));
		Files.delete(unread);
	}

	@Test
	void driverReadsOnPastAnUnreadableStampAnEmptyLoginAndATrailingTxInfo() throws Exception {
		String today = new SimpleDateFormat("MMddyy").format(new Date());
		Path log = FE_LOG.resolve(today).resolve("tst-driver-odd.log");
		Files.createDirectories(log.getParent());
		// An unreadable stamp, a login with nothing after valueStr<, and a TxInfo: with no value
		// each yield no row, and reading goes on to the last line.
		Files.write(log, List.of(
				"17 Dec 2026 10:11 INFO tstSess5 OlamService call retried after a timeout on the backend",
				"17 Dec 2026 10:11:12 INFO tstSess5 LoginFilter key<TXID>valueStr<",
				"17 Dec 2026 10:11:13 INFO tstSess5 reply TxInfo:",
				"17 Dec 2026 10:11:14 INFO tstSess5 reply TxInfo: OLAM_LGN_5_6_cef01_9"));
		deleteRowsOf(log);
		OlamLogParserDriver.main(new String[0]);
		assertEquals(List.of("tstSess5|null|OLAM_LGN_5_6_cef01_9"), rowsOf(log));
		Files.delete(log);
	}

	/**
	 * Connection settings come from the StubDataBase section of the configuration.
	 */
	private static Connection stubDb() throws Exception {
		return DriverManager.getConnection(ConfigReader.getConfigProperty("StubDataBase", "StubDataBaseURL"),
				ConfigReader.getConfigProperty("StubDataBase", "StubDataBaseUSERID"),
				ConfigReader.getConfigProperty("StubDataBase", "StubDataBaseBPASSWORD"));
	}

	private static void deleteRowsOf(Path log) throws Exception {
		// Rows are matched by the path string as written here, relative to the working directory,
		// so the parsers must store the same form.
		try (Connection c = stubDb(); PreparedStatement ps = c.prepareStatement("delete from STUB_VALIDATION_FEOLAMLOG where LOGFILENAME = ?")) {
			ps.setString(1, log.toString());
			ps.executeUpdate();
		}
	}

	private static List<String> rowsOf(Path log) throws Exception {
		List<String> rows = new ArrayList<>();
		try (Connection c = stubDb(); PreparedStatement ps = c.prepareStatement(
				"select SESSIONID, LOGINDATA, TRANSACTIONID from STUB_VALIDATION_FEOLAMLOG where LOGFILENAME = ? order by TXN_EXEC_DATETIME")) {
			ps.setString(1, log.toString());
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				// String concatenation prints a SQL null as null, so a login row reads
				// session|user|null.
				rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3));
			}
		}
		return rows;
	}
}
