/*
 * Loads login-data-to-session-ID lookups from the STUB_VALIDATION_TX_MAPPING table once and caches
 * them in two static maps that mirror each other. Both public getters call initializeData only
 * while their map is null, so the first call opens an Oracle connection using StubDataBase
 * settings from ConfigReader, reads every row, and fills both maps. Later calls return the same
 * cached map objects. A failed load clears both maps and throws, so a later call runs the query
 * again. main is a console check that triggers the load and prints each pair.
 */
package com.att.det.sv.stubvalidation.db;

import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.att.det.sv.stubvalidation.util.OracleUtility;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RefineExtractedDB {
	static String gsHPQCTSExcelFile = "";
	static String gsOALMLGExcelFile = "";
	static String gsOUTPUTExcelFile = "";

	private static final String SECTION_GlobalSetting = "GlobalSetting";
	private static final String KEY_ProcessDate = "ProcessDate";

	private static final String SECTION_StubDataBase = "StubDataBase";
	private static final String KEY_StubDataBaseURL = "StubDataBaseURL";
	private static final String KEY_StubDataBaseUSERID = "StubDataBaseUSERID";
	private static final String KEY_StubDataBaseBPASSWORD = "StubDataBaseBPASSWORD";

	private static String lsReleaseName = "";

	/**
	 * Login data to session ID. Null means "not loaded yet", and initializeData uses this field
	 * alone as its loaded flag.
	 */
	private static Map<String, String> loginIdKeyMap = null;
	/**
	 * Session ID to login data, filled in the same loop as loginIdKeyMap.
	 */
	private static Map<String, String> sessionIdKeyMap = null;

	/**
	 * Prints the map's size and then each "loginData/sessionId" pair. Any load failure ends main
	 * with the RuntimeException thrown by initializeData.
	 */
	public static void main(String[] args) {
		Map<String, String> loginDataMap = getLoginIdSessionId(ConfigReader
				.getConfigProperty(SECTION_GlobalSetting, KEY_ProcessDate));
		System.out
				.println("================== Start getSessionIdLoginId()==================");
		Collection<String> data = loginDataMap.keySet();
		System.out.println("data size:" + data.size());
		for (String loginId : data) {
			System.out.println(loginId + "/" + loginDataMap.get(loginId));
		}
		System.out
				.println("================== END  getSessionIdLoginId ()==================");
	}

	/**
	 * Returns the shared cached map, not a copy, and loads it on first use. If loading fails, this
	 * throws and the next call tries again.
	 */
	public static Map<String, String> getSessionIdLoginId(String date) {
		if (sessionIdKeyMap == null) {
			initializeData();
		}
		return sessionIdKeyMap;
	}

	/**
	 * Same lazy load as getSessionIdLoginId, keyed by login data; it returns the shared map
	 * itself.
	 */
	public static Map<String, String> getLoginIdSessionId(String date) {
		if (loginIdKeyMap == null) {
			initializeData();
		}
		return loginIdKeyMap;
	}

	/**
	 * Synchronized, with the null check repeated inside, so two threads that both saw a null map
	 * run the query only once.
	 */
	public static synchronized void initializeData() {
		if (loginIdKeyMap != null) {
			return;
		}
		Connection OracleConn = null;
		Statement HPStmt = null;

		ResultSet HPRS = null;
		try {
			System.out.println("Connect to Database...");
			// Connect to Oracle Database. Please check if your machine allows you to access to OracleDB
			String StubDBURL = ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseURL);
			String StubDBUSERID = ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseUSERID);
			String StubDBPASSWORD = ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseBPASSWORD);
			// Create the Oracle connection of DatabaseDB, this is created on Oracle DB
			OracleConn = OracleUtility.getOracleConnection(
					StubDBURL, StubDBUSERID, StubDBPASSWORD);

			// A null connection is turned into an SQLException so it takes the same
			// clear-and-throw path as any other database error.
			if (OracleConn != null) {
				// Create Statement for DatabaseDB
				HPStmt = OracleConn.createStatement();

				// Restricted to release 1603: it counts transactions per session, date and login
				// data for sessions whose login data appears in that release, leaves out the two
				// placeholder session values, and puts the biggest counts first.
				String distLoginData = " select  SESSIONID, count(transactionID) as tranCount, logindata from STUB_VALIDATION_TX_MAPPING where SESSIONID in " +
						" ( "
						+ " \tselect  distinct SESSIONID from STUB_VALIDATION_TX_MAPPING  where logindata in "
						+ " \t( "
						+ " \t\tselect distinct ( logindata ) from  STUB_VALIDATION_TX_MAPPING where releasename = '1603' "
						+ " \t) "
						+ " \tand sessionid not in ('SESSIONID_NULL','_CEF_NULL') and releasename = '1603' "
						+ " )  "
						+ " and releasename = '1603'  group by SESSIONID,"
						+ "tx_date,logindata  order by tranCount desc ";
				HPStmt = OracleConn.createStatement();
				HPRS = HPStmt.executeQuery(distLoginData);

				System.out
						.println("HP distinct(LOGINDATA) ----------------:\n"
								+ distLoginData);

				// The maps are assigned before any row is read. A failure partway through sets
				// them back to null below, so the next call loads them again.
				loginIdKeyMap = new HashMap<String, String>();
				sessionIdKeyMap = new HashMap<String, String>();
				// Rows arrive highest count first, so the first row seen for a login data wins.
				// For rows (S1,5,A) then (S2,3,A), A maps to S1.
				while (HPRS.next()) {
					String SESSIONID = HPRS.getString(1);
					String logindata = HPRS.getString(3);

					// Only login data is checked for duplicates. If session S1 comes with A and
					// then with B, both are added, and sessionIdKeyMap ends with S1→B because the
					// later put replaces the earlier one.
					if (!isLoginIdExist(loginIdKeyMap, logindata) && SESSIONID != null && !"null".equalsIgnoreCase(SESSIONID)) {
						System.out.println("Adding:" + logindata + "/"+ SESSIONID);
						loginIdKeyMap.put(logindata, SESSIONID);
						sessionIdKeyMap.put(SESSIONID, logindata);
					}
				}
			} else {
				throw new SQLException("No connection to " + StubDBURL);
			}

			System.out.println("TransactionIDs returned successfully...");

		} catch (Exception me) { // signals errors while accessing the Database
			System.out.println("Database Issue" + me.toString());
			me.printStackTrace();
			// nothing partly read stays cached; the caller learns of the failure
			loginIdKeyMap = null;
			sessionIdKeyMap = null;
			throw new RuntimeException(me);
		} finally {
			// Close errors are only printed, so they never replace the outcome of the load.
			try {
				if (OracleConn != null) {
					OracleConn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns true on an exact key match, or when loginData contains any key already stored. With
	 * key "abc" stored, "xabcx" counts as existing and is skipped. The reverse case is not
	 * checked: a stored key that contains loginData does not count. Each call scans every key.
	 */
	private static boolean isLoginIdExist(Map<String, String> loginIdKeyMap,
			String loginData) {
		boolean isLoginIdExist = false;
		Set<String> keys = loginIdKeyMap.keySet();
		if (keys.contains(loginData)) {
			return true;
		}
		for (String key : keys) {
			if (loginData.contains(key)) {
				return true;
			}
		}
		System.out.println("Doesn't exist loginData:"+ loginData);
		return isLoginIdExist;
	}
}
