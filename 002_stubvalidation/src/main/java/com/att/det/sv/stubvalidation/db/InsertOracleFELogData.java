package com.att.det.sv.stubvalidation.db;

import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.att.det.sv.stubvalidation.util.OracleUtility;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

/**
 * Runs lists of SQL statements against the stub database named in the config.
 */
public class InsertOracleFELogData {

	private static final String SECTION_StubDataBase = "StubDataBase";
	private static final String KEY_StubDataBaseURL = "StubDataBaseURL";
	private static final String KEY_StubDataBaseUSERID = "StubDataBaseUSERID";
	private static final String KEY_StubDataBaseBPASSWORD = "StubDataBaseBPASSWORD";

	public static void main(String[] args) throws Exception {

	}

	/**
	 * Opens one connection and runs each inner list as its own batch on one shared statement, then
	 * commits once after all lists. Errors are printed and rethrown, so a failed list stops the
	 * remaining ones. The statement and connection are closed in finally.
	 */
	public static void insertToOracleByBatch(
			List<List<String>> listOfListByBatchSize) throws Exception {

		Statement stubDBStmt = null;
		CallableStatement callableStatement = null;
		Connection StubDBConnection = null;
		try {
			System.out.println("Connect to Database...");
			String StubDBURL = ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseURL);
			String StubDBUSERID = ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseUSERID);
			String StubDBPASSWORD = ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseBPASSWORD);
			
			StubDBConnection = OracleUtility.getOracleConnection(StubDBURL,
					StubDBUSERID, StubDBPASSWORD);
			stubDBStmt = StubDBConnection.createStatement();
			int totalRecords = 0;
			for (List<String> eachLogFileList : listOfListByBatchSize) {
				// This counts statements submitted, not rows affected. A list whose batch failed
				// throws before it is counted.
				insertToOracleByBatch(eachLogFileList, stubDBStmt);
				System.out.println("insertToOraclelByBatch() - records inserted:"+ eachLogFileList.size());
				totalRecords += eachLogFileList.size();
			}
			StubDBConnection.commit();
			System.out.println("insertToOracleByBatch() - Total records inserted:"+ totalRecords);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (stubDBStmt != null)
					stubDBStmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (StubDBConnection != null)
					StubDBConnection.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	

	/**
	 * Failures are printed and rethrown, so the caller neither goes on to the next list nor
	 * commits.
	 */
	public static void insertToOracleByBatch(
			List<String> eachLogFileList,Statement stubDBStmt) throws Exception {

		try {
			for (String eachQuery : eachLogFileList) {
				stubDBStmt.addBatch(eachQuery);
			}
			// executeBatch leaves the statement's batch empty when it returns normally, so each
			// list starts with an empty batch.
			stubDBStmt.executeBatch();

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} 

	}


}
