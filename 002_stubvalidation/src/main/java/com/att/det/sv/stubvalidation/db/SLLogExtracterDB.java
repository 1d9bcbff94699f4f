/*
 * Copies today's login transaction entries from the SL log database into the stub database's
 * STUB_VALIDATION_SLCEFLOG table. main reads each database's URL, user and password through
 * ConfigReader and opens both Oracle connections. It then runs one select on the SL side and
 * reuses a single prepared insert for every row returned. The connections and the insert statement
 * live in static fields, and they are closed only after the loop finishes.
 */
package com.att.det.sv.stubvalidation.db;

import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.att.det.sv.stubvalidation.util.OracleUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SLLogExtracterDB {

	/**
	 * Source connection to the SL log database, opened with the settings from the SLDBLog config
	 * section.
	 */
	private static Connection SLDBConnection = null;

	private static final String SECTION_SLDBLog = "SLDBLog";

	private static final String KEY_SLDBURL = "SLDBURL";
	private static final String KEY_SLDBUSERID = "SLDBUSERID";
	private static final String KEY_SLDBPASSWORD = "SLDBPASSWORD";	

	private static final String SECTION_StubDataBase = "StubDataBase";

	private static final String KEY_StubDataBaseURL = "StubDataBaseURL";
	private static final String KEY_StubDataBaseUSERID = "StubDataBaseUSERID";
	private static final String KEY_StubDataBaseBPASSWORD = "StubDataBaseBPASSWORD";

	/**
	 * Target connection and prepared insert for the stub database, both set inside main.
	 */
	static Connection CEFDBConnection=null;
	static PreparedStatement CEFDBStmt = null;

	public static void main(String[] args) 
	{
		try{

			System.out.println( "Connect to SL Database..." );
			final String SLDBURL = ConfigReader.getConfigProperty(SECTION_SLDBLog, KEY_SLDBURL);
			final String SLDBUSERID = ConfigReader.getConfigProperty(SECTION_SLDBLog, KEY_SLDBUSERID);
			final String SLDBPASSWORD = ConfigReader.getConfigProperty(SECTION_SLDBLog, KEY_SLDBPASSWORD);

			SLDBConnection = OracleUtility.getOracleConnection(SLDBURL, SLDBUSERID, SLDBPASSWORD);

			// Comparing both dates as DDMMYYYY text keeps only rows whose START_TIME falls on the
			// database's current calendar day, whatever the time of day.
			final String SLQuery = "select SRC_SYS, SUB_SYS, THREAD_ID, INTERNAL_ID, CHILD_SEQ_NUM, NAME, START_TIME "+
					" from tx_info "+
					" where SRC_SYS = 'OLAM' and SUB_SYS = 'LGN' and"+
					" TO_CHAR(START_TIME, 'DDMMYYYY') "+
					" = TO_CHAR(SYSDATE, 'DDMMYYYY')";
			
			Statement selStatementSL = null;


			System.out.println( "Connect to Stub Database... " );
			final String StubDBURL = ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseURL);
			final String StubDBUSERID = ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseUSERID);
			final String StubDBPASSWORD = ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseBPASSWORD);


			CEFDBConnection = OracleUtility.getOracleConnection(StubDBURL, StubDBUSERID , StubDBPASSWORD);


			selStatementSL = SLDBConnection.createStatement();
			System.out.println("SLQuery :" + SLQuery);
			ResultSet ResultSetSL = selStatementSL.executeQuery(SLQuery);
			
			String TrnxID = "";
			
			// Columns are filled by position: transaction ID, name, start date, then the stub
			// database's own insert time.
			CEFDBStmt = CEFDBConnection.prepareStatement("insert into STUB_VALIDATION_SLCEFLOG values(?, ?, ?, CURRENT_TIMESTAMP)");
			

			while(ResultSetSL.next())
			{
				// The numeric parts are read as doubles, so whole numbers carry ".0": OLAM, LGN,
				// thread 12, internal 345 and child 1 give "OLAM_LGN_12.0_345.0_1.0".
				TrnxID = ResultSetSL.getString("SRC_SYS")+"_"+ResultSetSL.getString("SUB_SYS")+"_"+ResultSetSL.getDouble("THREAD_ID")+"_"+ResultSetSL.getDouble("INTERNAL_ID")+"_"+ResultSetSL.getDouble("CHILD_SEQ_NUM");
				
				CEFDBStmt.setString(1, TrnxID);
				CEFDBStmt.setString(2, String.valueOf(ResultSetSL.getString("NAME")));
				// java.sql.Date drops the time, so only yyyy-mm-dd is stored, and String.valueOf
				// turns a null value into the text "null".
				CEFDBStmt.setString(3, String.valueOf(ResultSetSL.getDate("START_TIME")));
				
				// Each row is inserted on its own, with no batch or commit call made here.
				CEFDBStmt.executeUpdate();
				
				System.out.println(ResultSetSL.getString("SRC_SYS"));

			}
			
			ResultSetSL.close();
			selStatementSL.close();
			CEFDBConnection.close();
			SLDBConnection.close();
		}

		catch (SQLException e){
			System.out.println("SQL Exception Operations "+e.toString());

		}
		System.out.println("SL Log Extracted Successfully ...");
	}

}
