/*
 * Scans one log file line by line and turns matching lines into INSERT statement texts for the
 * STUB_VALIDATION_FEOLAMLOG table, appending them to a list the caller passes in. A line counts
 * only if its first space-separated token is a day number from 0 to 31, it has at least six
 * tokens, and its first four tokens parse as a timestamp. Token 5 is the session ID. Tokens from
 * index 5 onward are then checked for a configured login marker, an "ID::OLAM" token, or a
 * "TxInfo:" token followed by a value. The search keys are read from the FELog section through
 * ConfigReader before the file is opened.
 */
package com.att.det.sv.stubvalidation.task;

import com.att.det.sv.stubvalidation.util.ConfigReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class FELogReader_VeryOld implements Runnable {
	private static final String SECTION_FELog = "FELog";
	private static final String KEY_DataSheetName = "DataSheetName";
	private static final String KEY_SearchString = "SearchString";
	/**
	 * Log file read by run; its String.valueOf form is also written as the LOGFILENAME value of
	 * every row.
	 */
	private File logFile;
	/**
	 * Caller-owned list that run appends INSERT texts to; nothing here clears it, so rows from
	 * earlier runs stay in it.
	 */
	private ArrayList<String> listOfTxIds;

	public FELogReader_VeryOld(final File lsLogFile,
			final ArrayList<String> lstTxIds) {
		logFile = lsLogFile;
		listOfTxIds = lstTxIds;
	}

	/**
	 * Only checks that the first token is an integer from 0 to 31, so "07" passes and "INFO" or
	 * "45" fail; the full timestamp is checked later by the date parse. The thrown exception sends
	 * out-of-range numbers to the same false result as non-numbers.
	 */
	private boolean isDate(final String[] lineData) {
		try {
			final int day = Integer.parseInt(lineData[0]);
			if (day < 0 || day > 31) {
				throw new NumberFormatException();
			}
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true if the token contains key<name>valueStr< for any search name, so the name
	 * "login" matches "key<login>valueStr<abc>". A null or empty array gives false.
	 */
	private boolean isStringContains(final String lsLineData,
			final String[] lsSearchData) {
		boolean isSearchFound = false;
		String dummySearch = "";
		if (lsSearchData == null || lsSearchData.length <= 0) {
			return isSearchFound;
		} else {
			for (int searchCount = 0; searchCount < lsSearchData.length; searchCount++) {
				dummySearch = "key<" + lsSearchData[searchCount]
						+ ">valueStr<";
				if (lsLineData.contains(dummySearch)) {
					isSearchFound = true;
				}
			}

		}
		return isSearchFound;
	}

	public void run() {
		BufferedReader logFileBufferReader = null;
		long elapsed = System.currentTimeMillis();
		try {
			String lsSearchString = "";
			lsSearchString = ConfigReader.getConfigProperty(SECTION_FELog,
					KEY_SearchString);
			// Splitting on commas lets SearchString hold several keys, so "a,b" gives two names;
			// spaces around the commas are kept as part of the names.
			final String[] lsSearchStringArr = lsSearchString.split(",");
			logFileBufferReader = new BufferedReader(new FileReader(logFile));
			String line = null;
			String[] lineData = null;
			int lineDataLength = 0;
			String gsTimeStamp = "";
			String gsSessionID = "";
			String gsLoginID = "";
			String gsTransactionID = "";
			Date lsDate = null;
			// Built once per run and reused for every line; parsing with a ParsePosition returns
			// null on a mismatch instead of throwing.
			final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
			while ((line = logFileBufferReader.readLine()) != null) {
				lineData = line.split(" ");
				if (lineData != null && lineData.length >= 1
						&& isDate(lineData)) {
					lineDataLength = lineData.length;
					// At least six tokens are needed because the session ID is read from index 5.
					if (lineDataLength >= 6) {
						String excelQuery = "";
						String[] subdata;
						String[] gsTransactionColumn;
						String[] gsTransactionColumnSplit;
						gsSessionID = lineData[5];
						gsTimeStamp = lineData[0] + " " + lineData[1] + " "
								+ lineData[2] + " " + lineData[3];
						// A timestamp that does not fit "dd MMM yyyy HH:mm:ss" skips this line only.
						lsDate = simpleDateFormat.parse(gsTimeStamp, new ParsePosition(0));
						if (lsDate == null) {
							continue;
						}
						// Let read the TX ID
						for (int index = 5; index < lineDataLength; index++) {
							// Each token is tested against the three cases in order. The ID and
							// TxInfo cases end the scan with break, while a login match keeps
							// scanning, so one line can add several rows.
							if (isStringContains(lineData[index],
									lsSearchStringArr)) {
								subdata = lineData[index]
										.split(">valueStr<");
								// Takes the text after the marker and drops its last character,
								// e.g. "key<login>valueStr<abc>" gives "abc". With nothing after
								// the marker the login is empty and no row is added.
								gsLoginID = subdata.length > 1 ? subdata[1].substring(0,
										subdata[1].length() - 1) : "";
								// Login rows carry an empty transaction ID; this reset also drops
								// any ID left over from an earlier line.
								gsTransactionID = "";
								if (null != gsSessionID
										&& !gsSessionID.equals("")
										&& null != gsLoginID
										&& !gsLoginID.equals("")) {
									// All required data is ready, adding it to
									// list
									excelQuery = "INSERT INTO STUB_VALIDATION_FEOLAMLOG (SESSIONID, LOGINDATA, TXN_EXEC_DATETIME, TRANSACTIONID, LOGFILENAME, LASTMIDIFY_DATETIME) VALUES ( '"
											+ escapeSqlLiteral(gsSessionID)
											+ "', '"
											+ escapeSqlLiteral(gsLoginID)
											+ "',  to_date('"
											+ getCurrentTimeStamp(lsDate)
											+ "','yyyy/mm/dd hh24:mi:ss') , '"
											+ escapeSqlLiteral(gsTransactionID)
											+ "','"
											+ escapeSqlLiteral(String.valueOf(logFile))
											+ "', CURRENT_TIMESTAMP)";
									listOfTxIds.add(excelQuery);
								}
							} else if (lineData[index].startsWith("ID::OLAM")) {
								String lsActualTranID = "";
								// The text between the first and a following "::" becomes the
								// transaction ID, so "ID::OLAM_1_2" gives "OLAM_1_2".
								gsTransactionColumn = lineData[index]
										.split("::");
								gsTransactionID = gsTransactionColumn[1];
								gsTransactionColumnSplit = gsTransactionID
										.split("_");
								if (gsTransactionColumnSplit.length >= 4) {
									lsActualTranID = gsTransactionColumnSplit[0]
											+ "_"
											+ gsTransactionColumnSplit[1]
											+ "_"
											+ gsTransactionColumnSplit[2]
											+ "_"
											+ gsTransactionColumnSplit[3];
								}
								// Transaction rows carry an empty login, and reuse the session ID
								// and timestamp parsed from the same line.
								gsLoginID = "";
								excelQuery = "INSERT INTO STUB_VALIDATION_FEOLAMLOG (SESSIONID, LOGINDATA, TXN_EXEC_DATETIME, TRANSACTIONID, LOGFILENAME, LASTMIDIFY_DATETIME) VALUES ( '"
										+ escapeSqlLiteral(gsSessionID)
										+ "', '"
										+ escapeSqlLiteral(gsLoginID)
										+ "',  to_date('"
										+ getCurrentTimeStamp(lsDate)
										+ "','yyyy/mm/dd hh24:mi:ss') , '"
										+ escapeSqlLiteral(gsTransactionID)
										+ "','"
										+ escapeSqlLiteral(String.valueOf(logFile))
										+ "', CURRENT_TIMESTAMP)";
								listOfTxIds.add(excelQuery);
								// Only the first transaction token on a line is recorded.
								break;
							} else if (lineData[index].startsWith("TxInfo:")
									&& index + 1 < lineDataLength) {
								String lsActualTranID = "";
								// The transaction ID is the next token; a "TxInfo:" that ends the
								// line carries none.
								gsTransactionID = lineData[++index];
								gsTransactionColumnSplit = gsTransactionID
										.split("_");
								if (gsTransactionColumnSplit.length >= 4) {
									lsActualTranID = gsTransactionColumnSplit[0]
											+ "_"
											+ gsTransactionColumnSplit[1]
											+ "_"
											+ gsTransactionColumnSplit[2]
											+ "_"
											+ gsTransactionColumnSplit[3];
								}
								gsLoginID = "";
								excelQuery = "INSERT INTO STUB_VALIDATION_FEOLAMLOG (SESSIONID, LOGINDATA, TXN_EXEC_DATETIME, TRANSACTIONID, LOGFILENAME, LASTMIDIFY_DATETIME) VALUES ( '"
										+ escapeSqlLiteral(gsSessionID)
										+ "', '"
										+ escapeSqlLiteral(gsLoginID)
										+ "',  to_date('"
										+ getCurrentTimeStamp(lsDate)
										+ "','yyyy/mm/dd hh24:mi:ss') , '"
										+ escapeSqlLiteral(gsTransactionID)
										+ "','"
										+ escapeSqlLiteral(String.valueOf(logFile))
										+ "', CURRENT_TIMESTAMP)";
								listOfTxIds.add(excelQuery);
								break;
							}
						}
					}
				}
			}
			// elapsed held the start time. It becomes whole seconds, then minutes stay in elapsed
			// and the leftover seconds go in now, so 125 s prints 2 minutes 5 seconds.
			long now = System.currentTimeMillis();
			elapsed = (now - elapsed) / 1000;
			now = elapsed % 60;
			elapsed = elapsed / 60;
			System.out
					.println("Execution of " + logFile + " completed");
			System.out.println("listOfTxIds:" + listOfTxIds.size());
			System.out.println("Total time taken for " + logFile
					+ ":" + elapsed + " minunte " + now + " second");
		} catch (Exception e) {
			// Any failure, including a config lookup or file open error, ends the scan with the
			// rows added so far left in the list.
			System.out.println("ERROR occured during reading log file "
					+ logFile + "\n Reason: " + e.getMessage());
			e.printStackTrace();
		} finally {
			// Closing in finally releases the reader whether the scan ended normally or with an
			// exception.
			try {
				if (logFileBufferReader != null) {
					logFileBufferReader.close();
				}
			} catch (IOException e) {
				System.out
						.println("ERROR occured during closing log file "
								+ logFile + "\n Reason: " + e.getMessage());
				e.printStackTrace();
			}
		}

	}

	/**
	 * Output format that matches the to_date pattern 'yyyy/mm/dd hh24:mi:ss' in the INSERT text.
	 * SimpleDateFormat is not thread-safe, and each reader instance has its own.
	 */
	private final DateFormat dateFormat = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");

	/**
	 * Doubles single quotes so a value cannot end the SQL string literal early, so it's becomes
	 * it''s; null passes through unchanged.
	 */
	private static String escapeSqlLiteral(final String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Formats the parsed log date with dateFormat; the new Date is replaced before use, so the
	 * result depends only on lsDate.
	 */
	private String getCurrentTimeStamp(Date lsDate) {
		Date uglyuglyDateFormat = new Date();
		uglyuglyDateFormat = lsDate;
		return dateFormat.format(uglyuglyDateFormat);
	}
}
