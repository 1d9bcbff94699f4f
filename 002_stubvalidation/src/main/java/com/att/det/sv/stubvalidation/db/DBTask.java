/*
 * Runs one batch of SQL statements on a pooled connection, as a Runnable that DBExecutor starts on
 * its own thread. run times insertTXMapping, which borrows a connection from DataSource and sends
 * all statements in one batch. It checks that the driver returned one count per statement, then
 * hands the connection back. Failures are printed and rethrown as unchecked exceptions. The
 * helpers below take transaction ids split by #####, pull out a trailing timestamp or a session
 * id, and run single updates on mapping rows.
 */
package com.att.det.sv.stubvalidation.db;

import com.att.det.sv.stubvalidation.dbconnectionpool.DataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DBTask implements Runnable {
    /**
     * The constructor copies its argument into this list, so later changes to the caller's list do
     * not alter this batch.
     */
    private List<String> sqls = new ArrayList<String>();
    private String processDate;
    /**
     * Matches a year, month and day joined by - or /, then T or a space, then HH:mm:ss with a
     * 24-hour hour. The year must start with 1 or 2.
     */
    private String dateTimeRegex = "((?:2|1)\\d{3}(?:-|\\/)(?:(?:0[1-9])|(?:1[0-2]))(?:-|\\/)(?:(?:0[1-9])|(?:[1-2][0-9])|(?:3[0-1]))(?:T|\\s)(?:(?:[0-1][0-9])|(?:2[0-3])):(?:[0-5][0-9]):(?:[0-5][0-9]))";
    /**
     * With CASE_INSENSITIVE a lowercase t separator also matches.
     */
    private Pattern dateTimePattern = Pattern.compile(dateTimeRegex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	
    public DBTask( List<String> sqls, String processDate ){
        this.sqls.addAll(sqls);
        this.processDate = processDate;
    }

	public void run() {
        try {
            long i = System.currentTimeMillis();
            System.out.println(" Execution of DBTask started for processDate/rows:" + processDate + "/" + sqls.size());
            insertTXMapping();
            long j = System.currentTimeMillis();
            // Converts milliseconds to minutes and seconds: 75000 ms gives 75 s, which prints as 1
            // minute and 15 seconds.
            i = (j-i)/1000;
            j = i % 60;
            i = i/60;
            System.out.println(" Execution of DBTask started for processDate/rows:" + processDate + "/" + sqls.size()
                                + " completed :" 
                                + " Total time taken :" + i + " minunte " + j + " second" );
        } catch (  Exception ex) {
            System.out.println(" ERROR occured during execution of   DBTask \n Reason: " + ex.getMessage() );
            ex.printStackTrace();
            // Rethrown after logging, so the code that called run sees the failure.
            throw ex;
        }
	}
		
    @Override 
    public String toString(){
        return "DBTask [ # rows:" + sqls.size() + "]";
    }

    public void insertTXMapping(){
        System.out.println(" insertTXMapping  total sqls : "  + sqls.size());        
        Statement CEFDBStmt = null;
        Connection stubDBConnection = null;

        try {
            stubDBConnection = DataSource.getConnection();
            CEFDBStmt = stubDBConnection.createStatement();
            
            for ( String sql: sqls ) {
                CEFDBStmt.addBatch(sql);
            }            
            // executeBatch returns one update count per statement, in order. The check below
            // compares how many counts came back with how many statements were added.
            int[] result = CEFDBStmt.executeBatch();            
            boolean notEqual = result != null & result.length != sqls.size()  ;

            if( notEqual ) {
                System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!  "  
                        + "DBTask insert not equal to TXMapping count " 
                        + processDate + " : txMappingcount/insertcount " 
                        + sqls.size() + "/" + result.length  );
                // Thrown to the caller; the other DBTask threads started by DBExecutor go on.
                throw new SQLException("DBTask insert not equal to TXMapping count " + sqls.size() + "/" + result.length);
            }    
        } catch (Exception e) {
                System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! " 
                        + "!! ERROR occured  Executing processDate : " 
                        + processDate + " : error message " + e.getMessage());
                e.printStackTrace();
                // Any failure to get a connection or run the batch is also thrown to the caller.
                throw new RuntimeException(e);
        } finally {
            // The statement is closed before the connection is handed back to the pool.
            if( CEFDBStmt != null ){
                try {
                    CEFDBStmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }                    
                if( stubDBConnection != null ){
                    DataSource.returnConnection(stubDBConnection);
                }
            }
        }// finally
        System.out.println("***************** TX Mapping Inserted:**********************");
    }
    
    /**
     * Returns the timestamp at the end of the first #####-separated part of the id. It falls back
     * to 9999/01/01 01:01:01 when no timestamp is found or parsing fails. Example:
     * ..._7_2016/01/25 13:30:06 splits on '_' into a last part 2016/01/25 13:30:06, which matches
     * dateTimePattern and is returned as it is.
     */
    private String getTimeStamp( String originalTxID ){
        String timestamp = "";
        try{
            String[] originalSplit = originalTxID.split("#####");
            // get first part NXS_APP_DAlgorithm_findBestStore_4021530920226#41304_cef01App01_1_2014-06-05 15:18:11.0
            String txId = originalSplit[0];
            // the timestamp is the last '_' separated part
            String[] txIdParts = txId.split("_");
            String tempDate = txIdParts[txIdParts.length-1];
            Matcher m = dateTimePattern.matcher(tempDate);
            // find accepts a match anywhere in the part, so trailing text such as .0 stays in the
            // returned value.
            if  (!m.find()) {
                return "9999/01/01 01:01:01";
            }
            timestamp = tempDate;            
        } catch( Exception e){
            System.out.println ("Time Stamp Error here ...... for txId: " +  originalTxID );
            timestamp =  "9999/01/01 01:01:01";
        }
        return timestamp;
    }
    
    /**
     * Runs one update on the given statement. Errors are printed with the SQL and not thrown, so
     * the caller carries on.
     */
    private void insertMapping( Statement CEFDBStmt, String SQLQuery ) {
        try {
            CEFDBStmt.executeUpdate(SQLQuery);
        } catch (Exception e) {
            System.out.println ("ERROR occured While Executing the following : " + e.getMessage() 
                                + "SQL=" +SQLQuery);
        }
	}

    /**
     * Returns the text after SESSIONID in the id's second #####-separated part, or SESSIONID_NULL.
     * Example: a second part SESSIONIDabc gives abc. Ids that contain STUB_VALIDATION or have
     * fewer than two parts give SESSIONID_NULL. A null id does too, because its split throws and
     * the catch sets that value.
     */
    private String getSessionId( String originalTxID ){
        String sessionID = "SESSIONID_NULL";
        try{
            if( originalTxID != null && originalTxID.contains("STUB_VALIDATION")){
                return sessionID;
            }
                
            String[] lsActualTransactionSplit = originalTxID.split("#####");
            if( lsActualTransactionSplit != null && lsActualTransactionSplit.length >= 2 ) {
                String temp = lsActualTransactionSplit[1];
                if ( temp.contains("SESSIONID")){
                    // substring(9) drops the first nine characters; this removes the SESSIONID
                    // marker only when the part starts with it.
                    int SessionIndex = 9; //SESSIONID.length()
                    sessionID = temp.substring(SessionIndex);
                }
            }        
            
        } catch( Exception e){
            System.out.println ("Time Stamp Error here ...... for txId: " +  originalTxID );
            sessionID =  "SESSIONID_NULL";
        }
        return sessionID;
    }

    /**
     * Sets SESSIONID on the STUB_VALIDATION_TX_MAPPING rows whose TRANSACTIONID equals txID. It
     * uses a prepared statement on the same connection as CEFDBStmtUpdate. Errors are printed, not
     * thrown.
     */
    private void updateSessionId( Statement CEFDBStmtUpdate, String txID){
        String updateQuery = null; 
        try{
            updateQuery = " UPDATE STUB_VALIDATION_TX_MAPPING"
                          + " SET SESSIONID = ?"
                          + " WHERE TRANSACTIONID = ?";
            
            // Because the values are bound as parameters, the id text never becomes part of the
            // SQL string.
            PreparedStatement updateStmt = CEFDBStmtUpdate.getConnection().prepareStatement(updateQuery);
            try {
                updateStmt.setString(1, getSessionId(txID));
                updateStmt.setString(2, txID);
                updateStmt.executeUpdate();
            } finally {
                // The prepared statement is closed in finally, so it is released even when the
                // update fails.
                updateStmt.close();
            }
        } catch( Exception e ){
            System.out.println ("ERROR occured While Executing the following : " + e.getMessage() 
                    + "SQL=" + updateQuery);
        }
    }
    
    /**
     * Builds two sample records: one whose id has #####-separated parts including a SESSIONID
     * part, and one whose id contains STUB_VALIDATION. These are the two shapes getSessionId tells
     * apart.
     */
    public static void main(String args[]) {
        List<TransactionMappingData> sampleDataList = new ArrayList<TransactionMappingData>();

        TransactionMappingData data;
        data = new TransactionMappingData(
                "OLAM_LGN_420111005_145374541011300008_cef01App01_7_2016/01/25 13:30:06#####SESSIONIDSH96C284YeAMsS6e3qlxaFdemJQzU8HHZvkZ7EPBn1aBp5-QFxGs!-54680920!1453746515768#####LOGINIDtestuser20_100000001@mail.example",
                "465908",
                "testuser20_100000001@mail.example",
                "1603",
                "CAPM_012516",
                "CapmGetAffiliatePymtBalanceProcessor.execute",
                "Sample Params",
                "JAVA",
                10);
        sampleDataList.add(data);
        
        data = new TransactionMappingData(
                "STUB_VALIDATION_REQUESTBLANK",
                "465908",
                "testuser20_100000001@mail.example",
                "1603",
                "CAPM_012516",
                "CapmGetAffiliatePymtBalanceProcessor.execute",
                "transactionName=UpdateAccount || handle=testuser10_100000002a || domain=att.net || accountList_account_accountType=UVERSE || accountList_account_accountSOR=LS || accountList_account_accountInvariantId=100000002 || accountList_account_nickname=uat's U-verse - testuser10_100000 || ','1603','LjCCMFiac8bsg1CyIBfocseVpgUblUWg51akOqMaJhzECiJy1Sqj!537405396!1453883152538'",
                "JAVA",
                10);
        sampleDataList.add(data);
        
    }
    
}
