/*
 * Reads one log file line by line and stores login values and transaction ids found in it, then
 * files the log into a dated folder. run compiles the id pattern first, then processFile loads
 * config into static fields, and only then does moveFile use the project path those fields hold.
 * An exception thrown while parsing leaves run before the move. Dated lines, whose first token is
 * a day number, set the session and time. Later undated lines that carry a transaction id reuse
 * those values. Ids are pulled from tokens by a regex, with rewrite-and-retry fallbacks.
 */
package com.att.det.sv.stubvalidation.task;

import com.att.det.sv.stubvalidation.util.ConfigReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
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
 * Parses one log file, inserts login rows into STUB_VALIDATION_FEOLAMLOG, then moves the file into
 * a date folder; a file that fails mid-way is left where it is. The static settings are shared by
 * every instance.
 */
public final  class FELogReader implements Runnable{

	private static final String SECTION_FELog="FELog";
	private static final String KEY_SearchString="SearchString";
	private static String pathOfVServicesValidation="VServices_Validation";
	private static String lsFELogFolder="FELog";
	private File logFile;
	/**
	 * Static, and overwritten by every instance's processFile, so moveFile depends on processFile
	 * having run first.
	 */
	private static String lsprojPath="";
	private static String lsReleaseName="";
	
	/**
	 * The output mask matches the to_date mask yyyy/mm/dd hh24:mi:ss used by both inserts.
	 */
	private final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**
	 * Null until run compiles it; matchTXID needs run to have set it.
	 */
	private Pattern TransactionIDPattern=null;
	/**
	 * Owned by the caller: processFile closes only the Statement it creates from this connection,
	 * never the connection itself.
	 */
	private Connection StubDBConnection=null;

	
	
	public FELogReader(File currentFile, Connection connection)
	{
		this.logFile=currentFile;
		this.StubDBConnection=connection;
	}

	private static final String KEY_projPath="projPath";
	private static final String KEY_ReleaseName="ReleaseName";
	private static final String SECTION_GlobalSetting="GlobalSetting";


	@Override
	public void run() {
		this.TransactionIDPattern = getTransactionIDPattern();
		System.out.println("logFile in FELoag Reader"+logFile);
		processFile(logFile,StubDBConnection );
		moveFile(logFile);

	}

	private void moveFile(File logFile){
		String lsDateWiseFolder=null;
		String logfileFolder=lsprojPath+"/"+pathOfVServicesValidation+"/"+lsFELogFolder;
		Calendar lsNow= Calendar.getInstance();
		// substring(2) keeps the last two digits of a four-digit year, taken from the clock rather
		// than from the file.
		String lsYear=String.valueOf(lsNow.get(Calendar.YEAR)).substring(2);
		if(logFile.isFile()){
			String lsLogFileName=logFile.getName();
			String[] logFileNameArr=lsLogFileName.split("\\.");
			String[] logFileDateParts=null;
			// The name needs at least four dot-separated parts; part 3, split on underscores,
			// gives the month name and the day. For a part Mar_5_x_y the folder is 03 then 05 then
			// the year digits.
			if(logFileNameArr.length >=4){
				logFileDateParts=logFileNameArr[3].split("_");
			}

			if(logFileDateParts!=null && logFileDateParts.length>=4 ){
				// A non-numeric day throws NumberFormatException out of run, and an unknown month
				// gives an empty month prefix.
				lsDateWiseFolder=monthConverter(logFileDateParts[0])+String.format("%02d",Integer.parseInt(logFileDateParts[1]))+lsYear;
			}
			String lsMoveFile="";

			// Names without the expected parts leave the folder null, so the file stays where it
			// is.
			if(lsDateWiseFolder!=null && !lsDateWiseFolder.isEmpty()){
				lsMoveFile= logfileFolder+"/"+lsDateWiseFolder+"/"+logFile.getName() ;
				File dateWiseDir=new File(logfileFolder+"/"+lsDateWiseFolder);
				if(!dateWiseDir.exists())
				{
					// mkdir creates only this last directory level.
					dateWiseDir.mkdir();
					logFile.renameTo(new File(lsMoveFile));
				}
				else{
					logFile.renameTo(new File(lsMoveFile));
				}


			}

		}
	}

	private void processFile(File  eachLogFile, Connection  StubDBConnection) {


		Statement CEFDBStmt=null;
		// Stored in the static fields that moveFile reads afterwards.
		lsprojPath=ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_projPath);
		lsReleaseName=ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ReleaseName);

		String lsSearchString="";
		lsSearchString=ConfigReader.getConfigProperty(SECTION_FELog, KEY_SearchString);
		// Comma-separated keys that isStringContains looks for in each token.
		String lsSearchStringArr[]= lsSearchString.split(",");  
		try {

			if(CEFDBStmt==null){
				// One Statement serves every string-built transaction insert and is closed in the
				// outer finally.
				CEFDBStmt = StubDBConnection.createStatement();
			}

			if(eachLogFile.isFile()){
				// get line by line and filter the neccessary values using regex
				Map<String,String> mapTranID=null;
				BufferedReader logFileBufferReader = null;
				try {
					// Per-file set of session+transaction keys; a pair already present is not
					// inserted again, so duplicates are dropped only within one file.
					mapTranID=new HashMap<>();
					logFileBufferReader = new BufferedReader(new FileReader(eachLogFile));
					String line = null;
					String[] lineData=null;
					String gsTimeStamp="";
					String gsSessionID="";
					String gsLoginID="";
					String gsTransactionID="";
					SimpleDateFormat logLineDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
					String insertSQLString="";
					Date lsDate=null;
					long lineCount=0;
					// Progress is printed after each further 10000 counted lines.
					long lineCountLoop=10000;
					while ((line = logFileBufferReader.readLine()) != null) {
						line=line.trim();
						int lineLength=line.length();

						// Skips tag lines and stack frames, lines under 50 or over 500 characters
						// after trimming, and dash separators unless they carry getTxId; skipped
						// lines are not counted.
						if(line.startsWith("<")  || lineLength<50 || lineLength>500 ||line.startsWith("at ") || (line.startsWith("-----") && !line.contains("getTxId"))){
							continue;
						}

						lineCount++;
						if(lineCount>lineCountLoop){
							System.out.println(lineCount+":"+new Timestamp(System.currentTimeMillis()) +" logFile"+logFile.getName()+ "    :"+line );
							lineCountLoop=lineCountLoop+10000;
						}

						// A single-space split turns runs of spaces into empty tokens, which
						// shifts the token positions used below.
						lineData=line.split(" ");
						if(lineData==null || lineData.length<1)
						{
							continue;
						}
						// A dated entry starts with a day number from 0 to 31. Tokens 0 to 3 form
						// the "dd MMM yyyy HH:mm:ss" stamp and token 5 is the session id. A parse
						// failure ends reading of the whole file, which is then left unmoved.
						if(isDate(lineData) &&  lineData.length >=6)
						{
							gsSessionID=lineData[5];
							gsTimeStamp=lineData[0]+" "+lineData[1] +" "+lineData[2] +" "+lineData[3];
							lsDate=logLineDateFormat.parse(gsTimeStamp);
							// Check for login data and Save the Table 
							for(int lsWhileCnt=5; lsWhileCnt <lineData.length ; lsWhileCnt++ ){
								gsLoginID=isStringContains(lineData[lsWhileCnt], lsSearchStringArr, lineData,line, lsWhileCnt);
								if(gsLoginID!=null){
									gsTransactionID="";
									// A row needs a non-empty session and login value; its
									// transaction id column stays empty.
									if(gsSessionID!=null && !gsSessionID.equals("")  && gsLoginID!=null && !gsLoginID.equals("") ){
										insertSQLString="INSERT INTO STUB_VALIDATION_FEOLAMLOG (SESSIONID, LOGINDATA, TXN_EXEC_DATETIME, TRANSACTIONID, LOGFILENAME, LASTMIDIFY_DATETIME, RELEASENAME) VALUES ( ?, ?,  to_date(?,'yyyy/mm/dd hh24:mi:ss') , ?, ?, CURRENT_TIMESTAMP, ?)";
										// An error from this bound insert ends reading through the
										// catch below, unlike the transaction insert.
										try (PreparedStatement insertStmt = StubDBConnection.prepareStatement(insertSQLString)) {
											insertStmt.setString(1, gsSessionID);
											insertStmt.setString(2, gsLoginID);
											insertStmt.setString(3, getCurrentTimeStamp(lsDate));
											insertStmt.setString(4, gsTransactionID);
											insertStmt.setString(5, String.valueOf(eachLogFile));
											insertStmt.setString(6, lsReleaseName);
											insertStmt.executeUpdate();
										}
										// Marks the session with an empty transaction id as seen;
										// the return value is not used.
										isAlreadyInserted(mapTranID, gsSessionID+gsTransactionID);
									}
								}
							}

						}

						// get the date and rewrite session id and date 
						if(lineData.length >=6 && isDate(lineData))
						{
							gsSessionID=lineData[5];
							gsTimeStamp=lineData[0]+" "+lineData[1] +" "+lineData[2] +" "+lineData[3];
							lsDate=logLineDateFormat.parse(gsTimeStamp);
						}

						// Check for transaction id 
						gsTransactionID=getTransactionId(lineData);
						if(gsTransactionID!=null)
						{

							// Before any dated line the session is empty and lsDate is null, so
							// getCurrentTimeStamp falls back to the current time.
							gsLoginID="";
							// Values go straight into the SQL text; executeSQL only logs a
							// failure, so reading continues.
							insertSQLString="INSERT INTO STUB_VALIDATION_FEOLAMLOG (SESSIONID, LOGINDATA, TXN_EXEC_DATETIME, TRANSACTIONID, LOGFILENAME, LASTMIDIFY_DATETIME, RELEASENAME) VALUES ( '"+gsSessionID+"', '"+gsLoginID+"',  to_date('"+getCurrentTimeStamp(lsDate)+"','yyyy/mm/dd hh24:mi:ss') , '"+gsTransactionID+"','"+eachLogFile+"', CURRENT_TIMESTAMP, '"+lsReleaseName+"')";
							if(!mapTranID.containsKey(gsSessionID+gsTransactionID)){
								mapTranID.put(gsSessionID+gsTransactionID, gsSessionID+gsTransactionID);
								executeSQL(CEFDBStmt, insertSQLString);
							}

						}
					}
				} catch (Exception ex) {
					// Any failure, including a date parse or a bound insert error, is rethrown
					// unchecked. It passes the SQLException catch below, so run never reaches
					// moveFile.
					System.out.println("ERROR occured during reading log file "+eachLogFile+"\n Reason: " + ex.getMessage());
					throw new RuntimeException(ex);
				} finally {
					if (logFileBufferReader != null) {
						try {
							logFileBufferReader.close();


						} catch (IOException e) {
							System.out.println("ERROR occured during closing log file "+eachLogFile+"\n Reason: " + e.getMessage());
							e.printStackTrace();
						}
					}
				}
			}

		} catch (SQLException e) {
			// Only createStatement can land here, because inner failures arrive wrapped as
			// RuntimeException.
			e.printStackTrace();
		} finally
		{
			if (CEFDBStmt!=null){

				try {
					CEFDBStmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

		}

	}
	/**
	 * Returns the id from the first token longer than 45 characters that starts with OLAM_ or
	 * ID::OLAM_ and gives a non-null result; later tokens are ignored.
	 */
	private String getTransactionId(String[] words) {
		String transactionId = null;

		for (int i = 0; i < words.length; i++) {
			String word = words[i];

			if((word.length() > 45)
					&& (word.startsWith("OLAM_") || word.startsWith("ID::OLAM_") ) )  {
				transactionId = getTransactionIdForWord( word.trim());

			}
			if (transactionId != null) {
				System.out.println("TXID:"+transactionId);
				break;
			}
		}
		return transactionId;
	}

	/**
	 * Tries the pattern three ways: the word as is, then with each double underscore filled by
	 * XXX, then with the second underscore segment replaced by XXX; each time the original text is
	 * put back. Example: OLAM_a1_123_456_x9_tail fails because a1 holds a digit. It becomes
	 * OLAM_XXX_123_456_x9_tail, matches as OLAM_XXX_123_456_x9, and returns OLAM_a1_123_456_x9.
	 */
	private String getTransactionIdForWord(String paramTransactionString ) {
		String word=paramTransactionString;

		String transactionId = null;
		transactionId = matchTXID(word);
		if(transactionId==null)
		{
			if(word.contains("OLAM__")){

				word=word.replace("__", "_XXX_");
				System.out.println("word:"+word);
				transactionId=matchTXID(word);

			}
			if(transactionId !=null && transactionId.contains("_XXX_"))
			{
				transactionId=transactionId.replace("_XXX_", "__");
			}

		}

		if(transactionId==null)
		{
			String secondString=null;
			// word may already hold XXX from the second attempt, and String.replace swaps every
			// occurrence of the second segment.
			String[] split =word.split("_");
			if(split.length >=5)
			{
				secondString=split[1];
				word=word.replace(secondString, "XXX");
				transactionId=matchTXID(word);
			}
			if(transactionId !=null && transactionId.contains("_XXX_"))
			{
				transactionId=transactionId.replace("_XXX_", "_"+secondString+"_");
			}
		}

		return transactionId;
	}



	/**
	 * A pattern hit anywhere in the word counts as a match; the id is then rebuilt from the first
	 * five underscore parts. OLAM_ab_123_456_x9_tail gives OLAM_ab_123_456_x9, and the ID:: form
	 * uses the text after the double colon.
	 */
	private String matchTXID(String paramTransactionString) {
		String transactionId=null;
		Matcher matcher = TransactionIDPattern.matcher( paramTransactionString);
		if (matcher.find())
		{
			if(paramTransactionString.startsWith("OLAM_")){

				String[] split1 =paramTransactionString.split("_");

				if(split1.length >=5)
				{
					transactionId = split1[0]+"_"+split1[1]+"_"+split1[2]+"_"+split1[3]+"_"+split1[4]; 
				}

			}
			else if(paramTransactionString.startsWith("ID::")){
				// For ID:: words a match yields an empty string, not null, when fewer than five
				// parts follow; getTransactionIdForWord then takes it as found.
				String secondStr ="";
				transactionId = "";
				String[] split =paramTransactionString.split("::");
				if(split.length >=2){
					secondStr= split[1];
					String[] split1 = secondStr.split("_");
					if(split1.length >=5){
						transactionId = split1[0]+"_"+split1[1]+"_"+split1[2]+"_"+split1[3]+"_"+split1[4]; 
					}
				}

			}


		}
		return transactionId;
	}


	/**
	 * Case-insensitive: two or more letters, filler, then letters_letters_digits_digits_, then a
	 * segment starting with a letter and holding at least one digit, closed by an underscore.
	 * Because of that last underscore, the fifth segment must be followed by more text.
	 */
	private  Pattern getTransactionIDPattern() {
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
		String re13="(_)";
		return Pattern.compile(re1+re2+re3+re4+re5+re6+re7+re8+re9+re10+re11+re12+re13, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	}

	/**
	 * Adds the key when it is absent and reports whether it was already there.
	 */
	private boolean isAlreadyInserted(Map<String, String> mapTranID, String paramSessionANDTranID)
	{
		boolean isFound=false;
		if(!mapTranID.containsKey(paramSessionANDTranID)){
			mapTranID.put(paramSessionANDTranID, paramSessionANDTranID);
		}
		else{
			isFound=true;
		}

		return isFound;
	}


	/**
	 * An error is printed together with its SQL and swallowed, so one bad row does not stop the
	 * file.
	 */
	private void executeSQL(Statement CEFDBStmt, String SQLQuery) {
		try
		{
			CEFDBStmt.executeUpdate(SQLQuery);
		}
		catch(Exception e)
		{
			System.out.println("ERROR occured While Executing the following : "+e.getMessage() +"SQL="+ SQLQuery); 
		}

	}
	/**
	 * True when the first token parses as an integer from 0 to 31, so 07 qualifies and any word
	 * does not.
	 */
	private boolean isDate ( String [ ] lineData)
	{  
		try {
			Integer lsDateInt=Integer.parseInt(lineData[0]);
			if( lsDateInt >=0 &&  lsDateInt<=31  )
				return true;
			return false;
		} catch (NumberFormatException ne) {return false;}
	}
	/**
	 * Checks the token at index against each search key k in turn. The form key<k>valueStr<v>
	 * returns v minus its last character, so key<ctn>valueStr<abc> gives abc. Otherwise, if the
	 * token contains k and the line holds from loginSessionData2: ctn, the value is the last
	 * token's text after its final < with the last character dropped. A token ending at the marker
	 * throws inside, is printed, and yields null.
	 */
	private String isStringContains( String lsLineData ,String[] lsSearchData,String[] lineData, String line,int index)
	{
		String dummySearch="";
		String loginData=null;
		try {
			if(lsSearchData!=null)
			{
				if(lsSearchData.length>0)
				{
					for(int searchCount=0; searchCount< (lsSearchData.length); searchCount++)
					{

						dummySearch="key<"+lsSearchData[searchCount]+">valueStr<";

						if( lsLineData.contains(dummySearch)){

							String[] subdata=lineData[index].split(">valueStr<");
							loginData=subdata[1].substring(0, subdata[1].length()-1);
							if(loginData!=null)
								return loginData;
						}
						else if( lsLineData.contains(lsSearchData[searchCount]) && line.contains("from loginSessionData2: ctn")){
							String ctnTemp=lineData[(lineData.length-1)];
							String[] ctnArr=ctnTemp.split("<");
							String ctn=ctnArr[ctnArr.length-1];
							loginData=ctn.substring(0, ctn.length()-1);
							if(loginData!=null)
								return loginData;
						}


					}
				}
			}
		} catch (Exception ne) {
			ne.printStackTrace();
		}
		return loginData;
	}
	/**
	 * A null date makes format throw, so the current time is used instead; today exists for that
	 * fallback.
	 */
	private String getCurrentTimeStamp(Date lsDate) {
		Date today = new Date();
		String currentTimeStamp="";
		try {
			currentTimeStamp = dateFormat.format(lsDate);
			return currentTimeStamp;
		}catch(Exception e){
			System.out.println("lsDate:"+lsDate);
			e.printStackTrace();
			currentTimeStamp= dateFormat.format(today);
		}
		return currentTimeStamp;
	}
	/**
	 * Returns an empty string for anything but the twelve English three-letter names, matched
	 * case-sensitively.
	 */
	private String monthConverter(String paramMonthName)
	{
		String lsMonthInt="";
		if(paramMonthName.equals("Jan"))
			lsMonthInt="01";
		else if(paramMonthName.equals("Feb"))
			lsMonthInt="02";
		else if(paramMonthName.equals("Mar"))
			lsMonthInt="03";
		else if(paramMonthName.equals("Apr"))
			lsMonthInt="04";
		else if(paramMonthName.equals("May"))
			lsMonthInt="05";
		else if(paramMonthName.equals("Jun"))
			lsMonthInt="06";
		else if(paramMonthName.equals("Jul"))
			lsMonthInt="07";
		else if(paramMonthName.equals("Aug"))
			lsMonthInt="08";
		else if(paramMonthName.equals("Sep"))
			lsMonthInt="09";
		else if(paramMonthName.equals("Oct"))
			lsMonthInt="10";
		else if(paramMonthName.equals("Nov"))
			lsMonthInt="11";
		else if(paramMonthName.equals("Dec"))
			lsMonthInt="12";
		return lsMonthInt;
	}

}
