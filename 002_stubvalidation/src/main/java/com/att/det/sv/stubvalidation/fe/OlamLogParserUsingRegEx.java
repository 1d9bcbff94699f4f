/*
 * Scans the files in the configured FE log folder for transaction-id lines and login-data lines,
 * then moves each file into a month-day-year subfolder. main calls processLogFilesforTxIds, which
 * reads its settings from ConfigReader and then reads each file line by line. isDate marks lines
 * that begin with a day number, getTransactionId and matchWord pull an id out through the cached
 * getPattern regex, and isStringContains finds the configured keys. The session id and timestamp
 * from the latest dated line carry over to the lines after it in the same file. Session-plus-id
 * keys go into a map that is rebuilt for each file.
 */
package com.att.det.sv.stubvalidation.fe;

import com.att.det.sv.stubvalidation.util.ConfigReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OlamLogParserUsingRegEx {

	public static String FE_LOG_DataExcelFilePath = "DataExcelFilePath";
	private static String pathOfVServicesValidation = "VServices_Validation";
	private static final String KEY_projPath = "projPath";
	private static final String KEY_ReleaseName = "ReleaseName";
	private static String lsFELogFolder = "FELog";
	private static final String SECTION_GlobalSetting = "GlobalSetting";
	private static final String SECTION_FELog = "FELog";

	private static final String KEY_SearchString = "SearchString";
	private static final String SECTION_StubDataBase = "StubDataBase";
	private static final String KEY_StubDataBaseURL = "StubDataBaseURL";
	private static final String KEY_StubDataBaseUSERID = "StubDataBaseUSERID";
	private static final String KEY_StubDataBaseBPASSWORD = "StubDataBaseBPASSWORD";

	private static String lsprojPath = "";
	private static String lsReleaseName = "";

	/**
	 * Writes the TXN_EXEC_DATETIME text in the same shape as the 'yyyy/mm/dd hh24:mi:ss' mask
	 * given to to_date in the INSERT text.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");

	/**
	 * Built lazily by getPattern and reused for every word after that.
	 */
	private Pattern p = null;

	public static void main(String[] args) throws Exception {
		new OlamLogParserUsingRegEx().processLogFilesforTxIds();

	}

	/**
	 * Compiles the id regex on first use and caches it in p. It is case-insensitive, and re2 does
	 * not capture, so groups 1 to 10 are re4 to re13: word, underscore, word, underscore, digits,
	 * underscore, digits, underscore, letters-then-digits token, underscore.
	 */
	private Pattern getPattern() {

		if (p != null) {
			return p;
		}
		// Matches ids of the form WORD_WORD_digits_digits_alphanumeric_
		String re1 = ".*?";
		String re2 = "(?:[a-z][a-z]+)";
		String re3 = ".*?";
		String re4 = "((?:[a-z][a-z]+))";
		String re5 = "(_)";
		String re6 = "((?:[a-z][a-z]+))";
		String re7 = "(_)";
		String re8 = "(\\d+)";
		String re9 = "(_)";
		String re10 = "(\\d+)";
		String re11 = "(_)";
		String re12 = "((?:[a-z][a-z]*[0-9]+[a-z0-9]*))";
		String re13 = "(_)";
		p = Pattern.compile(re1 + re2 + re3 + re4 + re5 + re6 + re7 + re8
				+ re9 + re10 + re11 + re12 + re13, Pattern.DOTALL
				| Pattern.CASE_INSENSITIVE);

		return p;
	}

	/**
	 * Lines that do not start with a day number are only considered if they begin with "-----
	 * getTxId". Lines shorter than 35 characters, or whose first underscore comes before index 5,
	 * are rejected. The rest are split on single spaces, and the first word that matchWord accepts
	 * is returned.
	 */
	private String getTransactionId(boolean isDate, String matchLine) {
		String line = matchLine.trim();
		System.out.println("line:" + line);

		if (isDate == false && !line.startsWith("----- getTxId")) {
			return null;
		}
		if (line.length() < 35) {
			return null;
		}
		if (line.indexOf("_") < 5) {
			return null;
		}

		String transactionId = null;
		String lineData[] = line.split(" ");
		for (int index = 0; index < lineData.length; index++) {
			transactionId = matchWord(lineData[index]);
			if (transactionId != null) {
				break;
			}
		}
		return transactionId;

	}

	/**
	 * Only long words can pass: at least 35 characters, with the last underscore at index 50 or
	 * later.
	 */
	private String matchWord(String word) {
		String transactionId = null;
		if (word == null || word.length() < 35) {
			return null;
		}

		if (word.lastIndexOf("_") < 50) {
			return null;
		}

		System.out.println("word:" + word);

		Matcher m = getPattern().matcher(word);
		if (m.find()) {
			String word1 = m.group(1);
			String c1 = m.group(2);
			String word2 = m.group(3);
			String c2 = m.group(4);
			String int1 = m.group(5);
			String c3 = m.group(6);
			String int2 = m.group(7);
			String c4 = m.group(8);
			String alphanum1 = m.group(9);
			String c5 = m.group(10);

			// Joins groups 1 to 9 and ends the result with a newline, so group 10, the closing
			// underscore, is dropped.
			transactionId = word1.toString() + c1.toString()
					+ word2.toString() + c2.toString() + int1.toString()
					+ c3.toString() + int2.toString() + c4.toString()
					+ alphanum1.toString() + "\n";

		}
		return transactionId;
	}

	private void processLogFilesforTxIds() {
		Connection StubDBConnection = null;
		
		// Kept in statics: the project path sets the log folder, and the release name goes into
		// every INSERT text.
		lsprojPath = ConfigReader.getConfigProperty(SECTION_GlobalSetting,KEY_projPath);
		lsReleaseName = ConfigReader.getConfigProperty(SECTION_GlobalSetting,KEY_ReleaseName);
		
		String lsSearchString = "";
		
		lsSearchString = ConfigReader.getConfigProperty(SECTION_FELog, KEY_SearchString);
		// The setting is comma-separated, so "a,b" gives the search terms ["a","b"].
		String lsSearchStringArr[] = lsSearchString.split(",");
		
		ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseURL);
		ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseUSERID);
		ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseBPASSWORD);

		// A project path of "/p" gives the folder "/p/VServices_Validation/FELog".
		String logfileFolder = lsprojPath + "/" + pathOfVServicesValidation
				+ "/" + lsFELogFolder;
		File logFileDir = new File(logfileFolder);
		File[] logFiles = logFileDir.listFiles();

		Statement CEFDBStmt = null;
		Calendar lsNow = Calendar.getInstance();
		// Two-digit year used in folder names: 2015 becomes "15".
		String lsYear = String.valueOf(lsNow.get(Calendar.YEAR)).substring(2);
		// Declared once for all files, so a file whose name gives no date reuses the folder worked
		// out for an earlier file.
		String lsDateWiseFolder ="";
		
		for (File eachLogFile : logFiles) {
			if (eachLogFile.isFile()) {
				Map<String, String> mapTranID = null;
				BufferedReader logFileBufferReader = null;
				try {
					// A fresh map for each file, so duplicate keys are only tracked within one
					// file.
					mapTranID = new HashMap<String, String>();
					logFileBufferReader = new BufferedReader(new FileReader(
							eachLogFile));
					String line = null;
					String lineData[] = null;
					String gsTimeStamp = "";
					String gsSessionID = "";
					String gsLoginID = "";
					String gsTransactionID = "";
					// Parses timestamps such as "02 Apr 2015 17:30:02" in the default locale.
					SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(
							"dd MMM yyyy HH:mm:ss");
					Date lsDate = null;
					while ((line = logFileBufferReader.readLine()) != null) {
						lineData = line.split(" ");

						if (lineData == null || lineData.length < 1)
							continue;

						// Passes isDate so that undated lines must carry the "----- getTxId"
						// prefix.
						gsTransactionID = getTransactionId(isDate(lineData), line);
						
						if (isDate(lineData)) {
							
							if (lineData.length >= 6) {

								// For "02 Apr 2015 17:30:02 X S1 ...", token 5 is the session "S1"
								// and tokens 0 to 3 make up the timestamp. All three values stay
								// in force for the undated lines that follow.
								gsSessionID = lineData[5];
								gsTimeStamp = lineData[0] + " " + lineData[1]
										+ " " + lineData[2] + " " + lineData[3];
								lsDate = simpleDateFormat1.parse(gsTimeStamp);

							}

						}
						
						// For an id line the login is cleared, and the INSERT text combines the
						// carried session and time with the id, the file path and the release
						// name.
						if(gsTransactionID != null) {
							
							gsLoginID = "";
							String SQL_LOG_INSERT = "INSERT INTO STUB_VALIDATION_FEOLAMLOG (SESSIONID, LOGINDATA, TXN_EXEC_DATETIME, TRANSACTIONID, LOGFILENAME, LASTMIDIFY_DATETIME, RELEASENAME) VALUES ( '"
									+ gsSessionID
									+ "', '"
									+ gsLoginID
									+ "',  to_date('"
									+ getCurrentTimeStamp(lsDate)
									+ "','yyyy/mm/dd hh24:mi:ss') , '"
									+gsTransactionID
									+ "','"
									+ eachLogFile
									+ "', CURRENT_TIMESTAMP, '"
									+ lsReleaseName
									+"')";
							isAlreadyInserted(mapTranID,gsSessionID+gsTransactionID);
							System.out.println("TXIDLINE:"+line);
						
						}
						else if (isDate(lineData)) {
							
							// For a dated line with no id, the tokens from index 5 onward are
							// searched for the first one holding a configured key.
							if (lineData.length >= 6) {
								for (int index = 5; index < lineData.length; index++) {
									if (isStringContains(lineData[index], lsSearchStringArr)) {
										String subdata[] = lineData[index]
												.split(">valueStr<");
										// The token "key<user>valueStr<abc>" splits into
										// ["key<user","abc>"], and dropping the last character
										// gives the login "abc".
										gsLoginID = subdata[1].substring(0,
												subdata[1].length() - 1);
										// With the id blank, the key passed to isAlreadyInserted
										// is the session id alone.
										gsTransactionID = "";
										if (gsSessionID != null
												&& !gsSessionID.equals("")
												&& gsLoginID != null
												&& !gsLoginID.equals("")) {

											String SQL_LOG_INSERT = "INSERT INTO STUB_VALIDATION_FEOLAMLOG (SESSIONID, LOGINDATA, TXN_EXEC_DATETIME, TRANSACTIONID, LOGFILENAME, LASTMIDIFY_DATETIME, RELEASENAME) VALUES ( '"
													+ gsSessionID
													+ "', '"
													+ gsLoginID
													+ "',  to_date('"
													+ getCurrentTimeStamp(lsDate)
													+ "','yyyy/mm/dd hh24:mi:ss') , '"
													+gsTransactionID
													+ "','"
													+ eachLogFile
													+ "', CURRENT_TIMESTAMP, '"
													+ lsReleaseName
													+"')";
											isAlreadyInserted(mapTranID,gsSessionID+gsTransactionID);
											System.out.println("LOGINDATA:"+line);
											
										}
										// Only the first matching token on a line is used.
										break;
									}
								}
							}
							
						}
						
					}

				} catch (Exception ex) {
					// An error stops only the current file; the loop goes on with the next one.
					System.out
							.println("ERROR occured during reading log file "
									+ eachLogFile + "\n Reason: "
									+ ex.getMessage());
					ex.printStackTrace();
				} finally {
					if (logFileBufferReader != null) {
						try {
							logFileBufferReader.close();
						} catch (IOException e) {
							System.out
									.println("ERROR occured during closing log file "
											+ eachLogFile
											+ "\n Reason: " + e.getMessage());
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		// Runs only after every file has been read, so files are moved once parsing is done.
		for (File moveLogFile : logFiles) {
			if (moveLogFile.isFile()) {
				String lsLogFileName = moveLogFile.getName();
				String logFileNameArr[] = lsLogFileName.split("\\.");
				String logFileNameArr1[] = null;
				if (logFileNameArr.length >= 4) {
					// The name "a.b.c.Apr_2_x_y" splits on dots, and its fourth piece splits into
					// ["Apr","2","x","y"].
					logFileNameArr1 = logFileNameArr[3].split("_");
				}

				if (logFileNameArr1 != null && logFileNameArr1.length >= 4) {
					// For that name the folder is "04" + "02" + "15", which is "040215". An
					// unknown month gives "" in front of the day.
					lsDateWiseFolder = monthConverter(logFileNameArr1[0])
							+ String
									.format("%02d",
											Integer.parseInt(logFileNameArr1[1]))
							+ lsYear;
				}
				String lsMoveFile ="";
				if(!lsDateWiseFolder.isEmpty()){
					lsMoveFile = logfileFolder + "/" + lsDateWiseFolder + "/"
							+ moveLogFile.getName();
					File dateWiseDir = new File(logfileFolder + "/" + lsDateWiseFolder);

					// Creates the date folder when it is missing; both branches then rename the
					// file into it.
					if (!dateWiseDir.exists()){
						dateWiseDir.mkdir();
						moveLogFile.renameTo(new File(lsMoveFile));
						System.out.println("Filename : " + lsMoveFile);
					}

					else {
						moveLogFile.renameTo(new File(lsMoveFile));
						System.out.println("Filename : " + lsMoveFile);
					}
				}
					
		}
		}

	}
	/**
	 * Returns true if the key was already in the map, and stores it either way.
	 */
	private boolean isAlreadyInserted(Map<String, String> mapTranID, String paramSessionANDTranID) {
		boolean isFound = false;
		if(mapTranID.containsKey(paramSessionANDTranID)){
			isFound = true;
		}
		mapTranID.put(paramSessionANDTranID, paramSessionANDTranID);
		return isFound;
	}

	/**
	 * A failed update is printed together with its SQL text and is not rethrown.
	 */
	private void executeSQL(Statement CEFDBStmt, String SQLQuery) {
		
		try {
			CEFDBStmt.executeUpdate(SQLQuery);
		} catch (Exception e) {
			System.out.println("ERROR occured While Executing the following : "+ e.getMessage() + "SQL=" + SQLQuery);
		}
		

	}

	/**
	 * True when the first token parses as an integer from 0 to 31. "02" is true; "45" goes through
	 * the thrown NumberFormatException and gives false; "2015/04/02" gives false.
	 */
	private boolean isDate(String[] lineData) {
		try {
			int day = Integer.parseInt(lineData[0]);
			if (day >= 0 && day <= 31) {
				return true;
			}
			throw new NumberFormatException();
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	/**
	 * Method to search string contains in the given the search array.
	 * 
	 * */

	private boolean isStringContains(String lsLineData, String[] lsSearchData) {
		boolean isSearchFound = false;
		String dummySearch = "";
		if (lsSearchData == null && lsSearchData.length <= 0) {
			return isSearchFound;
		}

		// Wraps each term as "key<term>valueStr<" and returns true if the token contains any one
		// of them.
		for (int searchCount = 0; searchCount < lsSearchData.length; searchCount++) {
			dummySearch = "key<" + lsSearchData[searchCount] + ">valueStr<";
			if (lsLineData.contains(dummySearch)) {
				isSearchFound = true;
			}
		}
		return isSearchFound;
	}

	/**
	 * A null date makes format throw, the trace is printed, and "" is returned.
	 */
	private static String getCurrentTimeStamp(Date lsDate) {

		Date today = new Date();
		try {
			return dateFormat.format(lsDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Parses the last 16 characters with "dd-MMM-yyyy HHmm". A name ending "02-Apr-2015 1730"
	 * gives that moment in milliseconds, and a parse failure gives 0.
	 */
	private long getLongDate(String fileName) {
		String dateDDMMMMYYYYHHMM = fileName.substring(fileName.length() - 16);
		SimpleDateFormat dtf = new SimpleDateFormat("dd-MMM-yyyy HHmm",
				Locale.ENGLISH);
		long dm = 0;
		try {
			dm = dtf.parse(dateDDMMMMYYYYHHMM).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dm;

	}

	/**
	 * Case-sensitive English three-letter abbreviations; anything else returns "".
	 */
	private String monthConverter(String paramMonthName) {
		String lsMonthInt = "";
		if (paramMonthName.equals("Jan"))
			lsMonthInt = "01";
		else if (paramMonthName.equals("Feb"))
			lsMonthInt = "02";
		else if (paramMonthName.equals("Mar"))
			lsMonthInt = "03";
		else if (paramMonthName.equals("Apr"))
			lsMonthInt = "04";
		else if (paramMonthName.equals("May"))
			lsMonthInt = "05";
		else if (paramMonthName.equals("Jun"))
			lsMonthInt = "06";
		else if (paramMonthName.equals("Jul"))
			lsMonthInt = "07";
		else if (paramMonthName.equals("Aug"))
			lsMonthInt = "08";
		else if (paramMonthName.equals("Sep"))
			lsMonthInt = "09";
		else if (paramMonthName.equals("Oct"))
			lsMonthInt = "10";
		else if (paramMonthName.equals("Nov"))
			lsMonthInt = "11";
		else if (paramMonthName.equals("Dec"))
			lsMonthInt = "12";
		return lsMonthInt;

	}

}
