/*
 * Works out a process date and queries the stub database for transaction ids logged on that date.
 * The date is today's date formatted as MMddyy when the SystemDate setting is TRUE, and the
 * ProcessDate setting otherwise. getAlltxs collects shortened transaction ids from
 * STUB_VALIDATION_FEOLAMLOG. getTXID starts from STUB_VALIDATION_HPQCLOG rows filtered by release,
 * domain, project and optional stage and test set. From each row it follows LoginData to session
 * ids, then to those sessions' transaction ids, and maps each shortened id to a TransactionData.
 * Both results sit in static maps that are added to and never cleared, and the map object itself
 * is returned, so repeated calls add to the same map the caller already holds.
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
import java.util.Map;

public class CopyOfgetMappedTransactions {
	static String gsHPQCTSExcelFile = "";
	static String gsOALMLGExcelFile = "";
	static String gsOUTPUTExcelFile = "";

	private static final String SECTION_GlobalSetting  ="GlobalSetting";
	private static final String KEY_ProcessDate  ="ProcessDate";
	/**
	 * Read from the SystemDate setting by both getAlltxs and getTXID.
	 */
	private static String lsSystemDateFlag = "";
	private static final String KEY_SystemDate  ="SystemDate";
	private static final String KEY_ReleaseName  ="ReleaseName";
	private static final String SECTION_StubDataBase  ="StubDataBase";
	private static final String KEY_StubDataBaseURL  ="StubDataBaseURL";
	private static final String KEY_StubDataBaseUSERID  = "StubDataBaseUSERID";
	private static final String KEY_StubDataBaseBPASSWORD  ="StubDataBaseBPASSWORD";
	private static String lsProcessDate = "";
	private static String lsReleaseName = "";
	/**
	 * Keyed by the shortened transaction id; when a later row yields the same key, its
	 * TransactionData replaces the earlier one.
	 */
	private static Map<String, TransactionData> TXDMap  = new HashMap<String, TransactionData>();
	/**
	 * Every value put here is the empty string, so the map works as a set of shortened transaction
	 * ids.
	 */
	private static Map<String, String> AllTXs  = new HashMap<String, String>();

	private static final String EMPTY = "";
	private static final String SECTION_HPQCDetails  ="HPQCDetails";
	private static final String KEY_HPQCStage  ="HPQCStage";
	private static final String KEY_HPQCTestSet  ="HPQCTestSet";
	private static final String KEY_HPQCDomain  = "HPQCDomain";
	private static final String KEY_HPQCProject = "HPQCProject";
	private static String lsHPQCStage = "";
	private static String lsHPQCTestSet = "";
	private static String lsHPQCDomain = "";
	private static String lsHPQCProject = "";

	public static void main(String[] args) throws Exception {
		Map<String, TransactionData> TXDMapTest = getTXID();
		Collection<TransactionData> data = TXDMapTest.values();
		System.out.println("data size:" + data.size());
		for (TransactionData transactionData : data) {
			System.out.println(transactionData);
		}

	}

	/**
	 * Opens its own connection, reads every non-null TRANSACTIONID logged on the process date, and
	 * adds the shortened ids to AllTXs.
	 */
	public static Map<String, String> getAlltxs() throws Exception {
		Connection OracleConn = null;
		PreparedStatement OracleStmt = null;
		java.sql.ResultSet OraclelRs = null;
		try {

			System.out.println("Connect to Database...");

			String SLDBURL = ConfigReader.getConfigProperty(SECTION_StubDataBase,KEY_StubDataBaseURL);
			String SLDBUSERID =ConfigReader.getConfigProperty(SECTION_StubDataBase,KEY_StubDataBaseUSERID );
			String SLDBPASSWORD = ConfigReader.getConfigProperty(SECTION_StubDataBase,KEY_StubDataBaseBPASSWORD);
			
			OracleConn =OracleUtility.getOracleConnection(SLDBURL, SLDBUSERID, SLDBPASSWORD);

			lsSystemDateFlag = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_SystemDate);
			if (lsSystemDateFlag.equalsIgnoreCase("TRUE")) 
			{
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddyy");
				lsProcessDate = simpleDateFormat.format(new Date());
			} else 
			{
				lsProcessDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ProcessDate);
			}

			// TO_CHAR to DD-MM-YY and back to a date drops the time of day, so any timestamp on
			// the calendar day matches the bound MMddyy string.
			OracleStmt = OracleConn.prepareStatement(
					"select TRANSACTIONID from STUB_VALIDATION_FEOLAMLOG where  TO_DATE(TO_CHAR(TXN_EXEC_DATETIME, 'DD-MM-YY'), 'DD-MM-YY') = to_date(?,'mmddyy') "
							+ " and transactionid is not null");
			OracleStmt.setString(1, lsProcessDate);

			OraclelRs = OracleStmt.executeQuery();
			while (OraclelRs.next()) 
			{
				String lsTXID = OraclelRs.getString(1);
				if ((lsTXID == null) || (lsTXID.trim().length() == 0)) 
				{
					continue;
				}

				// Example: "A_B_C_D_E" is stored as "A_B_C_D"; "A_B_C" has only three parts and is
				// skipped.
				String[] arrTXIDSplit = lsTXID.split("_");
				String lsActualTransactionID;

				// Keep only the first four "_"-separated parts of the transaction id
				if (arrTXIDSplit.length >= 4) 
				{

					lsActualTransactionID = arrTXIDSplit[0] + "_" + arrTXIDSplit[1] + "_" + arrTXIDSplit[2] + "_"
							+ arrTXIDSplit[3];
					lsTXID=lsActualTransactionID;
					AllTXs.put(lsTXID,"");
				}
				
			}

			OraclelRs.close();
			OracleStmt.close();
			OracleConn.close();
		} catch (Exception e) {
			System.out.println("Oracle Exception =" + e.toString());
			throw e;
		}

		return AllTXs;
	}

	public static Map<String, TransactionData> getTXID() throws Exception {
		// All settings, including the process date, are read before the connection is opened, and
		// the static fields keep the values from the latest call.
		lsSystemDateFlag = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_SystemDate);
		lsReleaseName = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ReleaseName);
		lsHPQCStage = ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCStage);
		lsHPQCTestSet = ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCTestSet);
		String HPSelectSQL = null;

		String HPSelectSQL1 = "";
		String HPSelectSQL2 = "";
		lsHPQCDomain = ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCDomain);
		lsHPQCProject = ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCProject);


		if (lsSystemDateFlag.equalsIgnoreCase("TRUE")) 
		{
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddyy");
			lsProcessDate = simpleDateFormat.format(new Date());
		} else 
		{
			lsProcessDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ProcessDate);
		}

		Connection OracleConn = null;
		PreparedStatement HPStmt = null;
		java.sql.ResultSet HPRs = null;
		PreparedStatement OLAMStmt = null;		
		PreparedStatement OLAMStmtSub = null;
		ResultSet OLAMRsSub = null;
		ResultSet OLAMRs = null;

		try 
		{
			System.out.println("Connect to Database...");

			String StubDBURL = ConfigReader.getConfigProperty(SECTION_StubDataBase,KEY_StubDataBaseURL);
			String StubDBUSERID =ConfigReader.getConfigProperty(SECTION_StubDataBase,KEY_StubDataBaseUSERID );
			String StubDBPASSWORD = ConfigReader.getConfigProperty(SECTION_StubDataBase,KEY_StubDataBaseBPASSWORD);
			
			OracleConn =OracleUtility.getOracleConnection(StubDBURL, StubDBUSERID, StubDBPASSWORD);

			// A filter is appended only when its setting is non-empty, and the binding below
			// repeats the same checks, so the number of placeholders always matches the number of
			// bound values.
			if (!lsHPQCStage.isEmpty()) {
				HPSelectSQL1 = " AND  TESTSTAGE = ?";
			}
			if (!lsHPQCTestSet.isEmpty()) {
				HPSelectSQL2 = " AND  TESTSET = ?";
			}
			
			HPSelectSQL = "select SCRIPTID, LOGINDATA,SRT_EXEC_DATETIME from STUB_VALIDATION_HPQCLOG WHERE TO_DATE(TO_CHAR(SRT_EXEC_DATETIME, 'DD-MM-YY'), 'DD-MM-YY') = to_date(?,'mmddyy') "
					+ "AND RELEASENAME = ? AND HPQCDOMAIN = ? AND HPQCPROJECT = ?" + HPSelectSQL1 + HPSelectSQL2;

			HPStmt = OracleConn.prepareStatement(HPSelectSQL);

			// Bind values in the order of the placeholders above
			int paramIndex = 1;
			HPStmt.setString(paramIndex++, lsProcessDate);
			HPStmt.setString(paramIndex++, lsReleaseName);
			HPStmt.setString(paramIndex++, lsHPQCDomain);
			HPStmt.setString(paramIndex++, lsHPQCProject);
			// Example: with an empty stage and a test set of "X", there are five placeholders and
			// "X" is bound at index 5.
			if (!lsHPQCStage.isEmpty()) {
				HPStmt.setString(paramIndex++, lsHPQCStage);
			}
			if (!lsHPQCTestSet.isEmpty()) {
				HPStmt.setString(paramIndex++, lsHPQCTestSet);
			}

			HPRs = HPStmt.executeQuery();

			String lsOLAMSessionID = "";
			String lsActualTransactionID = "";

			while (HPRs.next()) 
			{
				String lsHPSCRID = HPRs.getString(1);
				String lsHPLGData = HPRs.getString(2);
				HPRs.getTimestamp(3);
				// The release stored in each TransactionData is the configured ReleaseName, not a
				// value read from the row.
				String lsRelease = lsReleaseName;

				// For each HPQCLOG row, this finds the distinct sessions whose FEOLAMLOG LoginData
				// equals the row's LoginData on the same day; the statement is prepared again for
				// every row.
				String OLAMSelectSQLSub = "select distinct SESSIONID from STUB_VALIDATION_FEOLAMLOG where LoginData = ? and TO_DATE(TO_CHAR(TXN_EXEC_DATETIME, 'DD-MM-YY'), 'DD-MM-YY') = to_date(?,'mmddyy')";

				OLAMStmtSub = OracleConn.prepareStatement(OLAMSelectSQLSub);
				OLAMStmtSub.setString(1, lsHPLGData);
				OLAMStmtSub.setString(2, lsProcessDate);

				System.out.println("FE First :"+ OLAMSelectSQLSub);
				OLAMRsSub = OLAMStmtSub.executeQuery();
				String OLAMSelectSQL;

				while (OLAMRsSub.next())
				{
					lsOLAMSessionID = OLAMRsSub.getString(1);
					// Grouping by SESSIONID and TRANSACTIONID returns each pair once, however many
					// log lines it has.
					OLAMSelectSQL = "select SESSIONID,TRANSACTIONID from STUB_VALIDATION_FEOLAMLOG where sessionID  = ? "
							+ " and  TRANSACTIONID is not null "
							+ " and TO_DATE(TO_CHAR(TXN_EXEC_DATETIME, 'DD-MM-YY'), 'DD-MM-YY') = to_date(?,'mmddyy') " 
							+"group by SESSIONID,TRANSACTIONID";					
					OLAMStmt = OracleConn.prepareStatement(OLAMSelectSQL);
					OLAMStmt.setString(1, lsOLAMSessionID);
					OLAMStmt.setString(2, lsProcessDate);
					System.out.println("FE Second :"+ OLAMSelectSQL);
					OLAMRs = OLAMStmt.executeQuery();

					while (OLAMRs.next()) 
					{
						String lsOLAMTXID = OLAMRs.getString(2);

						// The "TRANSACTIONID is not null" filter means the value split here is
						// never null.
						String[] lsActualTransactionSplit = lsOLAMTXID.split("_");

						lsActualTransactionID = "";
						// Keep only the first four "_"-separated parts of the transaction id
						if (lsActualTransactionSplit.length >= 4) 
						{
							lsActualTransactionID = lsActualTransactionSplit[0] + "_" + lsActualTransactionSplit[1] + "_"
									+ lsActualTransactionSplit[2] + "_" + lsActualTransactionSplit[3];

							// If two HPQCLOG rows lead to the same shortened id, the row read last
							// sets the script id and login data kept in the map.
							TXDMap.put(lsActualTransactionID,new TransactionData(lsActualTransactionID, lsHPSCRID, lsHPLGData, lsRelease));
						}
					}
					OLAMRs.close();
					OLAMStmt.close();
				}
				OLAMRsSub.close();
				OLAMStmtSub.close();
			}
			// Only SELECT statements ran on this connection, so the commit has no rows of its own
			// to write.
			OracleConn.commit();
			HPRs.close();
			HPStmt.close();
			OracleConn.close();
			System.out.println("TransactionIDs returned successfully...");
		} catch (Exception me) {
			// An error is printed and passed on to the caller.
			System.out.println("Database Issue" + me.toString());
			me.printStackTrace();
			throw me;
		}
		// Returns the static map itself, which also holds entries from any earlier call.
		return TXDMap;
	}

}
