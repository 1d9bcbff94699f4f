/*
 * Scans one log file line by line, inserts a row into STUB_VALIDATION_FEOLAMLOG for each session
 * login and each transaction id it finds, then moves the file into a dated folder. run first
 * compiles the transaction-id pattern. processFile then reads the project path, release name and
 * comma-separated search keys from configuration, reuses one Statement for every insert and skips
 * repeats through a per-file map. The project path and release name sit in static fields shared by
 * all instances. moveFile reads that static project path, so it must follow processFile; an
 * exception while reading lines escapes run and leaves the file unmoved.
 */
package com.att.det.sv.stubvalidation.task;

import com.att.det.sv.stubvalidation.util.ConfigReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads one log file, records session logins and transaction ids as table rows, then moves the
 * file into a month-day-year folder; a file that fails mid-way is left where it is.
 */
public final class FELogReader_Old implements Runnable{

	private static final String SECTION_FELog = "FELog";
	private static final String KEY_SearchString = "SearchString";
	private static String pathOfVServicesValidation = "VServices_Validation";
	private static String feLogFolder = "FELog";

	private File logFile = null;
	/**
	 * Static, so each processFile call overwrites them for every instance; moveFile builds its
	 * target from the value written by the latest call.
	 */
	private static String projPath = "";
	private static String releaseName = "";

	/**
	 * Output layout that matches the 'yyyy/mm/dd hh24:mi:ss' mask passed to to_date in the insert
	 * statements.
	 */
	private final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**
	 * Set in run before processFile; matchTXID dereferences it, so it must not be used before run.
	 */
	private Pattern TransactionIDPattern = null;


	private Connection StubDBConnection = null;

	private static final String KEY_projPath="projPath";
	private static final String KEY_ReleaseName="ReleaseName";

	private static final String SECTION_GlobalSetting = "GlobalSetting";



	/**
	 * Constructor
	 * @param logFile log file
	 * @param StubDBConnection connection
	 */
	public FELogReader_Old(File logFile,Connection StubDBConnection) {
		super();
		this.logFile = logFile;
		this.StubDBConnection = StubDBConnection ;
	}

	@Override
	public void run() {
		// Order matters: the pattern must exist before lines are matched, and moveFile relies on
		// projPath set inside processFile.
		TransactionIDPattern = getTransactionIDPattern();

		processFile(logFile,StubDBConnection);

		moveFile(logFile);

	}

	/**
	 * This method is used to move the processed log files.
	 * @param moveLogFile
	 */
	private void moveFile(File moveLogFile){

		String dateWiseFolder=null;


		String logfileFolder = projPath + "/" + pathOfVServicesValidation + "/" + feLogFolder ;


		String moveFile  =  "" ;


		Calendar now = Calendar.getInstance();
		String yearSuffix = String.valueOf(now.get(Calendar.YEAR)).substring(2);


		if(moveLogFile.isFile()){

			String logFileName = moveLogFile.getName();
			String[] logFileNameArr = logFileName.split("\\.");
			String[] logFileNameArr1 = null ;

			// The name needs at least four dot-separated parts; the fourth, split on "_", supplies
			// month and day. For "a.b.c.Mar_5_x_y" it yields "Mar", "5", "x", "y".
			if(logFileNameArr.length >= 4){

				logFileNameArr1 = logFileNameArr[3].split("_" ) ;

			}

			if(logFileNameArr1!= null){
				if(logFileNameArr1.length >= 4 ){

					// Continuing the example, "Mar" becomes "03" and 5 is padded to "05", followed
					// by the last two digits of the current year. A non-numeric day makes parseInt
					// throw out of run.
					dateWiseFolder   = monthConverter(logFileNameArr1[0]) + String.format("%02d", Integer.parseInt(logFileNameArr1[1])) + yearSuffix ;
				}
			}

			// Names that do not fit the pattern leave the folder null, so such files stay where
			// they are.
			if(dateWiseFolder != null && !dateWiseFolder.isEmpty())
			{
				moveFile = logfileFolder + "/" +  dateWiseFolder + "/" + moveLogFile.getName() ;
				File dateWiseDir = new File(logfileFolder + "/" +  dateWiseFolder);
				// mkdir creates only the last folder, so logfileFolder itself must already exist
				// for the rename to land.
				if(!dateWiseDir.exists()){
					dateWiseDir.mkdir();
					moveLogFile.renameTo(new File(moveFile)) ;
				}else{
					moveLogFile.renameTo(new File(moveFile)) ;
				}
			}
		}
	}



	/**
	 * This method is to start processing the file .
	 * @param eachLogFile
	 */
	private void processFile(File eachLogFile,Connection StubDBConnection){


		Statement statement 				= null ;

		projPath = ConfigReader.getConfigProperty(SECTION_GlobalSetting,KEY_projPath);
		releaseName = ConfigReader.getConfigProperty(SECTION_GlobalSetting,KEY_ReleaseName);

		String searchString ="";

		searchString = ConfigReader.getConfigProperty(SECTION_FELog,KEY_SearchString);

		String[] searchStrings = searchString.split(",");


		try{
			// Without a connection the statement stays null; executeSQL then fails on each insert,
			// logs it and carries on.
			statement = StubDBConnection != null ? StubDBConnection.createStatement() : null ;


			if(eachLogFile.isFile()){

				BufferedReader logFileBufferReader =null;
				Map<String,String> mapTranID = null;

				try{

					mapTranID 	= new HashMap<String,String>();

					logFileBufferReader = new BufferedReader(new FileReader(eachLogFile));
					String line = null ;
					String[] datas= null;
					String gsTimeStamp="";
					String gsSessionID="";
					String gsLoginID ="";
					String gsTransactionID = "";
					String gsTransactionString = "";
					String excelQuery ="";

					// English locale so month abbreviations in the log parse whatever the default
					// locale is.
					SimpleDateFormat logDateFormat = new SimpleDateFormat ("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
					Date date =null;


					long lineCount=0;
					long lineCountLoop = 10000;
					while((line = logFileBufferReader.readLine())!=null){


						datas= line.split(" ");
						if(datas!=null && datas.length>=1){

							// A line opens a new entry when its first token is a number from 0 to
							// 31 and it has at least six tokens. Tokens 0 to 3 form the "dd MMM
							// yyyy HH:mm:ss" time and token 5 is the session id.
							if(isDate(datas) && datas.length>=6){

								gsSessionID = datas[5];
								gsTimeStamp = datas[0]+" "+datas[1]+" "+datas[2]+" "+datas[3];
								date = logDateFormat.parse(gsTimeStamp);

								for(int i=5;i<datas.length;i++){

									gsTransactionString	= gsTransactionString+" "+datas[i];

									// Only tokens that contain "key<S>valueStr<" for a configured
									// key S yield a login value; the value is recorded with an
									// empty transaction id.
									if(isStringContains(datas[i],searchStrings)){
										String[] subdata = datas[i].split(">valueStr<");
										// In "key<K>valueStr<abc>" this drops the trailing ">" and
										// leaves "abc"; with nothing after the marker it is empty.
										gsLoginID = subdata.length > 1 ? subdata[1].substring(0, subdata[1].length()-1) : "";

										gsTransactionID  = "";

										if(gsSessionID==null || gsSessionID.equals("")){
										}else{
											if(gsLoginID == null || gsLoginID.equals("")){

											}else{

												excelQuery = "INSERT INTO STUB_VALIDATION_FEOLAMLOG (SESSIONID, LOGINDATA, TXN_EXEC_DATETIME, TRANSACTIONID, LOGFILENAME, LASTMIDIFY_DATETIME, RELEASENAME) VALUES ( '" + escapeSql(gsSessionID) + "', '" + escapeSql(gsLoginID) + "',  to_date('" + getCurrentTimeStamp(date) + "','yyyy/mm/dd hh24:mi:ss') , '" + escapeSql(gsTransactionID) + "','" + escapeSql(eachLogFile.toString()) + "', CURRENT_TIMESTAMP, '" + escapeSql(releaseName) + "')";
												// With an empty transaction id the dedup key is the
												// session id alone, so each session gets at most one
												// login row per file.
												if(!isAlreadyInserted(mapTranID,gsSessionID+gsTransactionID)){
													executeSQL(statement,excelQuery);
													System.out.println("excelQuery:" + excelQuery);
												}
											}
										}
									}
								}
							}

							// Session and time are kept across lines, so a following line without
							// a date reuses those of the latest dated line.
							if(datas.length>=6 && isDate(datas)){

								gsSessionID = datas[5];
								gsTimeStamp = datas[0]+" "+datas[1]+" "+datas[2]+" "+datas[3];

								date = logDateFormat.parse(gsTimeStamp);
							}

							int lineLength =line.length();

							// Only lines of 51 to 499 characters are searched for a transaction
							// id.
							if(lineLength>50 && lineLength<500){

								String transactionId=getTransactionId(datas);

								if(transactionId != null){
									gsLoginID ="";
									gsTransactionID = transactionId;
									excelQuery = "INSERT INTO STUB_VALIDATION_FEOLAMLOG (SESSIONID, LOGINDATA, TXN_EXEC_DATETIME, TRANSACTIONID, LOGFILENAME, LASTMIDIFY_DATETIME, RELEASENAME) VALUES ( '" + escapeSql(gsSessionID) + "', '" + escapeSql(gsLoginID) + "',  to_date('" + getCurrentTimeStamp(date) + "','yyyy/mm/dd hh24:mi:ss') , '" + escapeSql(gsTransactionID) + "','" + escapeSql(eachLogFile.toString()) + "', CURRENT_TIMESTAMP, '" + escapeSql(releaseName) + "')";
									if(!isAlreadyInserted(mapTranID,gsSessionID+gsTransactionID)){
										executeSQL(statement,excelQuery);
										System.out.println("excelQuery1:" + excelQuery);
									}
								}
							}
						}
					}



				}catch(Exception ex){

					System.out.println("ERROR occured during reading log file "+eachLogFile+"\n Reason: "+ex.getMessage());
					// Parse and I/O failures are rethrown unchecked; the outer catch handles only
					// SQLException, so this leaves run and the file is not moved.
					throw new RuntimeException(ex);
				}finally{

					if(logFileBufferReader!=null){
						try {
							logFileBufferReader.close();
						} catch (IOException e) {
							System.out.println("ERROR occured during closing log file "+eachLogFile+"\n Reason: "+e.getMessage() );
							e.printStackTrace();
						}
					}
				}

			}
		}catch(SQLException ex){
		ex.printStackTrace();
		}finally{
			// The single statement shared by all inserts of this file is closed here, whether
			// reading succeeded or not.
			try{if (statement!=null)statement.close();}catch(SQLException ex){ex.printStackTrace();}
		}
	}

	/**
	 * Doubles single quotes so a value can be embedded in an SQL string literal.
	 * @param value text to embed
	 * @return the escaped text, or null for null
	 */
	private static String escapeSql(String value){
		// For example, it's becomes it''s inside the quoted literal.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * This method is used to get the transaction id from FE olam transactions
	 * @param words words of a log line
	 * @return the transaction id, or null if none was found
	 */
	private String getTransactionId(String[] words) {

		String transactionId = null;

		for(int i=0;i<words.length;i++){
			String word =words[i];
			// Only long tokens starting with "OLAM_" or "ID::OLAM_" are tried; the first one
			// giving a non-null result ends the scan, even an empty one.
			if(word.length() > 45 && (word.startsWith("OLAM_") || word.startsWith("ID::OLAM_"))){
				transactionId = getTransactionIdForWord(word.trim());
			}
			if(transactionId != null){
				System.out.println("TXID:"+transactionId);
				break;
			}

		}

		return transactionId;
	}

	private String getTransactionIdForWord(String paramTransactionString){
		String transactionId ="";
		String word =paramTransactionString;

		transactionId = matchTXID(word);

		if(transactionId == null){
			// retry with the empty segment after OLAM_ masked
			if(word.contains("OLAM__")){
				// An empty second segment is filled so the pattern can match.
				// "OLAM__ab_12_34_x9_r" becomes "OLAM_XXX_ab_12_34_x9_r", gives
				// "OLAM_XXX_ab_12_34", and the filler is restored to "OLAM__ab_12_34".
				word = word.replace("__","_XXX_") ;
				System.out.println("word:"+word);
				transactionId = matchTXID(word);
			}
			if(transactionId != null && transactionId.contains("_XXX_")){
				transactionId = transactionId.replace("_XXX_","__") ;
			}
		}

		if(transactionId == null){
			// retry with the second segment masked
			String   second = null;
			String[] split = word.split("_");
			if(split.length >= 5){
				second = split[1];
				// The second segment is masked because the pattern needs letters there.
				// "OLAM_A1_ab_12_34_x9_r" fails as is; masked, it gives "OLAM_XXX_ab_12_34", which
				// is restored to "OLAM_A1_ab_12_34". replace swaps every occurrence of that
				// segment, not just the second.
				word = word.replace(second,"XXX");
				transactionId = matchTXID(word);
			}
			if(transactionId != null && transactionId.contains("_XXX_")){
				transactionId = transactionId.replace("_XXX_","_"+second+"_") ;
			}
		}

		return  transactionId;
	}

	private String matchTXID(String paramTransactionID){
		String transactionId = null;
		Matcher transactionIdMatcher = TransactionIDPattern.matcher(paramTransactionID);
		// The pattern only gates the result; the id returned is the first five
		// underscore-separated segments of the word.
		if(transactionIdMatcher.find()){
			if(paramTransactionID.startsWith("OLAM_")){
				String[] split = paramTransactionID.split("_");
				if(split.length >= 5){
					transactionId = split[0]+"_"+split[1]+"_"+split[2]+"_"+split[3]+"_"+split[4];
				}
			}else if(paramTransactionID.startsWith("ID::")){
				transactionId = "";
				String[] split = paramTransactionID.split("::");
				if(split.length >= 2){
					String secondStr =split[1];
					split = secondStr.split("_");
					if(split.length >= 5){
						transactionId = split[0]+"_"+split[1]+"_"+split[2]+"_"+split[3]+"_"+split[4];
					}
				}
			}
		}
		return transactionId;
	}



	private Pattern getTransactionIDPattern() {

		String re1=".*?";	// Non-greedy match on filler
		String re2="(?:[a-z][a-z]+)";	// Uninteresting: word
		String re3=".*?";	// Non-greedy match on filler
		String re4="((?:[a-z][a-z]+))";	// Word 1
		String re5="(_)";	// Underscore 1
		String re6="((?:[a-z][a-z]+))";	// Word 2
		String re7="(_)";	// Underscore 2
		String re8="(\\d+)";	// Integer Number 1
		String re9="(_)";	// Underscore 3
		String re10="(\\d+)";	// Integer Number 2
		String re11="(_)";	// Underscore 4
		String re12="((?:[a-z][a-z]*[0-9]+[a-z0-9]*))";	// Alphanum 1
		String re13="(_)";	// Underscore 5

		// Matches, case-insensitively, letters_letters_digits_digits_ and then a run that starts
		// with a letter and holds a digit, followed by "_". Another run of at least two letters
		// must come before it, as "OLAM" does in "OLAM_XXX_ab_12_34_x9_".
		Pattern p = Pattern.compile(re1+re2+re3+re4+re5+re6+re7+re8+re9+re10+re11+re12+re13,Pattern.CASE_INSENSITIVE|Pattern.DOTALL);

		return p;
	}



	/**
	 * Records the key as it checks it, so the first sighting returns false and every later one
	 * returns true; the map is new for each file.
	 */
	private boolean isAlreadyInserted(Map<String,String>  mapTranID,String paramSessionANDTranID){

		boolean isFound = false;
		if(mapTranID.containsKey(paramSessionANDTranID)){
			isFound = true;
		}
		mapTranID.put(paramSessionANDTranID,paramSessionANDTranID);

		return isFound;

	}

	/**
	 * This is used to execute the SQL queries
	 * @param statement
	 * @param SQLQuery
	 */
	private void executeSQL(Statement statement,String SQLQuery){
		// Any failure is printed and swallowed so one bad row does not stop the rest of the file.
		try{
			statement.executeUpdate(SQLQuery);
		}catch(Exception e){
			System.out.println("ERROR occured While Executing the following : "+e.getMessage()+"SQL="+SQLQuery);
		}
	}
	private boolean isDate(String[] datas){
		boolean result = false;
		try{

			// Only the first token is tested: "7" passes, "32" and "-1" fail, and "Mar" throws and
			// counts as false.
			int startNumber = Integer.parseInt(datas[0]);
			if(startNumber >=0 && startNumber<=31){
				result =true;
			}
		}catch (NumberFormatException e) {
			result =false;
		}
		return result;
	}
	private boolean isStringContains(String lineText, String[] searchData) {
		boolean isSearchFound =false;
		String dummySearch = "";
		if(searchData!=null && searchData.length > 0){
			for(int searchCount=0; searchCount< searchData.length; searchCount++){
				// An empty configuration value splits into one empty key, which searches for
				// "key<>valueStr<"; keys are not trimmed.
				dummySearch = "key<"+searchData[searchCount]+">valueStr<";
				if(lineText.contains( dummySearch)){
					isSearchFound =true;
				}
			}
			return isSearchFound;
		}else{
			return isSearchFound;
		}
	}
	private String getCurrentTimeStamp(Date date) {
		Date dNow   = new Date( );
		try{
			// If formatting throws, the current time is stored instead of the log time.
			return dateFormat.format(date);
		}catch(Exception e){
			System.out.println("lsDate:"+date);
			e.printStackTrace();
			return dateFormat.format(dNow);
		}

	}
	private String monthConverter(String monthName){
		String monthNumber="";
		// Exact, case-sensitive English abbreviations only; anything else gives "", so the folder
		// name is just day and year.
		if(monthName.equals("Jan"))
		{
			monthNumber = "01";
		}
		else if(monthName.equals("Feb"))
		{
			monthNumber = "02";
		}
		else if(monthName.equals("Mar"))
		{
			monthNumber = "03";
		}
		else if(monthName.equals("Apr"))
		{
			monthNumber = "04";
		}
		else if(monthName.equals("May"))
		{
			monthNumber = "05";
		}
		else if(monthName.equals("Jun"))
		{
			monthNumber = "06";
		}
		else if(monthName.equals("Jul"))
		{
			monthNumber = "07";
		}
		else if(monthName.equals("Aug"))
		{
			monthNumber = "08";
		}
		else if(monthName.equals("Sep"))
		{
			monthNumber = "09";
		}
		else if(monthName.equals("Oct"))
		{
			monthNumber = "10";
		}
		else if(monthName.equals("Nov"))
		{
			monthNumber = "11";
		}
		else if(monthName.equals("Dec"))
		{
			monthNumber = "12";
		}
		return monthNumber;
	}
}
