/*
 * Assigns fresh sequential script IDs to stub-validation log rows that lack one. It reads database
 * settings through ConfigReader, opens one Oracle connection, and selects release-1704 rows in a
 * fixed execution-date window that have login data but a null SCRIPTID. Each row is routed by the
 * form of its login data. Numeric or unmatched values go to updateCTNData, which stamps the ID.
 * Values that look like SLIDs or e-mail addresses go to updateSLIDData, which first inserts three
 * derived session rows with the same ID and then stamps it. The helpers share the caller's
 * connection and read the current row of its open ResultSet, so they must be called while the
 * cursor is on that row.
 */
package com.att.det.sv.stubvalidation.db;

import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.att.det.sv.stubvalidation.util.OracleUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class UpdateSessionRecordsforEV {
	
	
	/**
	 * Section and key names used to look up the stub database URL, user ID and password through
	 * ConfigReader.
	 */
	private static final String SECTION_StubDataBase = "StubDataBase";
	
	private static final String KEY_StubDataBaseURL = "StubDataBaseURL";
	private static final String KEY_StubDataBaseUSERID = "StubDataBaseUSERID";
	private static final String KEY_StubDataBaseBPASSWORD = "StubDataBaseBPASSWORD";

	// Timestamps are bound as text in Timestamp.toString() form and converted by to_timestamp.
	private static final String INSERT_SESSION_QUERY = "Insert into STUB_VALIDATION_HPQCLOG (SCRIPTID,LOGINDATA,SCRIPTDESC,SRT_EXEC_DATETIME," +
			"RELEASENAME,SCRIPTNAME,SESSIONID,SESSION_START_TIME) values (?,?,?," +
			"to_timestamp(?,'YYYY-MM-DD HH24:MI:SS.FF'),?,?,?,to_timestamp(?,'YYYY-MM-DD HH24:MI:SS.FF'))";
	 
	public static void updateSessionDataforEV() {
		
		
		// First ID handed out. The loop post-increments it, so the first row gets 17032001, the
		// second 17032002, and so on.
		int scriptId = 17032001;
		System.out.println("Alex connection1..");
		
		    Connection OracleConn = null;		
			Statement HPStmt = null;
			ResultSet HPRS = null;
			List<String> SLDChanged = new ArrayList<String>();
		
			 try {
				         String StubDBURL = ConfigReader.getConfigProperty(SECTION_StubDataBase,
	 						KEY_StubDataBaseURL);
				         String StubDBUSERID = ConfigReader.getConfigProperty(
	 						SECTION_StubDataBase, KEY_StubDataBaseUSERID);
				         String StubDBPASSWORD = ConfigReader.getConfigProperty(
	 						SECTION_StubDataBase, KEY_StubDataBaseBPASSWORD);
				         
					    OracleConn = OracleUtility.getOracleConnection(StubDBURL, StubDBUSERID, StubDBPASSWORD); 
					    System.out.println("Connect to Database..."+StubDBURL+" "+StubDBUSERID);
				
					    System.out.println("before IF connection..");
					    // A null connection skips all work and only prints a message.
					    if (OracleConn != null){
					    	
					    	System.out.println("Inside connection..");
					    	 HPStmt = OracleConn.createStatement();
					    	 
					    	 	// Only rows qualify whose SCRIPTID is null and whose LOGINDATA is
					    	 	// neither null nor a single space, which is why the loop below can
					    	 	// call toLowerCase on loginData without a null check. The
					    	 	// execution time is truncated to the day before the range test, so
					    	 	// both boundary days count in full.
					    	 	String scriptExecutedbyIST = "select SCRIPTID, LOGINDATA, SCRIPTDESC, SRT_EXEC_DATETIME, LASTMIDIFY_DATETIME, RELEASENAME, TESTSTAGE, SCRIPTNAME, "
					                         + "HPQCDOMAIN, HPQCPROJECT, USER_1, USER_2, USER_3, USER_4, APPLICATION, ENVIRONMENT , COMMENTS, TESTSET, "
					    		             + "\tSESSIONID, SESSION_START_TIME "
					                         + " from stub_validation_hpqclog WHERE releasename IN ('1704') and TO_DATE(TO_CHAR(SRT_EXEC_DATETIME, 'DD-MM-YY'), 'DD-MM-YY')"
					                         + " between to_date('20032017','ddmmyy') and to_date('22032017','ddmmyy')"
					                         + " and logindata is not null and logindata != ' '"
					                         + " and  scriptid is  null";
					    	        
					                   	System.out.println("scriptExecutedbyIST  "+scriptExecutedbyIST);
				
					                     HPStmt = OracleConn.createStatement();
					                    HPRS = HPStmt.executeQuery(scriptExecutedbyIST);
			     
					                  
					                    while (HPRS.next()) {
					                    	   String loginData = HPRS.getString("LOGINDATA");
					                    	   System.out.println("ScriptID : =>"+scriptId+ " Login Data - "+loginData);
					                    	   
					  			           	   if(isNumber(loginData))
					  			           	   {
					  			           		 updateCTNData(OracleConn,HPRS,scriptId++);  
					  			           	   }else if(loginData.toLowerCase().contains("slid") || loginData.toLowerCase().contains("@") || loginData.toLowerCase().contains("qay"))
					  			           	   {
					  			           		 updateSLIDData(OracleConn,HPRS,scriptId++);  
					  			           	   }else
					  			           	   {
					  			           		 updateCTNData(OracleConn,HPRS,scriptId++);  
					  			           	   }
					  			           	   
					                       }
			    }else{
			    	System.out.println("Not connected");
			    }
			    
		} catch (Exception me) {
			
			// Any exception from the query or from updateCTNData ends the loop here and leaves
			// later rows untouched. updateSLIDData catches its own errors, so a failure there only
			// drops the rest of that row's steps.
			System.out.println("Database Issue"+me.toString());
			me.printStackTrace();
		} finally{
			try {
				OracleConn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}catch (Exception me) {
				
				System.out.println("COnnection Issue 1"+me.toString());
				me.printStackTrace();
			}
			
			
		}
		
		
	}
	
	
	    private static void updateDate(Connection OracleConn,ResultSet HPRS)
	    		throws SQLException{
         String loginData = HPRS.getString("LOGINDATA");
         String scriptID = HPRS.getString("SCRIPTID");
           
		 // Keeps the first six characters, puts "10" in positions 6 and 7, and keeps the rest. For
		 // "17032001" this gives "170320" + "10" + "" = "17032010". SCRIPTID must be at least
		 // eight characters long, or substring throws.
		 String newSCRIPTID = scriptID.substring(0,6)+"10"+scriptID.substring(8);
		 
		 // Matches on both LOGINDATA and the old SCRIPTID, so every row sharing that pair is
		 // renumbered.
		 String updateQuery = "update STUB_VALIDATION_HPQCLOG set SCRIPTID = ? "+
		 "where LOGINDATA = ? and SCRIPTID = ?";
		 
		 PreparedStatement HPStmt = OracleConn.prepareStatement(updateQuery);
		 try {
			 HPStmt.setString(1, newSCRIPTID);
			 HPStmt.setString(2, loginData);
			 HPStmt.setString(3, scriptID);
			 HPStmt.executeUpdate();
		 } finally {
			 HPStmt.close();
		 }
		 
    }
	    
	    
	    /**
	     * This updates every row that shares this LOGINDATA and SCRIPTNAME, not just the current
	     * one. SCRIPTNAME must not be null, or contains() throws. Single quotes are removed before
	     * the name is used as SCRIPTDESC; the WHERE clause takes the name as stored.
	     */
	    private static void updateCTNData(Connection OracleConn,ResultSet HPRS,int id)
	    		throws SQLException{
         String loginData = HPRS.getString("LOGINDATA");
         String scriptName = HPRS.getString("SCRIPTNAME");
         
         String scriptNameNew = null;
         if(scriptName.contains("'"))
        	 {
                  scriptNameNew = scriptName.replace("'", "");
                  scriptName = scriptNameNew;
        	 }
         
         System.out.println("inside updateCTN data===>"+loginData+" "+scriptName);
		 String updateQuery = "update STUB_VALIDATION_HPQCLOG set SCRIPTID = ?, SCRIPTDESC = ? "+
		 "where LOGINDATA = ? and SCRIPTNAME = ?";
		 
		 PreparedStatement HPStmt = OracleConn.prepareStatement(updateQuery);
		 try {
			 HPStmt.setString(1, String.valueOf(id));
			 HPStmt.setString(2, scriptName);
			 HPStmt.setString(3, loginData);
			 HPStmt.setString(4, HPRS.getString("SCRIPTNAME"));
			 HPStmt.executeUpdate();
		 } finally {
			 HPStmt.close();
		 }
		 System.out.println("After updateCTN data===>"+loginData+" "+scriptName);
		 
  }

	    
		    private static void updateSLIDData(Connection OracleConn,ResultSet HPRS, int id)
		    		throws SQLException{
		    	
		    	try{
		    		System.out.println("Inside slid update");
			        String loginData = HPRS.getString("LOGINDATA");
			        
			        String loginString = "";
			        boolean noAtSign  = false;
			        if(loginData.indexOf('@')!=-1)
			        	loginString = loginData.substring(0, loginData.indexOf('@'));
			        else
			        {
			        	noAtSign = true;
			        	loginString = loginData;
			        }
			        String scriptName = HPRS.getString("SCRIPTNAME");
					Timestamp srt_exec_time = HPRS.getTimestamp("SRT_EXEC_DATETIME");
			        String releaseName = HPRS.getString("RELEASENAME");
			        
			        Timestamp session_start_time = HPRS.getTimestamp("SESSION_START_TIME");
			        
			        String sessionId = HPRS.getString("SESSIONID");
					
			        System.out.println("1=============================>"+INSERT_SESSION_QUERY);
			        insertSessionRecord(OracleConn, id, loginString+"@mail.example", scriptName, srt_exec_time,
			        		releaseName, sessionId, session_start_time);
			        
			        System.out.println("2=============================>");
			        insertSessionRecord(OracleConn, id, loginString+"@mail.example@slid.dum", scriptName, srt_exec_time,
			        		releaseName, sessionId, session_start_time);
					
					System.out.println("4=============================>");  
					if(!noAtSign)
					{
				        insertSessionRecord(OracleConn, id, loginString, scriptName, srt_exec_time,
				        		releaseName, sessionId, session_start_time);
				}else 
				{
				        insertSessionRecord(OracleConn, id, loginString+"@slid.dum", scriptName, srt_exec_time,
				        		releaseName, sessionId, session_start_time);
				}
				
				// Runs after the inserts and matches the original LOGINDATA, which none of the
				// inserted login values equal, so the new rows are not rewritten. Here SCRIPTDESC
				// gets the name as read, quotes included, unlike in updateCTNData.
				String updateQuery = "update STUB_VALIDATION_HPQCLOG set SCRIPTID = ?, SCRIPTDESC = ? "+
						 "where LOGINDATA = ? and SCRIPTNAME = ?";
						 
				 PreparedStatement HPStmt = OracleConn.prepareStatement(updateQuery);
				 try {
					 HPStmt.setString(1, String.valueOf(id));
					 HPStmt.setString(2, scriptName);
					 HPStmt.setString(3, loginData);
					 HPStmt.setString(4, scriptName);
					 HPStmt.executeUpdate();
				 } finally {
					 HPStmt.close();
				 }
					
		    	} catch(Exception e)
		    	{
		    		// A failure in any insert or in the update is only printed. Inserts already
		    		// executed for this id are not undone here, and the caller moves on to the
		    		// next row.
		    		e.printStackTrace();
		    	}
		    	
		   
		    }

	private static void insertSessionRecord(Connection OracleConn, int id, String loginValue, String scriptName,
			Timestamp srt_exec_time, String releaseName, String sessionId, Timestamp session_start_time)
			throws SQLException {
		// A new statement is prepared for each insert and closed in the finally block even when
		// executeUpdate throws. That exception then passes up to updateSLIDData.
		PreparedStatement HPStmt = OracleConn.prepareStatement(INSERT_SESSION_QUERY);
		try {
			HPStmt.setString(1, String.valueOf(id));
			HPStmt.setString(2, loginValue);
			HPStmt.setString(3, scriptName);
			// Timestamp.toString() gives "yyyy-mm-dd hh:mm:ss.fffffffff", which matches the
			// to_timestamp format. A null timestamp is bound as null.
			HPStmt.setString(4, srt_exec_time == null ? null : srt_exec_time.toString());
			HPStmt.setString(5, releaseName);
			// SCRIPTNAME is bound both here and as SCRIPTDESC in slot 3.
			HPStmt.setString(6, scriptName);
			HPStmt.setString(7, sessionId);
			HPStmt.setString(8, session_start_time == null ? null : session_start_time.toString());
			HPStmt.executeUpdate();
		} finally {
			HPStmt.close();
		}
	}
	    
	private static boolean isNumber(String str)
	{
		boolean flag = false;
		// Trims, then accepts an optional sign, optional digits, an optional point and at least
		// one digit. " 4045551234 ", "-7" and ".5" pass, "12." and "" fail, and null returns
		// false.
		if(str != null &&  str.trim().matches("[-+]?\\d*\\.?\\d+"))
		{
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Runs one pass of the batch with its fixed settings. Arguments are ignored.
	 */
	public static void main(String[] args){
        
		UpdateSessionRecordsforEV.updateSessionDataforEV();
	}

}
