/*
 * Reads run settings from the config, picks a process date, then finds every HPQC log row for that
 * date and release, optionally narrowed by test stage and test set. For each such row it looks up
 * the distinct front-end session IDs logged under the same login data, then each non-null
 * transaction ID in those sessions, and queues one insert per transaction into
 * STUB_VALIDATION_LOGTXIDMAP. Everything runs inside main on a single Oracle connection, and the
 * static fields hold the settings read at the start. Inserts are queued and run per HPQC row, and
 * commit is called once after all rows.
 */
package com.att.det.sv.stubvalidation.db;

import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.att.det.sv.stubvalidation.util.OracleUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MapHPQCTestCaseFELog {
	
	static String gsHPQCTSExcelFile = "";
	static String gsOALMLGExcelFile = "";
	static String gsOUTPUTExcelFile = "";
	private static final String SECTION_GlobalSetting = "GlobalSetting";
	private static final String KEY_projPath = "projPath";
    private static final String KEY_ProcessDate = "ProcessDate";
	/**
	 * Holds the SystemDate setting; the value "TRUE" in any letter case makes the run use today's
	 * date instead of the configured ProcessDate.
	 */
	private static String lsSystemDateFlag="";
	private static final String KEY_SystemDate = "SystemDate";
    private static final String KEY_ReleaseName = "ReleaseName";
    private static final String SECTION_StubDataBase = "StubDataBase";
	private static final String KEY_StubDataBaseURL = "StubDataBaseURL";
	private static final String KEY_StubDataBaseUSERID = "StubDataBaseUSERID";
	private static final String KEY_StubDataBaseBPASSWORD = "StubDataBaseBPASSWORD";
	/**
	 * Process date as mmddyy text, matching the to_date(?,'mmddyy') bind in the HPQC query; for
	 * example, running on 25 January 2016 with the system date flag set gives "012516".
	 */
	private static String lsProcessDate = "";
	private static String lsReleaseName="";
	private static final String SECTION_HPQCDetails = "HPQCDetails";
    private static final String KEY_HPQCStage = "HPQCStage";
    private static final String KEY_HPQCTestSet = "HPQCTestSet";
    /**
     * An empty stage or test set means that filter is left out of the HPQC query entirely.
     */
    private static String lsHPQCStage="";
    private static String lsHPQCTestSet="";

	public static void main(String[] args)
	{
		//Sets system dateflag from GlobalSettings
		lsSystemDateFlag = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_SystemDate);
		
		//Sets release name from GlobalSettings
		lsReleaseName = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ReleaseName);
		
		//Sets HPQC Stage from HPQCDetails 
		lsHPQCStage = ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCStage);
		
	    //Sets HPQCTestSet from HPQCDetails
		lsHPQCTestSet = ConfigReader.getConfigProperty(SECTION_HPQCDetails, KEY_HPQCTestSet);
				
		String HPSelectSQL1 = "";
		String HPSelectSQL2= "";
		System.out.println("lsSystemDateFlag"+ lsSystemDateFlag);
		
		if (lsSystemDateFlag.equalsIgnoreCase("TRUE")) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddyy"); 
		    Date date = new Date();
		    lsProcessDate = simpleDateFormat.format(date);
		} else {
			lsProcessDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ProcessDate);
	    
	    }
		
		// Stores the database connection
		Connection OracleConn = null;
		
		// Stores the reference of SQL Statement		
		PreparedStatement HPStmt = null;
		ResultSet HPRs = null;
		
		PreparedStatement OLAMStmt = null;
		ResultSet OLAMRs = null;
		
		PreparedStatement OLAMStmtSub = null;
		ResultSet OLAMRsSub = null;
	
		
		
		try
		{			
			// create the database connection
			System.out.println("Connect to Database...");
			String StubDBURL = ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseURL);
			String StubDBUSERID = ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseUSERID);
			String StubDBPASSWORD = ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseBPASSWORD);
					
			OracleConn = OracleUtility.getOracleConnection(StubDBURL, StubDBUSERID, StubDBPASSWORD);
			PreparedStatement TestScriptPreparedStmt = null;
			TestScriptPreparedStmt = OracleConn
					.prepareStatement("insert into STUB_VALIDATION_LOGTXIDMAP (ScriptID, LoginData,TransactionID, SESSIONID, TXN_EXEC_DATETIME, SRT_EXEC_DATETIME,LASTMIDIFY_DATETIME, RELEASENAME) "
							+ "values(?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP, ?)");
			
		
			
			// Each optional filter appends one placeholder, so the binding below must follow the
			// same order: process date at 1, release at 2, then stage, then test set. With a stage
			// set and no test set there are three placeholders and the stage binds at index 3.
			if (!lsHPQCStage.isEmpty())
	        {	           
	          HPSelectSQL1 = " AND  TESTSTAGE = ?";   
			}
			       			
			if (!lsHPQCTestSet.isEmpty())
			{
				HPSelectSQL2 =" AND  TESTSET = ?";
			}		
			
			// Converting SRT_EXEC_DATETIME to text and back drops its time of day, so HPQC rows
			// from any hour of the process date match.
			String HPSelectSQL = "select SCRIPTID, LOGINDATA,SRT_EXEC_DATETIME from STUB_VALIDATION_HPQCLOG WHERE " +
			                   "TO_DATE(TO_CHAR(SRT_EXEC_DATETIME, 'DD-MM-YY'), 'DD-MM-YY') = to_date(?,'mmddyy') "+
					           "AND RELEASENAME = ?"+HPSelectSQL1+HPSelectSQL2;								 
			
			HPStmt = OracleConn.prepareStatement(HPSelectSQL);
			int hpParamIndex = 1;
			HPStmt.setString(hpParamIndex++, lsProcessDate);
			HPStmt.setString(hpParamIndex++, lsReleaseName);
			if (!lsHPQCStage.isEmpty())
			{
				HPStmt.setString(hpParamIndex++, lsHPQCStage);
			}
			if (!lsHPQCTestSet.isEmpty())
			{
				HPStmt.setString(hpParamIndex++, lsHPQCTestSet);
			}
			HPRs = HPStmt.executeQuery();
			System.out.println(HPSelectSQL);
			
			
			// Sets local variable for Login details from HPQC log table
	
			String lsHPSCRID;
			String lsHPLGData;
			Timestamp lsHPEXETS= null; 
		
			// Sets local variable for Login details from OLAM log table
			Timestamp lsFEEXETS= null;			
			String lsOLAMSessionID = "";
			String lsOLAMTXID;
			
			
			// Looping through each HPQC log row
			while(HPRs.next()) 
			{			
	        	lsHPSCRID = HPRs.getString(1);
				lsHPLGData = HPRs.getString(2);
				lsHPEXETS = HPRs.getTimestamp(3);
				
				// A new statement is prepared for every HPQC row and closed after its sessions are
				// read.
				String OLAMSelectSQLSub = "select distinct SESSIONID from STUB_VALIDATION_FEOLAMLOG where LoginData = ?";
				System.out.println("OLAMSelectSQLSub ="+OLAMSelectSQLSub);
				OLAMStmtSub = OracleConn.prepareStatement(OLAMSelectSQLSub);
				OLAMStmtSub.setString(1, lsHPLGData);
				OLAMRsSub = OLAMStmtSub.executeQuery();
				// Becomes true only once a transaction row is queued, so login data with no
				// sessions or no transactions skips executeBatch.
				boolean isExecuteBatch = false;
				
				while(OLAMRsSub.next())
				{
				
				    lsOLAMSessionID = OLAMRsSub.getString(1);	
				    String OLAMSelectSQL = "select SESSIONID,TRANSACTIONID from STUB_VALIDATION_FEOLAMLOG where sessionID "
				    		+ " = ? "
							+ " and  TRANSACTIONID is not null "
							+ "group by SESSIONID,TRANSACTIONID";
				    
					// Prepared again for each session ID and closed after its rows are read, so
					// only one of these is open at a time.
					OLAMStmt = OracleConn.prepareStatement(OLAMSelectSQL);
					OLAMStmt.setString(1, lsOLAMSessionID);
					OLAMRs = OLAMStmt.executeQuery();			
					
					while(OLAMRs.next())
					{
						isExecuteBatch = true;
						lsOLAMTXID = OLAMRs.getString(2);	
						TestScriptPreparedStmt.setString(1, lsHPSCRID);
						TestScriptPreparedStmt.setString(2, lsHPLGData);
						TestScriptPreparedStmt.setString(3, lsOLAMTXID);
						TestScriptPreparedStmt.setString(4, lsOLAMSessionID);
						// The HPQC start timestamp fills both TXN_EXEC_DATETIME and
						// SRT_EXEC_DATETIME; LASTMIDIFY_DATETIME is set by CURRENT_TIMESTAMP in
						// the insert text.
						TestScriptPreparedStmt.setTimestamp(5, lsHPEXETS);
						TestScriptPreparedStmt.setTimestamp(6, lsHPEXETS);
						TestScriptPreparedStmt.setString(7, lsReleaseName);						
						TestScriptPreparedStmt.addBatch();
				
					}
					OLAMRs.close();
					OLAMStmt.close();
				}
				OLAMRsSub.close();
				OLAMStmtSub.close();
				if (isExecuteBatch)
				{
					// The queue is run and cleared per HPQC row, so the next row starts with an
					// empty batch.
					TestScriptPreparedStmt.executeBatch();
					TestScriptPreparedStmt.clearBatch();
				}
			}
			
			
			//Closes the resource being used 
			OracleConn.commit();
			// The commit comes once, after the batches for all HPQC rows. The per-row statements
			// are closed in the loops above.
			HPRs.close();
			HPStmt.close();
			TestScriptPreparedStmt.close();
			OracleConn.close();
			
			System.out.println("Updated Successfully...");
		}	
		catch(Exception me){
			System.out.println("Database Issue"+me.toString());
			me.printStackTrace();
		}

}
	
}
