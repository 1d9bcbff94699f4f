/*
 * Collects trimmed transaction ids for the configured release from an Oracle stub-validation
 * database. getTXID reads release, HPQC stage, test set and date settings through ConfigReader,
 * opens a connection with OracleUtility, and selects login data from the HPQC log table. For each
 * login it finds the distinct sessions in the front-end log on the process date, then the non-null
 * transaction ids of each session, and keeps the first four underscore-separated parts of each.
 * Results go into one static list that is never cleared, so every call appends to the ids gathered
 * by earlier calls.
 */
package com.att.det.sv.stubvalidation.db;

import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.att.det.sv.stubvalidation.util.OracleUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class getMappedTransactions_Old {

	static String gsHPQCTSExcelFile = "";
	static String gsOALMLGExcelFile = "";
	static String gsOUTPUTExcelFile = "";

	private static final String SECTION_GlobalSetting = "GlobalSetting";
	private final static String KEY_ProcessDate = "ProcessDate";
	private static String lsSystemDateFlag = "";
	private final static String KEY_SystemDate = "SystemDate";
	private final static String KEY_ReleaseName = "ReleaseName";
	
	private final static String SECTION_StubDataBase = "StubDataBase";
	private final static String KEY_StubDataBaseURL = "StubDataBaseURL";
	private final static String KEY_StubDataBaseUSERID = "StubDataBaseUSERID";
	private final static String KEY_StubDataBaseBPASSWORD = "StubDataBaseBPASSWORD";
	
	private static String lsProcessDate = "";
	private static String lsReleaseName = "";

		/**
		 * Shared by all calls and never cleared; getTXID returns this same instance, so repeated
		 * calls accumulate ids, and duplicates are kept whenever trimming maps different ids to
		 * the same value.
		 */
		private final static ArrayList<String> TxIDList = new ArrayList<String>();

		private final static String SECTION_HPQCDetails = "HPQCDetails";
		private final static String KEY_HPQCStage = "HPQCStage";
		private final static String KEY_HPQCTestSet = "HPQCTestSet";
		private final static String KEY_HPQCDomain = "HPQCDomain";
		private final static String KEY_HPQCProject = "HPQCProject";

		private static String lsHPQCStage = "";
		private static String lsHPQCTestSet = "";
		private static String lsHPQCDomain = "";
		private static String lsHPQCProject = "";

 /**
  * Returns the shared list, which gets no new entries when no rows match; any exception is printed
  * and then rethrown.
  */
 public static ArrayList<String> getTXID() throws Exception {

    	
		lsSystemDateFlag = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_SystemDate);
		lsReleaseName = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ReleaseName);

		lsHPQCStage = ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCStage);
		lsHPQCTestSet = ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCTestSet);
		String HPSelectSQL1 = "";
		String HPSelectSQL2 = "";

		lsHPQCDomain = ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCDomain);
		lsHPQCProject = ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCProject);

		// Only the exact word TRUE, in any letter case, selects today's date formatted as MMddyy.
		// Any other value reads ProcessDate from config, which must already be six digits in
		// mmddyy order because both front-end queries parse it with to_date(?,'mmddyy').
		if (lsSystemDateFlag.equalsIgnoreCase("TRUE")) {
			
			SimpleDateFormat sdf = new SimpleDateFormat("MMddyy");
			lsProcessDate = sdf.format(new Date());

		} else {
			lsProcessDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ProcessDate);
		}

		
		
		Connection OracleConn = null;
		PreparedStatement HPStmt = null;
		ResultSet HPRs = null;

		PreparedStatement OLAMStmt = null;
		PreparedStatement OLAMStmtSub = null;


		ResultSet OLAMRsSub = null;
					

		try {
			System.out.println("Connect to Database...");
			
			String StubDBURL;
			String StubDBUSERID;
			String StubDBPASSWORD;
			
			StubDBURL = ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseURL);
			StubDBUSERID = ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseUSERID);
			StubDBPASSWORD = ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseBPASSWORD);
			
			OracleConn = OracleUtility.getOracleConnection(StubDBURL, StubDBUSERID, StubDBPASSWORD);
			


				// An empty stage or test set drops its filter entirely rather than matching empty
				// values. With both set, the WHERE becomes RELEASENAME = ? AND TESTSTAGE = ? AND
				// TESTSET = ?; with neither, only the release is filtered.
				if (lsHPQCStage.isEmpty()) {
					HPSelectSQL1 = "";
				} else {
					HPSelectSQL1 = " AND  TESTSTAGE = ?";
				}

				if (lsHPQCTestSet.isEmpty()) {
					HPSelectSQL2 = "";
				} else {
					HPSelectSQL2 = " AND  TESTSET = ?";
				}

			
				String HPSelectSQL = "select SCRIPTID, LOGINDATA,SRT_EXEC_DATETIME from STUB_VALIDATION_HPQCLOG" +
									"   WHERE  RELEASENAME = ?" + HPSelectSQL1 + HPSelectSQL2;

				HPStmt = OracleConn.prepareStatement(HPSelectSQL);
				// The index advances only for clauses that were appended, and the binds follow the
				// same order as the clauses, so each value reaches its matching placeholder.
				// Changing the order of either part without the other would misbind the values.
				int paramIndex = 1;
				HPStmt.setString(paramIndex++, lsReleaseName);
				if (!lsHPQCStage.isEmpty()) {
					HPStmt.setString(paramIndex++, lsHPQCStage);
				}
				if (!lsHPQCTestSet.isEmpty()) {
					HPStmt.setString(paramIndex++, lsHPQCTestSet);
				}
				System.out.println("Before ----------------:" + HPSelectSQL);
				HPRs = HPStmt.executeQuery();
				System.out.println("After ----------------:" + HPSelectSQL);

	String lsOLAMSessionID = "";
	String lsOLAMTXID = "";
	
	String[] lsActualTransactionSplit;
	String lsActualTransactionID = "";
	String lsHPLGData = "";
						

	while (HPRs.next()) {
		HPRs.getString(1);
		lsHPLGData = HPRs.getString(2);
		HPRs.getTimestamp(3);
		
						// sessions of this login on the process date
						String OLAMSelectSQLSub = "select distinct SESSIONID from STUB_VALIDATION_FEOLAMLOG where LoginData = ?" +
								" and TO_DATE(TO_CHAR(TXN_EXEC_DATETIME, 'DD-MM-YY'), 'DD-MM-YY') = to_date(?,'mmddyy')";
						// A fresh statement is prepared for each HPQC row and closed after all of
						// that login's sessions are processed.
						OLAMStmtSub = OracleConn.prepareStatement(OLAMSelectSQLSub);
						OLAMStmtSub.setString(1, lsHPLGData);
						OLAMStmtSub.setString(2, lsProcessDate);

						System.out.println("FE First :" + OLAMSelectSQLSub);

						// Converting TXN_EXEC_DATETIME to DD-MM-YY text and back drops the time of
						// day, so any row from the process day matches.
						OLAMRsSub = OLAMStmtSub.executeQuery();

						while (OLAMRsSub.next()) {
							lsOLAMSessionID = OLAMRsSub.getString(1);

							String OLAMSelectSQL = "select SESSIONID,TRANSACTIONID from STUB_VALIDATION_FEOLAMLOG where sessionID  = ?"
									+ "  and  TRANSACTIONID is not null "
									+ " and TO_DATE(TO_CHAR(TXN_EXEC_DATETIME, 'DD-MM-YY'), 'DD-MM-YY') = to_date(?,'mmddyy')" +
									" group by SESSIONID,TRANSACTIONID";

							// Prepared again for every session; the group by returns each session
							// and transaction pair once per day.
							OLAMStmt = OracleConn.prepareStatement(OLAMSelectSQL);
							OLAMStmt.setString(1, lsOLAMSessionID);
							OLAMStmt.setString(2, lsProcessDate);
							
							System.out.println("FE Second :" + OLAMSelectSQL);
							ResultSet OLAMRs = OLAMStmt.executeQuery();

							while (OLAMRs.next()) {
								lsOLAMTXID = OLAMRs.getString(2);

								// keep the first four "_"-separated parts of the transaction id
								lsActualTransactionSplit = lsOLAMTXID.split("_");
								lsActualTransactionID = "";

								// Ids with fewer than four parts are skipped. For example,
								// "A_B_C_D_E_F" yields "A_B_C_D". split drops trailing empty
								// parts, so "A_B_C_" has only three parts and is skipped.
								if (lsActualTransactionSplit.length >= 4) {
									// The parts are rejoined with underscores, so for example
									// X_1_2_3_extra becomes X_1_2_3, and two ids that differ only
									// after the fourth part add the same value twice.
									lsActualTransactionID = lsActualTransactionSplit[0] + "_"
											+ lsActualTransactionSplit[1] + "_" + lsActualTransactionSplit[2]
											+ "_" + lsActualTransactionSplit[3];
									
									TxIDList.add(lsActualTransactionID);
								

									System.out.println("LoginData : " + lsHPLGData + " and TransactionId : "
											+ lsActualTransactionID);

								}
							}

							OLAMRs.close();
							OLAMStmt.close();

						}

						OLAMRsSub.close();
						OLAMStmtSub.close();

					}

					

				
			OracleConn.commit();
			// releasing Oracle db resources
			HPRs.close();
			HPStmt.close();
			OracleConn.close();
			
			System.out.println("TransactionIDs returned successfully...");
		
		} catch (Exception me) {
			System.out.println("Database Issue" + me.toString());
			me.printStackTrace();
			// The original exception is rethrown so the caller sees the failure; ids added before
			// the failure stay in the shared list.
			throw me;
		}
		
		
		// Returns the static list itself, so a caller that changes it also changes what later
		// calls append to and return.
		return TxIDList;
	}

}
