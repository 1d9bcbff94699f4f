/*
 * Loads transaction IDs recorded for one process date from STUB_VALIDATION_FEOLAMLOG and, in
 * getTXID, links them to script runs in STUB_VALIDATION_HPQCLOG. Both public methods read the
 * connection details and the date mode from ConfigReader, open a connection through OracleUtility,
 * and shorten each ID to its first four underscore-separated tokens. getAlltxs gathers the
 * shortened IDs alone. getTXID walks script rows, then the sessions found by their login data,
 * then those sessions' transaction IDs. Results build up in static maps that nothing here clears,
 * so calling a method again adds to what earlier calls found.
 */
package com.att.det.sv.stubvalidation.db;

import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.att.det.sv.stubvalidation.util.OracleUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// Reads the transaction IDs of the back-ends, mapped to HPQC scripts, from the DB

public class getMappedTransactions {
	
	static String gsHPQCTSExcelFile = ""; 
	static String gsOALMLGExcelFile = "";
	static String gsOUTPUTExcelFile = "";

	private static final String SECTION_GlobalSetting = "GlobalSetting";
	private static final String KEY_ProcessDate = "ProcessDate";
	/**
	 * Shared by both methods and overwritten each time one of them runs; only the value "TRUE", in
	 * any letter case, selects the current date.
	 */
	private static String lsSystemDateFlag = ""; 
	private static final String KEY_SystemDate = "SystemDate";
	private static final String KEY_ReleaseName = "ReleaseName";

	private static final String SECTION_StubDataBase = "StubDataBase";
	
	/**
	 * Runs getTXID on its own and prints the size of the result and each TransactionData, so it
	 * needs the same configuration and database access as a normal call.
	 */
	public static void main(String[] args) throws Exception {
		
		 Map<String,TransactionData> TXDMapTest = getTXID();

		 System.out.println("================== Start TXDMapTest==================");
		 Collection<TransactionData> data = TXDMapTest.values();
		 System.out.println("data size:" + data.size());
		 for (Iterator<TransactionData> iterator = data.iterator(); iterator.hasNext();) {
			 TransactionData transactionData = iterator.next();
			 System.out.println(transactionData);
		 }
		 
		 System.out.println("================== Start AllTXsTest==================");
	 }
	
	
	/**
	 * Holds the day as month, day and two-digit year with no separators, because every query binds
	 * it to to_date(?, 'mmddyy'); a configured ProcessDate in another layout would not parse
	 * there.
	 */
	private static String lsProcessDate = "";
	private static String lsReleaseName = "";
	
	/**
	 * Keyed by the shortened transaction ID, so a later row with the same key replaces the earlier
	 * TransactionData.
	 */
	private static Map<String, TransactionData> TXDMap = new HashMap<String, TransactionData>();
	/**
	 * Used as a set: every value is EMPTY and only the keys carry data.
	 */
	private static Map<String, String> AllTXs = new HashMap<String, String>();
	
	private static final String KEY_StubDataBaseURL = "StubDataBaseURL";
	private static final String KEY_StubDataBaseUSERID = "StubDataBaseUSERID";
	private static final String KEY_StubDataBaseBPASSWORD = "StubDataBaseBPASSWORD";

	private static final String EMPTY = "";

	private static final String SECTION_HPQCDetails = "HPQCDetails";

	private static final String KEY_HPQCStage = "HPQCStage";
	private static final String KEY_HPQCTestSet = "HPQCTestSet";
	private static final String KEY_HPQCDomain = "HPQCDomain";
	private static final String KEY_HPQCProject = "HPQCProject";
	
	private static String lsHPQCStage = "";
	private static String lsHPQCTestSet = "";
	private static String lsHPQCDomain = "";
	private static String lsHPQCProject = "";
	

	/**
	 * Returns every shortened transaction ID logged on the process date, without any script or
	 * login link; the returned map is the shared static one, not a copy.
	 */
	public static Map<String, String> getAlltxs() throws Exception {

		Connection OracleConn = null;
		PreparedStatement OracleStmt = null;
		ResultSet OraclelRs = null;

		String lsTXID = "";
		try {

			System.out.println("Connect to Database...");

			String StubDBURL = ConfigReader.getConfigProperty(
					SECTION_StubDataBase, KEY_StubDataBaseURL);
			String StubDBUSERID = ConfigReader.getConfigProperty(
					SECTION_StubDataBase, KEY_StubDataBaseUSERID);
			String StubDBPASSWORD = ConfigReader.getConfigProperty(
					SECTION_StubDataBase, KEY_StubDataBaseBPASSWORD);
			OracleConn = OracleUtility.getOracleConnection(StubDBURL,
					StubDBUSERID, StubDBPASSWORD);

			lsSystemDateFlag = ConfigReader.getConfigProperty(
					SECTION_GlobalSetting, KEY_SystemDate);
			// Chooses the date: today's date formatted as MMddyy when SystemDate is TRUE,
			// otherwise the ProcessDate string exactly as configured.
			if (lsSystemDateFlag.equalsIgnoreCase("TRUE")) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"MMddyy");
				lsProcessDate = simpleDateFormat.format(new Date());

			} else {
				lsProcessDate = ConfigReader.getConfigProperty(
						SECTION_GlobalSetting, KEY_ProcessDate);
			}

			// Formatting TXN_EXEC_DATETIME to text and back drops its time of day, so every row
			// from that calendar day matches whatever its time.
			OracleStmt = OracleConn
					.prepareStatement("select TRANSACTIONID from STUB_VALIDATION_FEOLAMLOG where "
							+ " TO_DATE(TO_CHAR(TXN_EXEC_DATETIME, 'DD-MM-YY'), 'DD-MM-YY') = to_date("
							+ "?,'mmddyy') " +
							" and transactionid is not null");
			OracleStmt.setString(1, lsProcessDate);
			OraclelRs = OracleStmt.executeQuery();
		
			while (OraclelRs.next()) {

				lsTXID = OraclelRs.getString(1);

				String[] arrTXIDSplit;
				// Null or blank IDs are skipped, since splitting them would give no usable tokens.
				if (lsTXID == null || lsTXID.trim().length() == 0) {
					continue;
				} else
					arrTXIDSplit = lsTXID.split("_");

				// IDs with fewer than four tokens are dropped; "A_B_C" splits into three and is
				// never stored.
				if (arrTXIDSplit.length >= 4) {

					// Get the First 4 Tokens of the transaction ID
					lsTXID = arrTXIDSplit[0] + "_" + arrTXIDSplit[1] + "_"
							+ arrTXIDSplit[2] + "_" + arrTXIDSplit[3];

					// Rows that shorten to the same key collapse into one entry.
					AllTXs.put(lsTXID, EMPTY);
				}
			}
			OraclelRs.close();
			OracleStmt.close();
			OracleConn.close();
		} catch (Exception e) {
			// Any failure is printed and passed on to the caller.
			System.out.println("Oracle Exception =" + e.toString());
			throw e;
		}

		return AllTXs;
	}

	/**
	 * Builds the map from shortened transaction ID to the script, login data and release that
	 * produced it, reading all settings again on each call, so configuration changes between calls
	 * take effect.
	 */
	public static Map<String, TransactionData> getTXID() throws Exception {

		lsSystemDateFlag = ConfigReader.getConfigProperty(
                SECTION_GlobalSetting, KEY_SystemDate);
        lsReleaseName = ConfigReader.getConfigProperty(
                SECTION_GlobalSetting, KEY_ReleaseName);
        
		lsHPQCStage = ConfigReader.getConfigProperty(SECTION_HPQCDetails,
				KEY_HPQCStage);
		lsHPQCTestSet = ConfigReader.getConfigProperty(SECTION_HPQCDetails,
				KEY_HPQCTestSet);
		String HPSelectSQL1 = "";
		String HPSelectSQL2 = "";

		lsHPQCDomain = ConfigReader.getConfigProperty(SECTION_HPQCDetails,
				KEY_HPQCDomain);
		lsHPQCProject = ConfigReader.getConfigProperty(SECTION_HPQCDetails,
				KEY_HPQCProject);
		
		if (lsSystemDateFlag.equalsIgnoreCase("TRUE")) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"MMddyy");
			lsProcessDate = simpleDateFormat.format(new Date());

		} else {
			lsProcessDate = ConfigReader.getConfigProperty(
					SECTION_GlobalSetting, KEY_ProcessDate);
		}

		Connection OracleConn = null;
		PreparedStatement HPStmt = null;
		ResultSet HPRs = null;

		PreparedStatement OLAMStmt = null;
		PreparedStatement OLAMStmtSub = null;
		ResultSet OLAMRsSub = null;

		try {

			System.out.println("Connect to Database...");

			String StubDBURL = ConfigReader.getConfigProperty(
					SECTION_StubDataBase, KEY_StubDataBaseURL);
			String StubDBUSERID = ConfigReader.getConfigProperty(
					SECTION_StubDataBase, KEY_StubDataBaseUSERID);
			String StubDBPASSWORD = ConfigReader.getConfigProperty(
					SECTION_StubDataBase, KEY_StubDataBaseBPASSWORD);

			OracleConn = OracleUtility.getOracleConnection(StubDBURL,
					StubDBUSERID, StubDBPASSWORD);

			// Each optional filter is added only when its setting is non-empty; with both empty
			// the query has four placeholders, with both set it has six, and the binding below
			// must follow the same conditions.
			if (!lsHPQCStage.isEmpty()) {
				HPSelectSQL1 = " AND  TESTSTAGE = ?";
			}
			if (!lsHPQCTestSet.isEmpty()) {
				HPSelectSQL2 = " AND  TESTSET = ?";
			}

			String HPSelectSQL = "select SCRIPTID,"
					+ " LOGINDATA,SRT_EXEC_DATETIME from STUB_VALIDATION_HPQCLOG " 
					+ "WHERE TO_DATE(TO_CHAR(SRT_EXEC_DATETIME, 'DD-MM-YY'), 'DD-MM-YY') = to_date("
					+ "?,'mmddyy')" 
					+ " AND RELEASENAME =?" 
					+ " AND HPQCDOMAIN =?" 
					+ " AND HPQCPROJECT =?"
					+ HPSelectSQL1
					+ HPSelectSQL2;
			HPStmt = OracleConn.prepareStatement(HPSelectSQL);
			// Parameter order follows the placeholders in HPSelectSQL
			int paramIndex = 1;
			HPStmt.setString(paramIndex++, lsProcessDate);
			HPStmt.setString(paramIndex++, lsReleaseName);
			HPStmt.setString(paramIndex++, lsHPQCDomain);
			HPStmt.setString(paramIndex++, lsHPQCProject);
			if (!lsHPQCStage.isEmpty()) {
				HPStmt.setString(paramIndex++, lsHPQCStage);
			}
			if (!lsHPQCTestSet.isEmpty()) {
				HPStmt.setString(paramIndex++, lsHPQCTestSet);
			}
			System.out.println("Before ----------------:" + HPSelectSQL);
			HPRs = HPStmt.executeQuery();
			System.out.println("After ----------------:" + HPSelectSQL);
			
			String lsHPLGData = "";

			String lsOLAMSessionID = "";
			String lsHPSCRID = "";

			String lsOLAMTXID = "";
			String lsActualTransactionID = "";

			while (HPRs.next()) {

				lsHPSCRID = HPRs.getString(1);
				lsHPLGData = HPRs.getString(2);
				HPRs.getTimestamp(3);

				// Every entry gets the configured release name, since the script query already
				// filters on RELEASENAME.
				String lsRelease = lsReleaseName;

				// Prepared again for each script row: it finds the sessions that used this row's
				// login data on the same day, and DISTINCT gives each session once even when it
				// logged many rows.
				String OLAMSelectSQLSub = "select distinct SESSIONID"
						+ " from STUB_VALIDATION_FEOLAMLOG where LoginData = ?"
						+ " and"
						+ " TO_DATE(TO_CHAR(TXN_EXEC_DATETIME, 'DD-MM-YY'), 'DD-MM-YY') = to_date("
						+ "?,'mmddyy')";

				OLAMStmtSub = OracleConn.prepareStatement(OLAMSelectSQLSub);
				OLAMStmtSub.setString(1, lsHPLGData);
				OLAMStmtSub.setString(2, lsProcessDate);

				System.out.println("FE First :" + OLAMSelectSQLSub);
				OLAMRsSub = OLAMStmtSub.executeQuery();

				while (OLAMRsSub.next()) {

					lsOLAMSessionID = OLAMRsSub.getString(1);

					// Prepared again for each session; GROUP BY returns each session and
					// transaction pair only once, so repeated log rows for one transaction are not
					// processed twice.
					String OLAMSelectSQL = "select SESSIONID,TRANSACTIONID from STUB_VALIDATION_FEOLAMLOG where"
							+ " sessionID  = ?"
							+ "  and  TRANSACTIONID is not null"
							+ "  and"
							+ " TO_DATE(TO_CHAR(TXN_EXEC_DATETIME, 'DD-MM-YY'), 'DD-MM-YY') = to_date(?,'mmddyy')"
							+ " group by SESSIONID,TRANSACTIONID";

					OLAMStmt = OracleConn.prepareStatement(OLAMSelectSQL);
					OLAMStmt.setString(1, lsOLAMSessionID);
					OLAMStmt.setString(2, lsProcessDate);
					System.out.println("FE Second :" + OLAMSelectSQL);
					ResultSet OLAMRs = OLAMStmt.executeQuery();

					while (OLAMRs.next()) {

						lsOLAMTXID = OLAMRs.getString(2);
						// Unlike getAlltxs there is no blank check here; the NOT NULL filter in
						// the query keeps null IDs out.
						String lsActualTransactionSplit[] = lsOLAMTXID
								.split("_");
						lsActualTransactionID = "";

						// Like getAlltxs, this needs four or more tokens. "A_B_C_D_E" is keyed as
						// "A_B_C_D", and "A_B_C_D" alone is kept as it is.
						if (lsActualTransactionSplit.length >= 4) {

							// Get the First 4 Tokens of the transaction ID
							lsActualTransactionID = lsActualTransactionSplit[0]
									+ "_" + lsActualTransactionSplit[1] + "_"
									+ lsActualTransactionSplit[2] + "_"
									+ lsActualTransactionSplit[3];

							// If two script rows lead to the same shortened ID, for example two
							// scripts sharing one login, the row read later replaces the earlier
							// mapping.
							TXDMap.put(lsActualTransactionID,
									new TransactionData(
											lsActualTransactionID, lsHPSCRID,lsHPLGData,lsRelease));
							System.out.println("LoginData : " + lsHPLGData
									+ " and " + "TransactionId : "
									+ lsActualTransactionID);

						}
					}

					// The inner result set and statement are closed on each pass of the session
					// loop because a new pair is prepared for every session.
					OLAMRs.close();
					OLAMStmt.close();

				}

				// Closed once per script row, after all of its sessions have been handled.
				OLAMRsSub.close();
				OLAMStmtSub.close();

			}

			OracleConn.commit();
			HPRs.close();
			HPStmt.close();
			OracleConn.close();

			System.out.println("TransactionIDs returned successfully...");

		} catch (Exception me) {
			// Any failure is printed and passed on to the caller.
			System.out.println("Database Issue" + me.toString());
			me.printStackTrace();
			throw me;
		}

		// Returns the shared static map itself, so it still holds entries from any earlier call.
		return TXDMap;
	}
}
