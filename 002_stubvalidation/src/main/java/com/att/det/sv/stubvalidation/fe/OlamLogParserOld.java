/*
 * Reads every plain file in the front-end log folder under the configured project path, pulls
 * session IDs, timestamps, login values and transaction IDs out of each line, and then moves each
 * log into a sub-folder named after the date in its file name. Settings come from ConfigReader
 * (project path, release name, comma-separated search keys, database URL and credentials), and a
 * database connection and statement are opened before any file is read. For each line, isDate
 * decides whether it starts a new entry, isStringContains finds key/value login data, and
 * getTransactionId uses the regex from getTransactionIDPattern to find transaction IDs. Per file,
 * a map passed to isAlreadyInserted records each session-plus-transaction key.
 */
package com.att.det.sv.stubvalidation.fe;

import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.att.det.sv.stubvalidation.util.OracleUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OlamLogParserOld {

	public static String FE_LOG_DataExcelFilePath = "DataExcelFilePath";
	
	/**
	 * Joined as projPath/VServices_Validation/FELog to form the folder that is scanned and that
	 * receives the date-wise sub-folders.
	 */
	private static String pathOfVServicesValidation = "VServices_Validation";

	private static final String KEY_projPath = "projPath";

	private static final String KEY_ReleaseName = "ReleaseName";


	private static String lsFELogFolder = "FELog";
	

	private static final String SECTION_GlobalSetting = "GlobalSetting";
	private static final String SECTION_FELog = "FELog";
	private static final String KEY_SearchString  = "SearchString";
	
	
	private static final String SECTION_StubDataBase = "StubDataBase";
	private static final String KEY_StubDataBaseURL = "StubDataBaseURL";
	private static final String KEY_StubDataBaseUSERID = "StubDataBaseUSERID";
	private static final String KEY_StubDataBaseBPASSWORD = "StubDataBaseBPASSWORD";

	/**
	 * Set from configuration at the start of processLogFilesforTxIds and read later when each
	 * insert statement is built.
	 */
	private static String lsprojPath = "";
	private static String lsReleaseName = "";

	/**
	 * Shared by getCurrentTimeStamp; its pattern matches the Oracle mask 'yyyy/mm/dd hh24:mi:ss'
	 * used in the insert text.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Stays null until getTransactionIDPattern runs, so that method must be called before
     * getTransactionIdForWord.
     */
    private Pattern TransactionIDPattern = null;

    public static void main(String[] args) throws Exception {

    		new OlamLogParserOld().processLogFilesforTxIds();
	}

    private void processLogFilesforTxIds() {

    		Connection StubDBConnection = null;

    		lsprojPath = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_projPath);
    		lsReleaseName = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ReleaseName);

    		String lsSearchString = "";

    		lsSearchString = ConfigReader.getConfigProperty(SECTION_FELog, KEY_SearchString);
    		String[] lsSearchStringArr = lsSearchString.split(",");

            System.out.println("Connect to Database...");

            String SLDBURL = ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseURL);
            String SLDBUSERID = ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseUSERID);
            String SLDBPASSWORD = ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseBPASSWORD);

            // The password key read above is named StubDataBaseBPASSWORD, and that exact spelling
            // must appear in the configuration.
            StubDBConnection = OracleUtility.getOracleConnection(SLDBURL, SLDBUSERID, SLDBPASSWORD);

    		String logfileFolder = lsprojPath + "/" + pathOfVServicesValidation
    				+ "/" + lsFELogFolder;

    		File logFileDir = new File(logfileFolder);
    		// listFiles returns null when the folder is missing or is not a directory, and the
    		// loop below then throws.
    		File[] logFiles = logFileDir.listFiles();
    		Statement CEFDBStmt = null;
    		Calendar lsNow = Calendar.getInstance();
        	// Two-digit year of the current clock, e.g. 2014 gives "14"; the date-wise folder
        	// names use it instead of any year in the file name.
        	String lsYear = String.valueOf(lsNow.get(Calendar.YEAR)).substring(2);

        	String lsDateWiseFolder = "";

        	try {
        		// On failure the stack trace is printed and CEFDBStmt stays null; processing
        		// continues.
        		CEFDBStmt = StubDBConnection.createStatement();
    		} catch (SQLException e1) {
    			e1.printStackTrace();
    		}
        	
    		//loop through the folders and process each log file
    		getTransactionIDPattern();

    		for (File eachLogFile : logFiles) {
    			if (!eachLogFile.isFile()) {
    				continue;
    			}
    			
    			String gsTimeStamp = "";
    			String gsSessionID = "";
    			String gsLoginID = "";
    			String gsTransactionID = "";
    			String gsTransactionString = "";
    			String line = null;
    			String[] lineData = null;
    			Map<String, String> mapTranID = null;
    			String[] subdata;
    			BufferedReader logFileBufferReader = null;
    			String Query = "";
    			// A fresh formatter for each file; the English locale lets month names like "Aug"
    			// parse whatever the default locale is.
    			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
    					"dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
    			Date lsDate = null;

    			System.out.println(eachLogFile.getAbsoluteFile());

    			try {
    				long lineCount = 0;
    				long lineCountLoop = 10000;
    				mapTranID = new HashMap<String, String>();
    				logFileBufferReader = new BufferedReader(new FileReader(
    						eachLogFile));

    				while ((line = logFileBufferReader.readLine()) != null) {

    					lineCount++;
    					if (lineCount > lineCountLoop) {
    						System.out.println(lineCount + ":" + new Timestamp(
    								System.currentTimeMillis()) + ":" + line);
    						lineCountLoop = lineCountLoop + 10000;
    					}

    					// Splitting on single spaces gives empty tokens for runs of spaces, and an
    					// empty line gives one empty token, which isDate rejects.
    					lineData = line.split(" ");
    					if (lineData == null || lineData.length < 1) {
    						continue;
    					}

    					//get the timestamp and session id for each entry
    					/*
    					 * 1.  12 Aug 2014 14:55:01 Production.RULES_ENGINE_4.3 2103175 com.att.m2xRulesEngine.MissingParamResponse log  user  <Transaction-Id issuer="DLODS" 
    					 *     sessionId="3efh37gtndsk-xh5b8w6ef0jc-1409875501121" transactionId="DLODS_URO_SWOC_63084976391793_c2xh867lc"/> 
    					 * 2. 14 Aug 2014 18:32:14 Production.RULES_ENGINE_4.3 5858 com.att.m2xRulesEngine.RulesEngine debug FEEntry srBusinessTransaction=
    					 * key< LOGIN>valueStr < ... > key< LOGIN MASTER TEK>valueStr 
    					 */
			
    					if(isDate(lineData)
    							&& lineData.length >= 6){

    						// Token 5 is taken as the session ID; in the first sample line that
    						// token is "2103175".
    						gsSessionID = lineData[5];
    						gsTimeStamp = lineData[0] + " " + lineData[1]
    								+ " " + lineData[2] + " " + lineData[3];

    						// isDate has already checked that the first four tokens fit
    						// "dd MMM yyyy HH:mm:ss", so this parse succeeds.
    						lsDate = simpleDateFormat.parse(gsTimeStamp);

			//Check for Search String in the line	
        		       		for (int i = 5; i < lineData.length; i++)
        	    			{
        	    				// gsTransactionString is declared once per file, so it grows with
        	    				// tokens from every matching line of that file.
        	    				gsTransactionString += " " + lineData[i];
        	                	if (isStringContains(lineData[i], lsSearchStringArr)){
        	                		
        	    					// For "key<LOGIN>valueStr<abc>" this gives ["key<LOGIN",
        	    					// "abc>"], and the substring drops the last character to give
        	    					// "abc". If nothing follows ">valueStr<", there is no element
        	    					// 1 and the login is empty.
        	    					subdata=lineData[i].split(">valueStr<");
        	    					
        	    					gsLoginID=subdata.length > 1 ? subdata[1].substring(0, subdata[1].length()-1) : "";
        	    					
        	    					gsTransactionID = "";
        	    					
        							// A login row is only prepared when both the session from the
        							// last dated line and the extracted login are non-empty.
        							if (gsSessionID != null && !gsSessionID.equals("") && gsLoginID != null  && !gsLoginID.equals(""))
        							{
        								// the insert statement is only built, not executed
        								Query = "INSERT INTO STUB_VALIDATION_FEOLAMLOG (SESSIONID, LOGINDATA, TXN_EXEC_DATETIME, TRANSACTIONID, LOGFILENAME, LASTMIDIFY_DATETIME, RELEASENAME) VALUES ( '"
        								        + gsSessionID + "', '" + gsLoginID
        								        + "',  to_date('" + getCurrentTimeStamp(lsDate)
        								        + "','yyyy/mm/dd hh24:mi:ss') , '"
        								        + gsTransactionID + "','" + eachLogFile
        								        + "', CURRENT_TIMESTAMP, '"+ lsReleaseName +"')";                    
        								
        								// gsTransactionID was just cleared, so the key recorded
        								// here is the session ID alone.
        								isAlreadyInserted(mapTranID, gsSessionID
        										+ gsTransactionID);
        							}
        	    				}
        			}		
    		}

        					// Lines that do not start with a date keep the session and time of the
        					// last dated line, so continuation lines are tied to their entry.
        					if(lineData.length >= 6 && isDate(lineData))
        					{
        						gsSessionID = lineData[5];
        						gsTimeStamp = lineData[0] + " " + lineData[1]
        								+ " " + lineData[2] + " " + lineData[3];

        						lsDate = simpleDateFormat.parse(gsTimeStamp);
        					}
    					
    					
    					int lineLength = line.length();
    					// Only lines longer than 50 and shorter than 500 characters are searched
    					// for a transaction ID.
    					if (lineLength > 50 && lineLength < 500) {
    						gsTransactionID = getTransactionId(lineData);
    						if (gsTransactionID != null) {
    							// The login is cleared so that the transaction row does not carry
    							// login data from an earlier line.
    							gsLoginID = "";
    							// the insert statement is only built, not executed
    							Query = "INSERT INTO STUB_VALIDATION_FEOLAMLOG (SESSIONID, LOGINDATA, TXN_EXEC_DATETIME, TRANSACTIONID, LOGFILENAME, LASTMIDIFY_DATETIME, RELEASENAME) VALUES ( '"
    							        + gsSessionID + "', '" + gsLoginID
    							        + "',  to_date('" + getCurrentTimeStamp(lsDate)	
    							        + "','yyyy/mm/dd hh24:mi:ss') , '"
    							        + gsTransactionID + "','" + eachLogFile
    							        + "', CURRENT_TIMESTAMP, '"+ lsReleaseName +"')";

    							isAlreadyInserted(mapTranID, gsSessionID
    									+ gsTransactionID);


    						}
    					}
    				}
    			} catch (Exception ex) {
    				System.out
    						.println("ERROR occured during reading log file "
    								+ eachLogFile
    								+ "\n Reason: "
    								+ ex.getMessage());
    				ex.printStackTrace();
    			} finally {
    				if (logFileBufferReader != null)
    					try {
    						logFileBufferReader.close();
    					} catch (IOException e) {
    						System.out
    								.println("ERROR occured during closing log file "
    										+ eachLogFile
    										+ "\n Reason: "
    										+ e.getMessage());
    						e.printStackTrace();
    					}
    			}
    		}
    		
    		
    		// Runs after every file has been read, including files whose reading failed, so each
    		// such file is still moved.
    		for (File moveLogFile : logFiles) {
    			if (!moveLogFile.isFile()) {
    				continue;
    			}

    			String lsLogFileName = moveLogFile.getName();

    			// The name must have at least four dot-separated parts, and the fourth part at
    			// least four underscore-separated parts, for a folder to be chosen.
    			String[] logFileNameArr = lsLogFileName.split("\\.");

    			String[] logFileNameArr1 = null;

    			lsDateWiseFolder = "";

    			if(logFileNameArr.length >= 4)
    			{
    				logFileNameArr1 = logFileNameArr[3].split("_");
    			}

    			if(logFileNameArr1 != null && logFileNameArr1.length >= 4)
    			{
    				// E.g. a fourth part "Aug_5_x_y" in 2014 gives "08"+"05"+"14" = "080514"; an
    				// unknown month name gives "", and a non-numeric day throws
    				// NumberFormatException out of this method.
    				lsDateWiseFolder = monthConverter(logFileNameArr1[0]) + String.format("%02d",Integer.parseInt(logFileNameArr1[1])) + lsYear;
    			}

    			String lsMoveFile = "";

    			if(!lsDateWiseFolder.isEmpty())
    			{
    				lsMoveFile = logfileFolder + "/" + lsDateWiseFolder + "/"+ moveLogFile.getName();

    				File dateWiseDir = new File(logfileFolder + "/" + lsDateWiseFolder);

    				// mkdir creates only the last level; the parent folder already holds the logs,
    				// so one level is enough.
    				if(!dateWiseDir.exists())
    				{
    					dateWiseDir.mkdir();

    					moveLogFile.renameTo(new File(lsMoveFile));

    					System.out.println("Filename : " + lsMoveFile);
    				}
    				else
    				{
    					moveLogFile.renameTo(new File(lsMoveFile));

    					System.out.println("Filename : " + lsMoveFile);
    				}
    			}
    		}
			
    	}

    /**
	 * @param words
	 * @return transactionId
	 */
	private String getTransactionId(String[] words) {
		// Checks only words longer than 50 characters that contain "OLAM_", returning the first
		// match found or null when no word matches.
		String transactionId = null;
		for (int i = 0; i < words.length; i++) {
			String word = words[i];
			if (word.length() > 50 && word.contains("OLAM_"))
				transactionId = getTransactionIdForWord(word.trim());
			if (transactionId != null)
				break;
		}
		return transactionId;
	}


    /**
	 * @param paramTransactionString
	 * @return transactionId
	 */
	private String getTransactionIdForWord(String paramTransactionString) {
		String transactionId = null;
		Matcher transactionIdMatcher = TransactionIDPattern
				.matcher(paramTransactionString);
		// find() lets the leading fillers skip text, so the ID can sit inside a larger token. E.g.
		// in id="ab_OLAM_REQ_123_45_x9y_z" (padded past 50 characters), "ab" fails because "REQ"
		// is not digits, and the result is "OLAM_REQ_123_45_x9y" plus a newline.
		if (transactionIdMatcher.find()) {
			String word1 = transactionIdMatcher.group(1);
			String c1 = transactionIdMatcher.group(2);
			String word2 = transactionIdMatcher.group(3);
			String c2 = transactionIdMatcher.group(4);
			String int1 = transactionIdMatcher.group(5);
			String c3 = transactionIdMatcher.group(6);
			String int2 = transactionIdMatcher.group(7);
			String c4 = transactionIdMatcher.group(8);
			String alphanum1 = transactionIdMatcher.group(9);
			String alpha9 = transactionIdMatcher.group(10);

			// Joins groups 1 to 9 and appends a newline; group 10, the closing underscore, is left
			// out.
			transactionId=(word1.toString()) + (c1.toString())	+ (word2.toString()) + (c2.toString()) 
			+ (int1.toString()) + (c3.toString()) + (int2.toString()) + (c4.toString()) 
			+ (alphanum1.toString()) + "\n";
		}
		return transactionId;
	}

	private Pattern getTransactionIDPattern() {
		String re1 = ".*?"; // Non-greedy match on filler
        String re2 = "(?:[a-z][a-z]+)"; // Uninteresting: word
        String re3 = ".*?"; // Non-greedy match on filler
        String re4 = "((?:[a-z][a-z]+))"; // Word 1
        String re5 = "(_)"; // Any Single Character 1
        String re6 = "((?:[a-z][a-z]+))"; // Word 2
        String re7 = "(_)"; // Any Single Character 2
        String re8 = "(\\d+)"; // Integer Number 1
        String re9 = "(_)"; // Any Single Character 3
        String re10 = "(\\d+)"; // Integer Number 2
        String re11 = "(_)"; // Any Single Character 4
        String re12 = "((?:[a-z][a-z]*[0-9]+[a-z0-9]*))"; // Alphanum 1
        String re13 = "(_)"; // Any Single Character 5
        // Requires a letter word, then two letter words, two digit runs and a letter-led token
        // containing a digit, all separated by underscores and ending in one; matching ignores
        // case.
        TransactionIDPattern = Pattern.compile(re1 + re2 + re3 + re4 + re5
				+ re6 + re7 + re8 + re9 + re10 + re11 + re12 + re13,
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		return TransactionIDPattern;
	}
    
    /**
	 * @param mapTranID
	 * @param paramSessionANDTranID
	 * @return
	 */
	private boolean isAlreadyInserted(Map<String, String> mapTranID,
			String paramSessionANDTranID) {
		boolean isFound = false;
		// Returns whether the key was seen before in this map, and always records it, so a second
		// call with the same key returns true.
		if (mapTranID.containsKey(paramSessionANDTranID))
			isFound = true;
		mapTranID.put(paramSessionANDTranID, paramSessionANDTranID);
		return isFound;
	}

    /**
	 * @param CEFDBStmt
	 * @param SQLQuery
     */
	private void executeSQL(Statement CEFDBStmt, String SQLQuery) {
		try {
			// Any exception is caught and printed with the SQL text, so a failed update does not
			// stop the caller.
			CEFDBStmt.executeUpdate(SQLQuery);
		} catch (Exception e) {
			System.out.println("ERROR occured While Executing the following : "
					+ e.getMessage() + "SQL=" + SQLQuery);
		}
    }

	/**
	 * Checks that the first token is an integer from 0 to 31 and that the first four tokens fit
	 * "dd MMM yyyy HH:mm:ss" with English month names, so "12 Aug 2014 14:55:01 ..." passes but a
	 * line that merely starts with such a number does not.
	 */
	private boolean isDate(String[] lineData) {
		try {
			// A non-numeric first token returns false here without attempting a full date parse.
			int day = Integer.parseInt(lineData[0]);
			if (day < 0 || day > 31)
				return false;
		} catch (NumberFormatException nfe) {
			return false;
		}
        // The ParsePosition form of parse returns null instead of throwing, so a mismatch yields
        // false; fewer than four tokens also yields false.
        return lineData.length >= 4 && new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH).parse(lineData[0] + " " + lineData[1] + " " + lineData[2] + " " + lineData[3], new ParsePosition(0)) != null;
    }

	private boolean isStringContains(String lsLineData, String[] lsSearchData) {
		boolean isSearchFound = false;
		String dummySearch = "";
		
		if(lsSearchData != null || lsSearchData.length>0) {
			 for(int searchCount = 0; searchCount < lsSearchData.length; searchCount++) {
				 // Each search key is wrapped as key<KEY>valueStr<, and keys are not trimmed, so
				 // "LOGIN, PIN" looks for key< PIN>valueStr< with a space.
				 dummySearch = "key<"+lsSearchData[searchCount]+">valueStr<";
				 if(lsLineData.contains(dummySearch)) {
					 isSearchFound = true;
			 }
		}
		}
		
		return isSearchFound;
	}

	/**
	 * @return
	 */
	private static String getCurrentTimeStamp(Date lsDate) {
		Date today = new Date();
		try {
			// E.g. 12 Aug 2014 14:55:01 gives "2014/08/12 14:55:01"; if formatting throws, the
			// current time is used instead.
			return dateFormat.format(lsDate);
		} catch (Exception e) {
			System.out.println("lsDate:" + lsDate);
			e.printStackTrace();
			return dateFormat.format(today);
        	}
    }
	
	private long getLongDate(String fileName) {
		// Reads the last 16 characters as "dd-MMM-yyyy HHmm", e.g. "12-Aug-2014 1455", and returns
		// epoch milliseconds; a parse failure returns 0 and a shorter name throws.
		String dateDDMMMMYYYYHHMM = fileName.substring(fileName.length()-16);
		SimpleDateFormat dtf = new SimpleDateFormat("dd-MMM-yyyy HHmm",Locale.ENGLISH);
		try {
			return dtf.parse(dateDDMMMMYYYYHHMM).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;

	}
	
	private String monthConverter(String paramMonthName)
	{
		String lsMonthInt = "";
		
        // Matching is case-sensitive on three-letter English abbreviations; anything else, such as
        // "aug" or "August", returns "".
        if(paramMonthName.equals("Jan")){  
        	lsMonthInt = "01";
        } else if(paramMonthName.equals("Feb")){  
        	lsMonthInt = "02";
        } else if(paramMonthName.equals("Mar")){  
        	lsMonthInt = "03";
        } else if(paramMonthName.equals("Apr")){  
        	lsMonthInt = "04";
        } else if(paramMonthName.equals("May")){  
        	lsMonthInt = "05";
        } else if(paramMonthName.equals("Jun")){  
        	lsMonthInt = "06";
        } else if(paramMonthName.equals("Jul")){  
        	lsMonthInt = "07";
        } else if(paramMonthName.equals("Aug")){  
        	lsMonthInt = "08";
        } else if(paramMonthName.equals("Sep")){  
        	lsMonthInt = "09";
        } else if(paramMonthName.equals("Oct")){  
        	lsMonthInt = "10";
        } else if(paramMonthName.equals("Nov")){  
        	lsMonthInt = "11";
        } else if(paramMonthName.equals("Dec")){  
        	lsMonthInt = "12";
        }

		
		return lsMonthInt;
	}
}
