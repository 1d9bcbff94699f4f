/*
 * Queries the stub database for the distinct LOGINDATA values in STUB_VALIDATION_HPQCLOG that
 * match one fixed release, domain, project, test stage and test set, and returns them as a list.
 * The connection URL, user and password come from the StubDataBase section through ConfigReader.
 * On a SQL or driver-loading error the trace is printed, and the list holds whatever rows were
 * read before the failure, possibly none. main runs the query once.
 */
package com.att.det.sv.stubvalidation.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import oracle.jdbc.OracleDriver;

public class LoginData {
	public static void main(String[] args) {
		getLoginData();
	}
	

	public static ArrayList<String> getLoginData() {
		Connection 			SLDBConnection		= null;
		Statement 			HPStmt 				= null;
	    ResultSet 			HPRs 				= null;
	    // These lookups run before the try, so a missing config entry throws out of the method
	    // instead of returning an empty list.
	    String 				StubDBURL 			= ConfigReader.getConfigProperty("StubDataBase", "StubDataBaseURL");
	    String 				StubDBUSERID 		= ConfigReader.getConfigProperty("StubDataBase", "StubDataBaseUSERID");
	    String 				StubDBPASSWORD 		= ConfigReader.getConfigProperty("StubDataBase", "StubDataBaseBPASSWORD");
	    String 				lsHPQCDomain 		= "STANDARD_PROJECT_STRUCTURE";
	    String 				lsHPQCProject 		= "Releases_2015_Jan_thru_Apr";
		String 				lsHPQCStage 		= "Pass 1";
		String 				lsHPQCSetName 		= "Regression_Wireless";
		String 				lsReleaseName 		= "1503";
		String 				HPSelectSQL1		= "";
		String 				HPSelectSQL 		= "";
		String 				HPSelectSQL2 		= "";
		ArrayList<String> 	lstLoginData 		= new ArrayList<String>();
		
		try {
			// The driver is both registered directly and loaded by class name, so DriverManager
			// can resolve the URL.
			DriverManager.registerDriver(new OracleDriver());
			Class.forName("oracle.jdbc.driver.OracleDriver");
			SLDBConnection = DriverManager.getConnection(StubDBURL, StubDBUSERID, StubDBPASSWORD);
			
			// Each optional filter is added only when its value is non-empty; the leading AND lets
			// it extend the WHERE clause.
			if(!lsHPQCStage.isEmpty()){
	    		HPSelectSQL1 = " AND  TESTSTAGE = '" + lsHPQCStage + "'"; 
	    	}
	    	if(!lsHPQCSetName.isEmpty()){
	    		HPSelectSQL2 = " AND  TESTSET = '" + lsHPQCSetName + "'"; 
	    	}
	    	
	    	HPStmt = SLDBConnection.createStatement();
	    	
	    	// distinct makes each login appear once, even if many log rows share it.
	    	HPSelectSQL = "select distinct LOGINDATA from STUB_VALIDATION_HPQCLOG " +
	    				   "WHERE RELEASENAME ='" + lsReleaseName + "'" +
	    				   " AND HPQCDOMAIN ='" + lsHPQCDomain + "'" +
	    				   " AND HPQCPROJECT ='" + lsHPQCProject + "'"
	    				   + HPSelectSQL1
	    				   + HPSelectSQL2;
	    	System.out.println(HPSelectSQL);
	    	HPRs = HPStmt.executeQuery( HPSelectSQL ); 
	    	while (HPRs.next()) {
	    		lstLoginData.add(HPRs.getString(1));
    			System.out.println(HPRs.getString(1));
	    	}
	    	HPRs.close();
	    	HPStmt.close();
	    	// Returning inside try still runs finally, which closes the connection.
	    	return lstLoginData;
			
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			// closing the connection also closes its statement and result set
			try {
				if (SLDBConnection != null) {
					SLDBConnection.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return lstLoginData;
	}
}
