/*
 * Runs lists of SQL statements as JDBC batches against the database named by the StubDataBase
 * settings, and commits once after every list has run. The list-of-lists method opens one
 * connection and one Statement, then passes each inner list to the single-list overload. That
 * overload adds each string to the batch and executes it. The outer method then prints the
 * per-list and running totals. main has an empty body.
 */
package com.att.det.sv.stubvalidation.db;

import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.att.det.sv.stubvalidation.util.OracleUtility;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

public class CopyOfInsertOracleFELogData 
{
	/**
	 * Section and keys passed to ConfigReader to get the URL, user id and password for the
	 * connection.
	 */
	private static final String SECTION_StubDataBase  ="StubDataBase";
	private static final String KEY_StubDataBaseURL  ="StubDataBaseURL";
	private static final String KEY_StubDataBaseUSERID  = "StubDataBaseUSERID";
	private static final String KEY_StubDataBaseBPASSWORD  ="StubDataBaseBPASSWORD";

	public static void main(String[] args) throws Exception {
		
	}

	/**
	 * A failed batch is printed by the inner method and rethrown. The remaining lists do not run
	 * and commit is not called. The totals printed are list sizes, not row counts returned
	 * by executeBatch.
	 */
	public static void insertToOracleByBatch(List<List<String>> listOfListByBatchSize) throws Exception
	{
		Statement stubDBStmt = null;
		CallableStatement callableStatement = null;
		Connection StubDBConnection = null;
		try 
		{			System.out.println("Connect to Database...");

			String SLDBURL = ConfigReader.getConfigProperty(SECTION_StubDataBase,KEY_StubDataBaseURL);
			String SLDBUSERID =ConfigReader.getConfigProperty(SECTION_StubDataBase,KEY_StubDataBaseUSERID );
			String SLDBPASSWORD = ConfigReader.getConfigProperty(SECTION_StubDataBase,KEY_StubDataBaseBPASSWORD);

			StubDBConnection =OracleUtility.getOracleConnection(SLDBURL, SLDBUSERID, SLDBPASSWORD);

			// The same Statement is reused for every inner list; JDBC empties a statement's batch
			// once executeBatch returns, so each list runs only its own strings.
			stubDBStmt = StubDBConnection.createStatement();
			
			// Example: inner lists of 3 and 5 strings print 3, then 5, then a total of 8.
			int totalRecords = 0;
			for(List<String> eachLogFileList : listOfListByBatchSize)
			{
				insertToOracleByBatch(eachLogFileList, stubDBStmt); 
				System.out.println("insertToOraclelByBatch() - records inserted:"+ eachLogFileList.size());
				totalRecords += eachLogFileList.size();
			}
			StubDBConnection.commit();
			System.out.println("insertToOracleByBatch() - Total records inserted:"+ totalRecords);

		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		finally{
			// Each close has its own try block, so an error while closing the statement is printed
			// and the connection is still closed.
			try{
				if(stubDBStmt != null)
					stubDBStmt.close();
			}catch(Exception e){e.printStackTrace();}

			try{
				if(StubDBConnection != null)
					StubDBConnection.close();
			}catch(Exception e){e.printStackTrace();}
		}
	}
	/**
	 * Each string must be a complete SQL statement, since it is added to the batch unchanged; an
	 * empty list still calls executeBatch with nothing queued.
	 */
	public static void insertToOracleByBatch(List<String> eachLogFileList, Statement excelStmt) throws Exception
	{
		try{
			for(String eachQuery : eachLogFileList)
			{
				excelStmt.addBatch(eachQuery);
			}			
			excelStmt.executeBatch();

		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
}
