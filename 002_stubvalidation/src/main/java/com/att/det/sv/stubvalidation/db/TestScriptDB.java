/*
 * Reads test-script and transaction-mapping rows from an Oracle stub database and turns them into
 * maps that link login data and captured session tokens to ScriptInfo records. It also writes in
 * two places: it deletes EV_TX_MP rows for one date, and it batch-updates SESSIONID values. Each
 * query method reads its settings through ConfigReader, opens a connection through OracleUtility
 * (the delete uses the DataSource pool) and closes it in finally. Exceptions are printed, and the
 * method then returns whatever it had built, which can be null, empty or partly filled.
 * getLoginDataUsedOnlyOnce feeds getUniqueLoginByScript, and showAllExtracts matches that result
 * against getSessionIdBymaxTXCountForLoginData. updateSessionIDForHPQC_Temp feeds
 * getScriptNameSessionIdMap into updateSessionForScripts.
 */
package com.att.det.sv.stubvalidation.db;

import com.att.det.sv.stubvalidation.dbconnectionpool.DataSource;
import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.att.det.sv.stubvalidation.util.OracleUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * All state is static and shared between calls, with no synchronization. Each query method rereads
 * its settings from ConfigReader into these fields, and the three ScriptInfo maps below are filled
 * once and then reused, until resetScriptInfoMaps drops the two of getScriptInfoFromQC.
 */
public class TestScriptDB {
	static String gsHPQCTSExcelFile	 = "";
	static String gsOALMLGExcelFile	 = "";
	static String gsOUTPUTExcelFile = "";

	
	
	/**
	 * Section and key names passed as (section, key) to ConfigReader.getConfigProperty; the
	 * GlobalSetting section also serves the ScriptType, ExtractAllHPQCScript and
	 * ScriptExecution*Date keys, which are written inline further down.
	 */
	private final static String SECTION_GlobalSetting 							= "GlobalSetting";
	private final static String KEY_ProcessDate 							= "ProcessDate";
	private static String lsSystemDateFlag								= "";
	private final static String KEY_SystemDate							= "SystemDate";
	private final static String KEY_ReleaseName							= "ReleaseName";
	
	private final static String SECTION_StubDataBase 							= "StubDataBase";
	private final static String KEY_StubDataBaseURL 							= "StubDataBaseURL";
	private final static String KEY_StubDataBaseUSERID 							= "StubDataBaseUSERID";
	private final static String KEY_StubDataBaseBPASSWORD 						= "StubDataBaseBPASSWORD";
	
	/**
	 * Date in MMddyy form, as expected by every to_date(?,'mmddyy') in the queries;
	 * getScriptInfoFromQC and the two session methods set it from their date argument, and
	 * getPreviousNextDate parses it.
	 */
	private static String lsProcessDate									= "";
	/**
	 * Written only by getPreviousNextDate, as MMddyy text, like lsNextDate below.
	 */
	private static String lsPreviousDate									= "";
	private static String lsNextDate									= "";
	
	/**
	 * Bound as a parameter in some queries but pasted straight into the SQL text in
	 * getLoginDataUsedOnlyOnce, getSessionIdBymaxTXCountForLoginData and showAllExtracts, so for
	 * those the configured value must already be a valid SQL literal or number.
	 */
	private static String lsReleaseName									= "";
	private static Map<String, TransactionData> TXDMap							= new HashMap<String, TransactionData>();
	private static Map<String, String>AllTXs 									= new HashMap<String, String>();
	
	private static final String EMPTY = "";
	private final static String SECTION_HPQCDetails 							= "HPQCDetails";
	private final static String KEY_HPQCStage 								= "HPQCStage";
	private final static String KEY_HPQCTestSet								= "HPQCTestSet";
	private final static String KEY_HPQCDomain 								= "HPQCDomain";
	private final static String KEY_HPQCProject 								= "HPQCProject";
	
	private static String lsHPQCStage									= "";
	private static String lsHPQCTestSet									= "";
	private static String lsHPQCDomain									= "";
	private static String lsHPQCProject									= "";
	
	/**
	 * Cache for getUniqueLoginByScript, keyed by login data; once built it is returned for every
	 * later call whatever login list is passed, and resetScriptInfoMaps does not clear it.
	 */
	private static Map<String, ScriptInfo> scriptInfoMap											= null;
	/**
	 * Cache for getScriptInfoFromQC, keyed by login data. It is built on the first call after
	 * resetScriptInfoMaps, so until then later start and end dates have no effect.
	 */
	private static Map<String, ScriptInfo> scriptInfoMap_old											= null;
	/**
	 * Keyed by each value taken from the name=value parts of a script's session token (see
	 * addScriptInfoToMap_old), so one ScriptInfo can sit under several keys.
	 */
	private static Map<String, ScriptInfo> scriptInfoMapBySessionID								= null;

	/**
	 * Script-name filter for getUniqueLoginByScript: "ALL" in any case keeps every row, any other
	 * value keeps only scripts whose name contains it.
	 */
	private static String gsScriptType ;
	/**
	 * Transaction count per session ID, filled by getSessionIdBymaxTXCountForLoginData and never
	 * cleared, so entries from earlier calls stay; showAllExtracts reads it only for printing.
	 */
	private static Map<String, Integer> sessionIDTxnCount = new HashMap<String, Integer>();
	
	
	/**
	 * Needs the ConfigReader settings for the stub database and release to be available.
	 */
	public static void main(String[] args) {
		showAllExtracts();
	}
	
	/**
	 * Prints, for each login used by exactly one script, up to six of its sessions with the most
	 * transactions and the first execution time found for each, then lists the logins for which no
	 * session was found.
	 */
	private static void showAllExtracts() {
		// The local starts as null, so the block below runs on every call.
		Map<String, List<String>> sessionIdBymaxTXCountForLoginData	= null;
		List<String> sessionIDsForLoginData_1 = new ArrayList<String>();
		List<String> sessionIDsForLoginData_2 = new ArrayList<String>();
		List<String> sessionIDsForLoginData_3 = new ArrayList<String>();
		List<String> sessionIDsForLoginData_4 = new ArrayList<String>();
		List<String> sessionIDsForLoginData_5 = new ArrayList<String>();
		List<String> sessionIDsForLoginData_6 = new ArrayList<String>();

		
		if(sessionIdBymaxTXCountForLoginData	== null)
		{
			// This call sits outside the try, so if it returns null (no connection, or a failure
			// before its map was created) the next line throws and showAllExtracts ends with a
			// NullPointerException.
			sessionIdBymaxTXCountForLoginData	= TestScriptDB.getSessionIdBymaxTXCountForLoginData();
			Collection<String> listOfLoginData = sessionIdBymaxTXCountForLoginData.keySet();
			
			for(String loginData : listOfLoginData) {
				List<String> sessionIDsForLoginData = sessionIdBymaxTXCountForLoginData.get(loginData);
				
				// Spreads each login's ranked sessions by position: login A with [s1,s2] and login
				// B with [s3] give _1=[s1,s3] and _2=[s2]. Logins are visited in HashMap order,
				// and the lists are only printed.
				for (int index =0; index < sessionIDsForLoginData.size(); index++) {
					String sessionID = sessionIDsForLoginData.get(index);
					if(index == 0) {
						sessionIDsForLoginData_1.add(sessionID);
					}else if(index == 1) {
						sessionIDsForLoginData_2.add(sessionID);
					}else if(index == 2) {
						sessionIDsForLoginData_3.add(sessionID);
					}else if(index == 3) {
						sessionIDsForLoginData_4.add(sessionID);
					}else if(index == 4) {
						sessionIDsForLoginData_5.add(sessionID);
					}else if(index == 5) {
						sessionIDsForLoginData_6.add(sessionID);
					}
				}
			}
			
			System.out.println("makeSessionIdLists() - sessionIDsForLoginData_1:" + sessionIDsForLoginData_1);
			System.out.println("makeSessionIdLists() - sessionIDsForLoginData_2:" + sessionIDsForLoginData_2);
			System.out.println("makeSessionIdLists() - sessionIDsForLoginData_3:" + sessionIDsForLoginData_3);
			System.out.println("makeSessionIdLists() - sessionIDsForLoginData_4:" + sessionIDsForLoginData_4);
			System.out.println("makeSessionIdLists() - sessionIDsForLoginData_5:" + sessionIDsForLoginData_5);
			System.out.println("makeSessionIdLists() - sessionIDsForLoginData_6:" + sessionIDsForLoginData_6);	
			
		}
		
		
		Connection OracleConn    					= null;
		// Any exception in this block is caught below and dropped without output; finally still
		// closes the connection.
		try
		{	
			System.out.println("Connect to Database...");
			String StubDBURL 						= ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseURL);
			String StubDBUSERID 					= ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseUSERID);
			String StubDBPASSWORD 					= ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseBPASSWORD);
			
			OracleConn = OracleUtility.getOracleConnection(StubDBURL,StubDBUSERID,StubDBPASSWORD);
			
			// Needed as text for the SQL built in the loop below.
			lsReleaseName = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ReleaseName);
			
			Statement stmt								= OracleConn.createStatement();
			
			

			// Keys are the logins from getLoginDataUsedOnlyOnce that matched a script row; after
			// the first call, getUniqueLoginByScript returns its cached map.
			Map<String, ScriptInfo> uniqueLoginByScriptFromQC = getUniqueLoginByScriptFromQC();
			
			
			Collection<String> keys = uniqueLoginByScriptFromQC.keySet();
			
			StringBuffer sb = new StringBuffer(2000);

			for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
				String  loginData = iterator.next();
				
				String loginDataFromSessionMap =null;
				
				// An exact match on the login text is tried first.
				List<String> sessionIds = sessionIdBymaxTXCountForLoginData.get(loginData);
				
				
				if(sessionIds ==null) {
					sessionIdBymaxTXCountForLoginData.keySet().contains(loginData);
					
					Collection<String> keysFromSessIdMap = sessionIdBymaxTXCountForLoginData.keySet();

					// fall back to the first login key that contains, or is contained in, this login data
					for (Iterator<String> sessionMapKeyIterator = keysFromSessIdMap.iterator(); sessionMapKeyIterator.hasNext();) {
						String  loginDataFromSessionMapTmp = sessionMapKeyIterator.next();
						
						if(loginDataFromSessionMapTmp.contains(loginData)) {
							loginDataFromSessionMap = loginDataFromSessionMapTmp;
						}else if(loginData.contains(loginDataFromSessionMapTmp)) {
							loginDataFromSessionMap = loginDataFromSessionMapTmp;
						}else {
							continue;
						}
						break;
					}
					// If no key contained, or was contained in, the login, loginDataFromSessionMap
					// is still null, get(null) on the HashMap gives null, and the script is
					// reported below. Example: login "ABC" matches session-map key "XABCY".
					sessionIds = sessionIdBymaxTXCountForLoginData.get(loginDataFromSessionMap);
				}
				
				
				
				// Always found, since loginData comes from this map's own key set.
				ScriptInfo scriptInfo = uniqueLoginByScriptFromQC.get(loginData);
				
				
				if(sessionIds ==null) {
					sb.append(" \n NO SessioID found --------").append(loginData).append("-------ScriptInfo ------").append(scriptInfo.getScriptId()); 
					continue;
				}
				
				System.out.println("Login -->{"+loginData+"}--ScriptInfo -->{"+scriptInfo.getScriptId()+"}--HPQC Exec Date-->{"+scriptInfo.getScriptExecDateTime()+"}");
				
				int extractIndex = 1;
				for (Iterator<String> sessionIdIterator = sessionIds.iterator(); sessionIdIterator.hasNext();) {
					String sessionID = sessionIdIterator.next();
					
					// rownum = 1 limits the result to at most one row per session; the session ID
					// is bound to the single placeholder, while the release name is part of the
					// text.
					String sql = "Select TXN_EXEC_DATETIME from STUB_VALIDATIOn_TX_MAPPING where  releasename ="+lsReleaseName+" and "+" sessionid = ?"+" and rownum =1";
					
					// Returns "null" as text when the session has no row or the query fails.
					String dateTime = getSessionIDExecDateTime(OracleConn, sql, sessionID);
					
					
					System.out.println("Extract-->{"+extractIndex+"} "+" Txn Count--{"+sessionIDTxnCount.get(sessionID)+"} -- {"+ sessionID+"}--REC_TIME-->"+ dateTime+"}");
					++extractIndex;
				}
				System.out.println("--------------------");
			}
			
			System.out.println("Following Scripts logindata incorrect or not found \n" + sb.toString());
		}catch(Exception me)
		{
			
		}
		finally
		{
			try
			{
				if(OracleConn!=null)
				{
					OracleConn.close();
				}
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
		}		
		return;
	}



	/**
	 * Runs the count query on every call, but the ScriptInfo map is built only once, so later
	 * calls return the cached map whatever logins the count query gives.
	 */
	public static Map<String, ScriptInfo> getUniqueLoginByScriptFromQC()
	{
		List<String> uniqueLoginForScript = getLoginDataUsedOnlyOnce();
		
		return getUniqueLoginByScript(uniqueLoginForScript);
	}
	
	/**
	 * processDate is MMddyy. If the map step fails it returns null, and the update step then fails
	 * inside its own try and only prints the error.
	 */
	public static void updateSessionIDForHPQC_Temp(String processDate)
	{

		lsReleaseName = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ReleaseName);
		Map<String, String> scriptNameSessionIdMap = getScriptNameSessionIdMap(processDate);
		
		updateSessionForScripts(processDate, scriptNameSessionIdMap);

	}
	
	/**
	 * Returns login values that appear on exactly one row of STUB_VALIDATION_HPQCLOG_TMP for the
	 * configured release, leaving out all-digit values and values rejected by validLoginData. On
	 * failure it returns the values gathered so far and never returns null.
	 */
	public static List<String> getLoginDataUsedOnlyOnce()
	{
		lsSystemDateFlag= ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_SystemDate);
		lsReleaseName = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ReleaseName);
		lsHPQCStage=ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCStage);
		lsHPQCTestSet=ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCTestSet);
	    lsHPQCDomain = ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCDomain);
		lsHPQCProject = ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCProject);
		
		Connection OracleConn    			= null;
		Statement HPStmt						= null;
		ResultSet HPRS						= null;
		
		List<String> uniqueLoginDataList = new ArrayList<String>();
		
		try
		{
			System.out.println("Connect to Database...");
			String StubDBURL 				= ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseURL);
			String StubDBUSERID 			= ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseUSERID);
			String StubDBPASSWORD 			= ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseBPASSWORD);		
			
			OracleConn = OracleUtility.getOracleConnection(StubDBURL,StubDBUSERID,StubDBPASSWORD);
			
			if(OracleConn != null)
			{
				HPStmt	= OracleConn.createStatement();
				lsReleaseName = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ReleaseName);
				
				

				// Rows come in ascending count order, so every login with a count of 1 is read
				// before any with a higher count.
				String distLoginData = "\tselect count(logindata) as loginDataCount,logindata from  STUB_VALIDATION_HPQCLOG_TMP where releasename =  "+lsReleaseName+
				" and logindata is not null "+ 
				" and scriptname is not null "+ 
				" group by logindata order by loginDataCount asc ";
				
				System.out.println("HP distinct(LOGINDATA) ----------------1:\n"+distLoginData);
				HPStmt	= OracleConn.createStatement();
	    		HPRS = HPStmt.executeQuery(distLoginData);
				while(HPRS.next())
				{
					 int loginDataCount = HPRS.getInt(1);
					 String loginData = HPRS.getString(2);
					 
					 // Example: counts 1, 1, 2, 3 in that order: the two count-1 rows are checked,
					 // the loop stops at the first count-2 row, and the count-3 row is never read.
					 if(loginDataCount==1)
					 {
						 // isNumeric(null) is false, so a null login reaches validLoginData, which
						 // rejects it.
						 if(!StringUtils.isNumeric(loginData) && validLoginData(loginData))
						 {
							 System.out.println("uniqueLoginData :"+loginData);
							 uniqueLoginDataList.add(loginData); 
						 }
					 }
					 
					 // When no login has a count of exactly 2, the loop runs to the end but adds
					 // nothing after the count-1 rows.
					 if(loginDataCount==2)
					 {
						 break;
					 }
				}
				
				System.out.println("uniqueLoginData size:"+ uniqueLoginDataList.size());
				
			}
		}
		catch(Exception me)
		{
			System.out.println("Database Issue"+me.toString());
			me.printStackTrace();
		}
		finally
		{
			try
			{
				if(OracleConn != null)
				{
					OracleConn.close();
				}
			}catch(SQLException e)
			{
				e.printStackTrace();
			}
		}
		return uniqueLoginDataList;
	}
	
	/**
	 * Rejects null, blank text and any value containing ',', '-', ';', '/' or '.'; for example
	 * "ab.c" and "a-b" are rejected, while "abc" passes.
	 */
	private static boolean validLoginData(String loginData) {
		boolean isValidLoginData = true;
		if(loginData ==null || loginData.trim().length()==0 ||loginData.contains(",")|| loginData.contains("-") || loginData.contains(";") || loginData.contains("/") || loginData.contains(",") || loginData.contains(".")) {
			
			isValidLoginData = false;
			
			System.out.println("Not a validLoginData :"+loginData);
		}
		return isValidLoginData;
	}

	/**
	 * Builds, only on the first call, a map from login data to ScriptInfo for
	 * STUB_VALIDATION_HPQCLOG_TMP rows of the configured release whose login is in the given list,
	 * filtered by ScriptType. The list argument is ignored once the cache exists, and a failed
	 * first call leaves an empty map cached.
	 */
	public static Map<String , ScriptInfo> getUniqueLoginByScript(List<String> uniqueLoginForScript)
	{
		if(scriptInfoMap == null)
		{
			scriptInfoMap = new HashMap<String, ScriptInfo>();
		
		lsSystemDateFlag= ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_SystemDate);
		lsReleaseName = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ReleaseName);
		gsScriptType = ConfigReader.getConfigProperty(SECTION_GlobalSetting, "ScriptType");
		
		lsHPQCStage=ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCStage);
		lsHPQCTestSet=ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCTestSet);
		String HPSelectSQL1 = "";
		String HPSelectSQL2 = "";
	    lsHPQCDomain = ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCDomain);
		lsHPQCProject = ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCProject);
		
		Connection OracleConn    			= null;
		Statement HPStmt						= null;
		ResultSet HPRS						= null;
		
		try
		{
			System.out.println("Connect to Database...");
			String StubDBURL 				= ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseURL);
			String StubDBUSERID 			= ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseUSERID);
			String StubDBPASSWORD 			= ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseBPASSWORD);		
			
			OracleConn = OracleUtility.getOracleConnection(StubDBURL,StubDBUSERID,StubDBPASSWORD);
			
			if(OracleConn != null)
			{
				HPStmt	= OracleConn.createStatement();
				
				if(!(lsHPQCStage.isEmpty()))
				{
					HPSelectSQL1= " AND  TESTSTAGE = " + "'" + lsHPQCStage + "'";
				}
					
				if(!(lsHPQCTestSet.isEmpty()))
				{
					HPSelectSQL2= " AND  TESTSET = " + "'" + lsHPQCTestSet + "'";
				}
				
				// One placeholder per login: three logins give "?,?,?". An empty list leaves "in (
				// )", which Oracle rejects; the error is printed and the empty map stays cached.
				StringBuffer loginDataString = new StringBuffer();
				for (int index = 0; index < uniqueLoginForScript.size(); index++) {
					loginDataString.append("?");
					if(index != uniqueLoginForScript.size()-1) {
						loginDataString.append(",");
					}
				}
				
				
				String distLoginData = " select SCRIPTNAME, LOGINDATA, RELEASENAME ,SCRIPTDESC,SRT_EXEC_DATETIME  from STUB_VALIDATION_HPQCLOG_TMP  WHERE LOGINDATA is not null "+
						"AND RELEASENAME = ? "+
						" and logindata in ( "+loginDataString.toString()+") ";
				
				PreparedStatement loginStmt = OracleConn.prepareStatement(distLoginData);
				HPStmt	= loginStmt;
				// Placeholder 1 is the release, and the logins follow from index 2 in list order;
				// for [a,b], ?2=a and ?3=b.
				loginStmt.setString(1, lsReleaseName);
				for (int i = 0; i < uniqueLoginForScript.size(); i++) {
					loginStmt.setString(i + 2, uniqueLoginForScript.get(i));
				}
				System.out.println("HP distinct(LOGINDATA) ----------------2:\n"+distLoginData);
	    		HPRS = loginStmt.executeQuery();
				
			    int index = 1;
				while(HPRS.next())
				{
					String lsHPSCRID = HPRS.getString(1);
					
					// With ScriptType "ALL", a null script name is still kept; with any other
					// value, only non-null names containing it are kept.
					if(gsScriptType.equalsIgnoreCase("ALL") || (lsHPSCRID != null && lsHPSCRID.contains(gsScriptType))) {
					
					String loginData = HPRS.getString(2);
					String lsRelease = HPRS.getString(3);
					String lsScriptDesc = HPRS.getString(4);
					Timestamp scriptExecDateTime = HPRS.getTimestamp(5);
					
					// Session ID and token fields are left empty; only this loader fills the
					// execution timestamp.
					ScriptInfo scriptInfo = new ScriptInfo(lsHPSCRID,loginData,lsRelease,lsScriptDesc,"", scriptExecDateTime,"","");
					System.out.println("scriptInfo - " + index++ +" value "+scriptInfo);
					
					// A second row with the same login is attached to the first ScriptInfo through
					// addSameLoginDataScript and does not replace it.
					addScriptInfoToMap(scriptInfo, scriptInfoMap);
					}
				}
			}
			
			System.out.println("TransactionIDs returned successfully...");
			
		}
		catch(Exception me)
		{
			System.out.println("Database Issue"+me.toString());
			me.printStackTrace();
		}
		finally
		{
			try
			{
				if(OracleConn != null)
				{
					OracleConn.close();
				}
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
		}
		}
		return scriptInfoMap;
	}
	
/**
 * Deletes EV_TX_MP rows for the release whose TX_DATE equals processDate (MMddyy). It uses a
 * pooled connection that is committed and handed back in finally, so the commit runs even after a
 * logged failure.
 */
public static void deleteMappingForProcessDateFromEV_TX_MP(String processDate, String releaseName) {
		
		Connection stubDBConnection = null;
		Statement CEFDBStmt = null;
		String deleteQuery = "";
		
		try
		{
			stubDBConnection	= DataSource.getConnection();
			CEFDBStmt			= stubDBConnection.createStatement();
			
			
			deleteQuery = " DELETE FROM EV_TX_MP where RELEASENAME =" + "'" + releaseName + "'" + 
								" AND TX_DATE=to_date('" + processDate + "','mmddyy')";
			
			// the values are bound as parameters; deleteQuery above is kept for the log messages
			PreparedStatement deleteStmt = stubDBConnection.prepareStatement(
					" DELETE FROM EV_TX_MP where RELEASENAME = ? AND TX_DATE=to_date(?,'mmddyy')");
			// The plain statement is closed before being replaced, so that the finally block
			// closes the prepared statement that really ran.
			CEFDBStmt.close();
			CEFDBStmt = deleteStmt;
			deleteStmt.setString(1, releaseName);
			deleteStmt.setString(2, processDate);
			
			int rowsDeleted 	= deleteStmt.executeUpdate();
			System.out.println("deleteMappingForProcessDateFromEV_TX_MP # deleted : " + rowsDeleted + " SQL=" + deleteQuery);
		}
		catch(Exception e)
		{
			System.out.println("ERROR occured While Executing the following : " +e.getMessage() + "SQL=" + deleteQuery);
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (CEFDBStmt != null)
					CEFDBStmt.close();
			}catch(SQLException e)
			{
				e.printStackTrace();
			}
			
			try
			{
				if (stubDBConnection != null) {
					stubDBConnection.commit();
					DataSource.returnConnection(stubDBConnection);
				}
			}catch(SQLException e)
			{
				e.printStackTrace();
			}
			
		}
	}
private static int getDayOfWeek (Calendar c) {
	/**
	 * SUNDAY - 1
	 * MONDAY - 2
	 * TUESDAY - 3
	 * WEDNESDAY - 4
	 * THURSDAY - 5
	 * FRIDAY - 6
	 * SATURDAY - 7
	 */
	
	return c.get(Calendar.DAY_OF_WEEK);
	}
	
/**
 * Sets lsNextDate to the next weekday and lsPreviousDate to the previous weekday of lsProcessDate,
 * both as MMddyy.
 */
private static void getPreviousNextDate()
{
	// Start of the weekday arithmetic. Each branch subtracts from the calendar that was already
	// moved forward to the next date, not from the process date itself.
	SimpleDateFormat sdf;
	int dayOfTheWeek;
	Calendar c;
	
	sdf = new SimpleDateFormat("MMddyy");
	c = Calendar.getInstance();
	
	try
	{
	    //Setting the date to the given date
	    c.setTime(sdf.parse(lsProcessDate));
	}
	catch(ParseException pe)
	{
		// After a parse failure the calendar keeps the current time from Calendar.getInstance, so
		// both dates are worked out from the day the code runs.
		pe.printStackTrace();
	}
	
	dayOfTheWeek = getDayOfWeek(c);
	
	// Sunday: +1 gives Monday as next, then -3 gives Friday as previous. Monday: +1 Tuesday, then
	// -4 gives the Friday before. Saturday: +2 Monday, then -3 gives Friday. Any other day: +1 and
	// -2 give the day after and the day before.
	if(dayOfTheWeek == 1) // SUNDAY - 1
	{
		c.add(Calendar.DATE, 1);  // number of days to add
		lsNextDate = sdf.format(c.getTime());
		
		c.add(Calendar.DATE, -3);  // number of days to subtract
		lsPreviousDate = sdf.format(c.getTime());
	}
	else if(dayOfTheWeek == 2) // MONDAY - 2
	{
		c.add(Calendar.DATE, 1);  // number of days to add
		lsNextDate = sdf.format(c.getTime());
		
		c.add(Calendar.DATE, -4);  // number of days to subtract
		lsPreviousDate = sdf.format(c.getTime());
	}
	else if(dayOfTheWeek == 7) //SATURDAY - 7
	{
		c.add(Calendar.DATE, 2);  // number of days to add
		lsNextDate = sdf.format(c.getTime());
		
		c.add(Calendar.DATE, -3);  // number of days to subtract
		lsPreviousDate = sdf.format(c.getTime());
	}
	else
	{
		c.add(Calendar.DATE, 1);  // number of days to add
		lsNextDate = sdf.format(c.getTime());
		
		c.add(Calendar.DATE, -2);  // number of days to subtract
		lsPreviousDate = sdf.format(c.getTime());
	}
	
}

/**
 * Drops the cached getScriptInfoFromQC maps, so that the next call loads them again for its dates.
 */
public static void resetScriptInfoMaps()
{
	// The next getScriptInfoFromQC call then rebuilds both maps with its own dates; scriptInfoMap
	// is not touched here.
	scriptInfoMap_old = null;
	scriptInfoMapBySessionID = null;
}

/**
 * Returns the session-keyed map that getScriptInfoFromQC fills, loading it on the first call.
 */
public static Map<String, ScriptInfo> getScriptInfoBySessionID(String startDate, String endDate)
{
	if(scriptInfoMapBySessionID == null)
	{
		scriptInfoMapBySessionID = new HashMap<String, ScriptInfo>();
		getScriptInfoFromQC(startDate, endDate);
		
	}
	return scriptInfoMapBySessionID;
	
	
}

/**
 * Builds, without any database access, a new map of three fixed ScriptInfo records keyed by their
 * login data.
 */
public static Map<String, ScriptInfo> getTokenGENAndVALResponse(String date)
{
	
	ScriptInfo scriptInfo1 = new ScriptInfo("","loginData_1", "1608", "lsScriptDesc", "sessionId_1", null, "tokenGEN_1", "tokenVAL_1");
	ScriptInfo scriptInfo2 = new ScriptInfo("","loginData_2", "1608", "lsScriptDesc", "sessionId_2", null, "tokenGEN_2", "tokenVAL_2");
	ScriptInfo scriptInfo3 = new ScriptInfo("","loginData_3", "1608", "lsScriptDesc", "sessionId_3", null, "tokenGEN_3", "tokenVAL_3");
	
	Map<String, ScriptInfo> tokenGENVALMap = new HashMap<String, ScriptInfo>();
	
	tokenGENVALMap.put(scriptInfo1.getLoginData(), scriptInfo1);
	tokenGENVALMap.put(scriptInfo2.getLoginData(), scriptInfo2);
	tokenGENVALMap.put(scriptInfo3.getLoginData(), scriptInfo3);
	
	return tokenGENVALMap;
	
}

/**
 * Fills scriptInfoMap_old (by login) and scriptInfoMapBySessionID (by session token value) from
 * STUB_VALIDATION_HPQCLOG rows with login data, for the configured release and a date choice. The
 * date choice depends on the ExtractAllHPQCScript setting and on whether endDate is given.
 */
public static Map<String, ScriptInfo> getScriptInfoFromQC(String startDate,String endDate) {

	if (scriptInfoMap_old == null) {
		scriptInfoMapBySessionID = new HashMap<String, ScriptInfo>();
		scriptInfoMap_old = new HashMap<String, ScriptInfo>();
	

	lsSystemDateFlag = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_SystemDate);
	lsReleaseName = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ReleaseName);
	lsHPQCStage = ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCStage);
	lsHPQCTestSet = ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCTestSet);
	String HPSelectSQL1 = "";
	String HPSelectSQL2 = "";
	lsHPQCDomain = ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCDomain);
	lsHPQCProject = ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCProject);

	// Recorded even when the configured date range below is used instead.
	lsProcessDate = startDate;
	Connection OracleConn = null;
	Statement HPStmt = null;
	ResultSet HPRS = null;

	try {
		System.out.println("Connect to Database...");
		String StubDBURL = ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseURL);
		String StubDBUSERID = ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseUSERID);
		String StubDBPASSWORD = ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseBPASSWORD);
		
		  String allScriptExecutionFlag =ConfigReader.getConfigProperty("GlobalSetting",  "ExtractAllHPQCScript");

		

		OracleConn = OracleUtility.getOracleConnection(StubDBURL, StubDBUSERID, StubDBPASSWORD);

		if (OracleConn != null) {
			HPStmt = OracleConn.createStatement();

			if (!(lsHPQCStage.isEmpty())) {
				HPSelectSQL1 = " AND  TESTSTAGE = " + "'" + lsHPQCStage + "'";
			}

			if (!(lsHPQCTestSet.isEmpty())) {
				HPSelectSQL2 = " AND  TESTSET = " + "'" + lsHPQCTestSet + "'";
			}

		

			
			
			String distLoginData = null;
			List<String> queryParams = new ArrayList<String>();
			
			// Any value other than "No" (in any case) switches to the configured
			// ScriptExecutionStartDate/EndDate, and startDate and endDate then play no part in the
			// query. The parameters are added in placeholder order: start, end, release here, and
			// release first in the other two forms.
			if(allScriptExecutionFlag != null && !"No".equalsIgnoreCase(allScriptExecutionFlag)) {
				
				String scriptExecutionStartDate =ConfigReader.getConfigProperty("GlobalSetting",  "ScriptExecutionStartDate");
				String scriptExecutionEndDate =ConfigReader.getConfigProperty("GlobalSetting",  "ScriptExecutionEndDate");
				
				queryParams.add(scriptExecutionStartDate);
				queryParams.add(scriptExecutionEndDate);
				queryParams.add(lsReleaseName);
				// This form compares the raw SRT_EXEC_DATETIME with to_date values, which fall at
				// midnight, so rows later on the end day fall outside the range.
				distLoginData = "select SCRIPTNAME, LOGINDATA, RELEASENAME ,SCRIPTDESC , SESSIONID from STUB_VALIDATION_HPQCLOG WHERE LOGINDATA is not null and SRT_EXEC_DATETIME between to_date(?,'mmddyy') "
						+ "and to_date(?,'mmddyy')  " + "AND RELEASENAME = ? "

				
				 ;	
			}else {
				
			// The TO_CHAR/TO_DATE round trip drops the time of day, so every row on the start or
			// end day is inside the range.
			if (endDate != null && !endDate.equals("")) {
			 queryParams.add(lsReleaseName);
			 queryParams.add(lsProcessDate);
			 queryParams.add(endDate);
			 distLoginData = "select SCRIPTNAME, LOGINDATA, RELEASENAME ,SCRIPTDESC , SESSIONID from STUB_VALIDATION_HPQCLOG WHERE LOGINDATA is not null AND RELEASENAME = ? "+
					" and TO_DATE(TO_CHAR(SRT_EXEC_DATETIME, 'DD-MM-YY'), 'DD-MM-YY') between to_date(?,'mmddyy') "+ "and  to_date(?,'mmddyy')   ";
		
			 }else {
				  // With no end date, only rows on lsProcessDate are read.
				  queryParams.add(lsReleaseName);
				  queryParams.add(lsProcessDate);
				  distLoginData = "select SCRIPTNAME, LOGINDATA, RELEASENAME ,SCRIPTDESC , SESSIONID from STUB_VALIDATION_HPQCLOG WHERE LOGINDATA is not null AND RELEASENAME = ? "+
							" and TO_DATE(TO_CHAR(SRT_EXEC_DATETIME, 'DD-MM-YY'), 'DD-MM-YY') = to_date(?,'mmddyy') " ;
			 }
			
			}
				
			
			PreparedStatement loginStmt = OracleConn.prepareStatement(distLoginData);
			HPStmt = loginStmt;
			for (int i = 0; i < queryParams.size(); i++) {
				loginStmt.setString(i + 1, queryParams.get(i));
			}
			HPRS = loginStmt.executeQuery();
			System.out.println("HP distinct(LOGINDATA) ----------------3:\n" + distLoginData);

			int index = 1;
			while (HPRS.next()) {
				String lsHPSCRID = HPRS.getString(1);
				String loginData = HPRS.getString(2);
				String lsRelease = HPRS.getString(3);
				String lsScriptDesc = HPRS.getString(4);
				String sessionId = HPRS.getString(5);
				
				
				
				// Rows without a usable login or session are skipped and logged, because
				// addScriptInfoToMap_old splits the session ID and keys by the login.
				if(loginData ==null || loginData.trim().length()==0 || loginData.equalsIgnoreCase("null") ||sessionId == null) {
					System.out.println("**************************************Invalid Logindata...please fix it:lsHPSCRID/lsRelease/lsScriptDesc/sessionId:"+lsHPSCRID+"/"+lsRelease+"/"+lsScriptDesc+"/"+sessionId);
					continue;
				}
				
				ScriptInfo scriptInfo = new ScriptInfo(lsHPSCRID, loginData, lsRelease, lsScriptDesc, sessionId, null,
						"","");
				System.out.println("scriptInfo - " + index++ + " value " + scriptInfo);

				// Passes the login-keyed map; the session-keyed map is read from the static field
				// inside.
				addScriptInfoToMap_old(scriptInfo, scriptInfoMap_old);
			}
		}

		System.out.println("TransactionIDs returned successfully...");

	} catch (Exception me) {
		System.out.println("Database Issue" + me.toString());
		me.printStackTrace();
	} finally {
		try {
			if (OracleConn != null) {
				OracleConn.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	}
	return scriptInfoMap_old;
}


	/**
	 * Adds a script under its login data and under each value of its session token, attaching it
	 * to an earlier ScriptInfo on a match. A script can be attached twice: once to the holder of
	 * the same login and once to a different holder of the same token value.
	 */
	private static void addScriptInfoToMap_old(ScriptInfo scriptInfo, Map<String, ScriptInfo> scriptInfoMap) {
		
		ScriptInfo existingScriptInfo = scriptInfoMap.get(scriptInfo.getLoginData());
		
		if(existingScriptInfo == null) {
			scriptInfoMap.put(scriptInfo.getLoginData(), scriptInfo);
		}else {
			existingScriptInfo.addSameLoginDataScript(scriptInfo);
		}
		
		
		
		// The keys are the values of the token's name=value parts, so an earlier script with the
		// same captured token is found by one of them.
		ScriptInfo existingScriptInfoBySessionID = null;
		// Token "SESSIONID=abc;OPSSSESSIONID=def" is looked up under "abc", then "def"; the first
		// value already present wins.
		for(String sessionNode : scriptInfo.getSessionId().split(";")) {
			String[] node = sessionNode.split("=");
			if(existingScriptInfoBySessionID == null && node.length > 1) {
				existingScriptInfoBySessionID = scriptInfoMapBySessionID.get(node[1]);
			}
		}
		
		// On a match, this script's own token values are not added as keys; it is only attached to
		// the script that already owns them.
		if(existingScriptInfoBySessionID == null) {
			// the captured session token is a ';'-separated list of name=value pairs
			String capturedSessionToken = scriptInfo.getSessionId();
			String[] sessionNodes = capturedSessionToken.split(";");
			for(String sessionNode : sessionNodes)
			{
				// Parts without '=' or with an empty value are ignored. For a part like "a=b=c",
				// only "b" is used as a key.
				if(sessionNode.split("=").length > 1)
				{
					String[] node = sessionNode.split("=");
					
					// The SESSIONID test and its else branch together store every part that has a
					// value, whatever its name, so the EDOCS, BEST and OPSS puts write the same
					// key again. For "X=1;SESSIONID=2", both "1" and "2" point to this script.
					if("EDOCSSESSIONID".equalsIgnoreCase(node[0]) || "BESTSESSIONID".equalsIgnoreCase(node[0])) {
						scriptInfoMapBySessionID.put(node[1], scriptInfo);
					}
					
					if("OPSSSESSIONID".equalsIgnoreCase(node[0])) {
						scriptInfoMapBySessionID.put(node[1], scriptInfo);
					}
					
					
					if("SESSIONID".equalsIgnoreCase(node[0])) {
						scriptInfoMapBySessionID.put(node[1], scriptInfo);
					}else {
						if(node[1] != null) {
							scriptInfoMapBySessionID.put(node[1], scriptInfo);
						}
					}
					
				}
			}
			
		}else if(existingScriptInfoBySessionID != existingScriptInfo) {
			// a script already attached above by its login data is not attached twice
			existingScriptInfoBySessionID.addSameLoginDataScript(scriptInfo);
		}
		
	}


	
	/**
	 * Groups by login only: the first ScriptInfo seen for a login stays in the map, and later ones
	 * hang off it through addSameLoginDataScript.
	 */
	private static void addScriptInfoToMap(ScriptInfo scriptInfo, Map<String, ScriptInfo> scriptInfoMap) {
		
		ScriptInfo existingScriptInfo = scriptInfoMap.get(scriptInfo.getLoginData());
		
		if(existingScriptInfo == null) {
			scriptInfoMap.put(scriptInfo.getLoginData(), scriptInfo);
		}else {
			existingScriptInfo.addSameLoginDataScript(scriptInfo);
		}
		
	}

	
	/**
	 * For the given MMddyy date, picks for each script name the session that has the most
	 * transactions (more than 10) among the sessions of logins run on that date. It returns null
	 * if the connection is missing or the query fails before the map exists, and an empty map if
	 * no row qualifies.
	 */
	public static Map<String, String> getScriptNameSessionIdMap(String date)
	{
		
		Map<String, String> scriptNameSessionIdMap = null;
		
		lsSystemDateFlag= ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_SystemDate);
		lsReleaseName = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ReleaseName);
		lsHPQCStage=ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCStage);
		lsHPQCTestSet=ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCTestSet);
		String HPSelectSQL1 = "";
		String HPSelectSQL2 = "";
	    lsHPQCDomain = ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCDomain);
		lsHPQCProject = ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCProject);
		lsProcessDate = date;
		
		
		Connection OracleConn    			= null;
		Statement HPStmt						= null;
		ResultSet HPRS						= null;
		
		try
		{
			System.out.println("Connect to Database...");
			String StubDBURL 				= ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseURL);
			String StubDBUSERID 			= ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseUSERID);
			String StubDBPASSWORD 			= ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseBPASSWORD);		
			
			OracleConn = OracleUtility.getOracleConnection(StubDBURL,StubDBUSERID,StubDBPASSWORD);
			lsReleaseName = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ReleaseName);
			
			if(OracleConn != null)	
			{
				HPStmt	= OracleConn.createStatement();

				// Innermost query: logins run on the date for the release. Middle query: their
				// sessions, with the listed placeholder values left out. Outer query: transaction
				// counts per script and session, highest first. Placeholders are release, date,
				// release, release.
				String distLoginData = 
						"\tselect   script_name, SESSIONID, count(transactionID) as tranCount from STUB_VALIDATION_TX_MAPPING where SESSIONID in  "+ 
					"(  select  distinct (SESSIONID) "+
				"from STUB_VALIDATION_TX_MAPPING  where logindata in  (  select distinct ( logindata ) from  STUB_VALIDATION_HPQCLOG where releasename = ?"+
		" and  TO_DATE(TO_CHAR(SRT_EXEC_DATETIME, 'DD-MM-YY'), 'DD-MM-YY') =  to_date(?,'mmddyy') "+ 
				" ) "+" and sessionid not in ('SESSIONID_NULL','_CEF_NULL','null') and releasename = ?"+
				" )  "+" and releasename = ?"+" group by  script_name, SESSIONID order by tranCount desc ";
				
				
				
				
				System.out.println("HP distinct(LOGINDATA) ----------------4:\n"+distLoginData);
				PreparedStatement sessionStmt = OracleConn.prepareStatement(distLoginData);
				HPStmt	= sessionStmt;
				sessionStmt.setString(1, lsReleaseName);
				sessionStmt.setString(2, lsProcessDate);
				sessionStmt.setString(3, lsReleaseName);
				sessionStmt.setString(4, lsReleaseName);
	    		HPRS = sessionStmt.executeQuery();
				
	    		scriptNameSessionIdMap = new HashMap<String, String>();
	    		
				while(HPRS.next())
				{
					
					String scriptName = HPRS.getString(1);
					String sessionID = HPRS.getString(2);
					int txnCount = HPRS.getInt(3);
					
					// Because rows come in descending count order, the first row kept for a script
					// is its highest count. Rows (S,x,25) then (S,y,14) give S→x, and a count of
					// 10 or less is never kept.
					if(txnCount >10 && !scriptNameSessionIdMap.containsKey(scriptName)) {
					System.out.println(scriptName+"--"+sessionID+"--"+txnCount);
					scriptNameSessionIdMap.put(scriptName, sessionID);
					}
				}
			}
			
			System.out.println("TransactionIDs returned successfully...");
			
		}
		catch(Exception me)
		{
			System.out.println("Database Issue"+me.toString());
			me.printStackTrace();
		}
		finally
		{
			try
			{
				if(OracleConn != null)
				{
					OracleConn.close();
				}
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
		}
		return scriptNameSessionIdMap;
	}
	
	
	/**
	 * Queues one update per map entry, setting SESSIONID on that script's rows for the MMddyy
	 * date, runs the batch once, and returns the same map it was given.
	 */
	public static Map<String, String> updateSessionForScripts(String date, Map<String, String> scriptNameSessionIdMap)
	{
		
		
		
		lsSystemDateFlag= ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_SystemDate);
		lsReleaseName = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ReleaseName);
		lsHPQCStage=ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCStage);
		lsHPQCTestSet=ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCTestSet);
		String HPSelectSQL1 = "";
		String HPSelectSQL2 = "";
	    lsHPQCDomain = ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCDomain);
		lsHPQCProject = ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCProject);
		lsProcessDate = date;
		
		
		Connection OracleConn    			= null;
		Statement HPStmt						= null;
		ResultSet HPRS						= null;
		
		try
		{
			System.out.println("Connect to Database...");
			String StubDBURL 				= ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseURL);
			String StubDBUSERID 			= ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseUSERID);
			String StubDBPASSWORD 			= ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseBPASSWORD);		
			
			OracleConn = OracleUtility.getOracleConnection(StubDBURL,StubDBUSERID,StubDBPASSWORD);
			
			if(OracleConn != null)	
			{
				HPStmt	= OracleConn.createStatement();
				// the values are bound as parameters; updateSQL below is only logged
				PreparedStatement updateStmt = OracleConn.prepareStatement(" update STUB_VALIDATION_HPQCLOG  set SESSIONID = ? "
						+ " where SCRIPTNAME = ? "
						+ " and  TO_DATE(TO_CHAR(SRT_EXEC_DATETIME, 'DD-MM-YY'), 'DD-MM-YY') = to_date(?,'mmddyy')");
				// executeBatch below runs on HPStmt, so it must point at the prepared statement
				// that holds the batch. If the connection is null, HPStmt is null and the call
				// fails and is printed.
				HPStmt	= updateStmt;
				
				String updateSQL = "";
				for (String scriptName : scriptNameSessionIdMap.keySet()) {
					
					String sessionId = scriptNameSessionIdMap.get(scriptName);
					// Built only for logging; the values that run are the bound parameters below.
					updateSQL = " update STUB_VALIDATION_HPQCLOG  set SESSIONID = '"+sessionId+"' "
							+ " where SCRIPTNAME = '"+scriptName+"' "
							+ " and  TO_DATE(TO_CHAR(SRT_EXEC_DATETIME, 'DD-MM-YY'), 'DD-MM-YY') = to_date('"+lsProcessDate+"','mmddyy')";
					
					System.out.println(updateSQL);
					updateStmt.setString(1, sessionId);
					updateStmt.setString(2, scriptName);
					updateStmt.setString(3, lsProcessDate);
					updateStmt.addBatch();
				}
						
			}
			
    		// One result per batched entry, so the printed count equals the map size, not the
    		// number of rows changed.
    		int[] result = HPStmt.executeBatch();
			System.out.println("Session ID updated successfully...count:"+result.length);
			
		}
		catch(Exception me)
		{
			System.out.println("Database Issue"+me.toString());
			me.printStackTrace();
		}
		finally
		{
			try
			{
				if(OracleConn != null)
				{
					OracleConn.close();
				}
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
		}
		return scriptNameSessionIdMap;
	}

	/**
	 * Maps each login to up to six session IDs with more than 9 transactions, highest count first,
	 * and records each kept count in sessionIDTxnCount. It returns null if there is no connection
	 * or the query fails before the map is created.
	 */
	public static Map<String, List<String>> getSessionIdBymaxTXCountForLoginData()
	{
		
		
		Map<String, List<String>> sessionIdBymaxTXCountForLoginData = null;
		
		lsSystemDateFlag= ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_SystemDate);
		lsReleaseName = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ReleaseName);
		lsHPQCStage=ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCStage);
		lsHPQCTestSet=ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCTestSet);
		String HPSelectSQL1 = "";
		String HPSelectSQL2 = "";
	    lsHPQCDomain = ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCDomain);
		lsHPQCProject = ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCProject);
		
		Connection OracleConn    			= null;
		Statement HPStmt						= null;
		ResultSet HPRS						= null;
		
		try
		{
			System.out.println("Connect to Database...");
			String StubDBURL 				= ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseURL);
			String StubDBUSERID 			= ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseUSERID);
			String StubDBPASSWORD 			= ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseBPASSWORD);		
			
			OracleConn = OracleUtility.getOracleConnection(StubDBURL,StubDBUSERID,StubDBPASSWORD);
			
			if(OracleConn != null)	
			{
				HPStmt	= OracleConn.createStatement();
				// Counts transactions per session and login for sessions of logins in
				// STUB_VALIDATION_HPQCLOG of the release, highest count first; the release value
				// is pasted three times.
				String distLoginData =
						" select   SESSIONID, count(transactionID) as tranCount,  logindata from STUB_VALIDATION_TX_MAPPING  where SESSIONID in  "+ 
						" \t(    select  distinct SESSIONID from STUB_VALIDATION_TX_MAPPING  where logindata in  (  select distinct ( logindata ) from  STUB_VALIDATION_HPQCLOG where releasename =   "+lsReleaseName+" ) "+
						" and sessionid not in ('SESSIONID_NULL','_CEF_NULL','null')  "+
						"  and sessionid is not null and releasename =  "+lsReleaseName+" )  "+
						" and releasename =  "+lsReleaseName+
						" group by   SESSIONID, logindata order by tranCount desc";
				
				System.out.println("HP distinct(LOGINDATA) ----------------5:\n"+distLoginData);
				HPStmt	= OracleConn.createStatement();
	    		HPRS = HPStmt.executeQuery(distLoginData);
				
	    		sessionIdBymaxTXCountForLoginData = new HashMap<String, List<String>>();
	    		List<String> sessionIDList = null;
	    		// rows come ordered by transaction count, so reading stops at the first session with 9 or fewer
				while(HPRS.next())
				{
					
					String sessionID = HPRS.getString(1);
					int trnCount = HPRS.getInt(2);
					String loginData = HPRS.getString(3);
					
					// The list is created before the count check, so the row that ends the loop
					// still leaves an empty list. Rows (s1,30,A), (s2,12,A), (s3,9,B) give
					// A=[s1,s2] and B=[], and reading then stops.
					sessionIDList = sessionIdBymaxTXCountForLoginData.get(loginData);
					if(sessionIDList ==null) {
						sessionIDList = new ArrayList<String>();
						sessionIdBymaxTXCountForLoginData.put(loginData, sessionIDList);
					}
					// The cap of six matches the six position lists in showAllExtracts.
					if(trnCount >9 && sessionIDList.size() < 6) {
						sessionIDList.add(sessionID);
						sessionIDTxnCount.put(sessionID, trnCount);
					
					}
					
					
					if(trnCount <=9)
					{
						break;
						}
				}
				
			}
			
			// Runs after the query even without a connection; then the map is null, the call
			// throws, and the error is printed by the catch below.
			Collection<String> keys = sessionIdBymaxTXCountForLoginData.keySet();
			for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
				String  loginData = iterator.next();
				
				
				List<String> sessionIds = sessionIdBymaxTXCountForLoginData.get(loginData);
				
				System.out.println("--------"+ loginData +"-------");
				for (Iterator<String> sessionIdIterator = sessionIds.iterator(); sessionIdIterator.hasNext();) {
					String sessionID = sessionIdIterator.next();
					System.out.println(sessionIDTxnCount.get(sessionID) +"--"+ sessionID);
				}
				System.out.println("--------------------");
			}
			
			System.out.println("TransactionIDs returned successfully...");
			
		}
		catch(Exception me)
		{
			System.out.println("Database Issue"+me.toString());
			me.printStackTrace();
		}
		finally
		{
			try
			{
				if(OracleConn != null)
				{
					OracleConn.close();
				}
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
		}
		return sessionIdBymaxTXCountForLoginData;
	}
	
	/**
	 * Runs the full query text on a new statement, replacing the HPStmt argument. It returns the
	 * first column of the last row as text, or "null" when there is no row or the query fails.
	 */
	public static String getSessionIDExecDateTime(Connection OracleConn, Statement HPStmt, String query)
	{
		
		ResultSet HPRS						= null;
		
		Timestamp sessionIDExecDateTime = null;
		
		
		
		try
		{
			
			HPStmt	= OracleConn.createStatement();
			HPRS = HPStmt.executeQuery(query);
			while(HPRS.next())
			{
				
				 sessionIDExecDateTime = HPRS.getTimestamp(1);
			}
			
			
			
		}
		catch(Exception me)
		{
			System.out.println("Database Issue"+me.toString());
			me.printStackTrace();
		}
		finally
		{
			try
			{
				if(HPRS != null)
				{
					HPRS.close();
				}
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
		}
		return String.valueOf(sessionIDExecDateTime);
	}
	
	/**
	 * Binds sessionID to the query's single placeholder and closes both the result set and the
	 * statement; the connection stays open for the caller. It returns the last row's timestamp as
	 * text, or "null".
	 */
	private static String getSessionIDExecDateTime(Connection OracleConn, String query, String sessionID)
	{
		PreparedStatement execStmt = null;
		ResultSet HPRS = null;
		Timestamp sessionIDExecDateTime = null;
		try
		{
			execStmt = OracleConn.prepareStatement(query);
			execStmt.setString(1, sessionID);
			HPRS = execStmt.executeQuery();
			while(HPRS.next())
			{
				sessionIDExecDateTime = HPRS.getTimestamp(1);
			}
		}
		catch(Exception me)
		{
			System.out.println("Database Issue"+me.toString());
			me.printStackTrace();
		}
		finally
		{
			try
			{
				if(HPRS != null)
				{
					HPRS.close();
				}
				if(execStmt != null)
				{
					execStmt.close();
				}
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
		}
		return String.valueOf(sessionIDExecDateTime);
	}
	
	
}
