package com.att.det.sv.stubvalidation.db;

import com.att.det.sv.stubvalidation.dbconnectionpool.DataSource;
import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.att.det.sv.stubvalidation.util.OracleUtility;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Inserts transaction mapping data into the stub database and maintains the
 * related mapping rows.
 */

public class InsertTXMappingData
{

	private static final String SECTION_StubDataBase = "StubDataBase";
	private static final String KEY_StubDataBaseURL = "StubDataBaseURL";
	private static final String KEY_StubDataBaseUSERID = "StubDataBaseUSERID";
	private static final String KEY_StubDataBaseBPASSWORD = "StubDataBaseBPASSWORD";
	/**
	 * Matches a date-time shaped as yyyy/mm/dd hh:mm:ss, with '-' allowed for '/' and 'T' for the
	 * space. The year must start with 1 or 2, and months, days and hours are range-checked (01-12,
	 * 01-31, 00-23). find() accepts a match anywhere in the input.
	 */
	private static String dateTimeRegex = "((?:2|1)\\d{3}(?:-|\\/)(?:(?:0[1-9])|(?:1[0-2]))(?:-|\\/)(?:(?:0[1-9])|(?:[1-2][0-9])|(?:3[0-1]))(?:T|\\s)(?:(?:[0-1][0-9])|(?:2[0-3])):(?:[0-5][0-9]):(?:[0-5][0-9]))";
	private static Pattern dateTimePattern = Pattern.compile(dateTimeRegex, Pattern.CASE_INSENSITIVE
			| Pattern.DOTALL);

	/**
	 * Opens a new connection from OracleUtility on each call, not one from DataSource; the caller
	 * must close it. With auto commit on, every statement commits as soon as it runs.
	 */
	private Connection getStubDBConnection() throws SQLException
	{
		String StubDBURL = ConfigReader.getConfigProperty(SECTION_StubDataBase,
				KEY_StubDataBaseURL);
		String StubDBUSERID = ConfigReader.getConfigProperty(
				SECTION_StubDataBase, KEY_StubDataBaseUSERID);
		String StubDBPASSWORD = ConfigReader.getConfigProperty(
				SECTION_StubDataBase, KEY_StubDataBaseBPASSWORD);

		Connection stubDBConnection = OracleUtility.getOracleConnection(
				StubDBURL, StubDBUSERID, StubDBPASSWORD);

		// Auto commit is turned on. There are no transactions.
		stubDBConnection.setAutoCommit(true);

		return stubDBConnection;
	}

	/**
	 * This function is used to insert the mapped CEF TX data into oracle database
	 * table.
	 * @param transactionMappings List containing the CEF Transaction Mappings
	 *            which will be inserted.
	 * @param processDate process date in mmddyy format
	 */
	public void insertTXMapping(List<TransactionMappingData> transactionMappings, String processDate)
	{
		// Throws NullPointerException on a null list. Old rows are deleted synchronously before
		// any insert is queued, so that delete finishes before this call's inserts start. The
		// inserts run on a background thread, so this method returns before any row is written.
		System.out.println(" insertTXMapping  total TX mappings : "+transactionMappings.size());
		
		//Delete previous transaction mapping rows for current release and processDate
		deleteMappingForProcessDate(transactionMappings, processDate);
		
		// With 1,201 mappings the tasks hold 500, 500 and 201 statements, and the last one is
		// queued after the loop.
		int count = 0;
		int batchSize = 500; // Default batch size
		DBExecutor dBExecutor = new DBExecutor();
	    
		// Iterates the entire list of Transactions passed as an argument and
		// builds an insert query for each mapping data.
		try
		{
			
			
			// Holds the insert query built for the current mapping data
			String insertQuery = "";
			List<String> sqls = new ArrayList<String>();
			
				for (TransactionMappingData transactionMappingData : transactionMappings)
				{
					// Values are inlined as escaped literals. TXN_EXEC_DATETIME and SESSIONID are
					// derived from the transaction id. processDate must be six digits in mmddyy
					// form, or to_date raises an error for that statement.
					insertQuery = " INSERT INTO EV_TX_MP "
							+ "(SCRIPT_NAME,  "
							+ " LOGINDATA,  "
							+ " TXN_EXEC_DATETIME,  "
							+ " TRANSACTIONID,  "
							+ " BACKEND_NAME,  "
							+ " OPERATION_NAME,  "
							+ " PROTOCOL,  "
							+ " KEY_PARAMS,  "
							+ " RELEASENAME,  "
							+ " SESSIONID,  "
							+ " SIGNATURE_SIZE,  "
							+ " TX_DATE )  "
							+ "VALUES(" + "'"
							+ StringEscapeUtils.escapeSql(transactionMappingData.getScriptId()) + "'," + "'"
							+ StringEscapeUtils.escapeSql(transactionMappingData.getLoginData()) + "'," + "to_date('"
							+ StringEscapeUtils.escapeSql(getTimeStamp(transactionMappingData.getTransactionIDKey())) + "','yyyy/mm/dd hh24:mi:ss'),"
							+ "'" + StringEscapeUtils.escapeSql(transactionMappingData.getTransactionIDKey()) + "'," 
							+ "'" + StringEscapeUtils.escapeSql(transactionMappingData.getBackendName()) + "'," 
							+ "'" + StringEscapeUtils.escapeSql(transactionMappingData.getOperationName()) + "'," 
							+ "'" + StringEscapeUtils.escapeSql(transactionMappingData.getBackendType()) + "'," 
							+ "'" + StringEscapeUtils.escapeSql(transactionMappingData.getKeyParams()) + "'," 
							+ "'" + StringEscapeUtils.escapeSql(transactionMappingData.getRelease()) + "'," 
							+ "'" + StringEscapeUtils.escapeSql(this.getSessionId(transactionMappingData.getTransactionIDKey())) + "'," 
							+ "'" + transactionMappingData.getSignatureSize() + "', " 
							+ "to_date('" + StringEscapeUtils.escapeSql(processDate) + "','mmddyy') "
							+ ")";

					sqls.add(insertQuery);
					System.out.println("SQL_insertQuery_transaction_mapping_count:" + count + ":" + insertQuery);
					count++;
					
					//Each batch will execute the assigned batch size of query statements. 
					if (count%batchSize==0)
					{
						// A copy is queued because sqls is cleared right after. Queuing sqls
						// itself would leave the task holding an empty list.
						List<String> sqlsPerDBTask=new ArrayList<String>();
						sqlsPerDBTask.addAll(sqls);
												
						//Queue the current batch as a DB task
						dBExecutor.addDBTasks(new DBTask(sqlsPerDBTask, processDate));
						
						//Clear SQL for the next batch
						sqls.clear();
					}
				} 
						
				//Remaining SQL (fewer than batch size) also need to be added as a DB Task 
				dBExecutor.addDBTasks(new DBTask(sqls, processDate));
				
				//Execute Mapping
				insertMappingAsynch(dBExecutor);
			
		} catch (Exception e)
		{
			// Only failures while building and queuing statements are caught here. Execution
			// errors happen on the background thread.
			System.out.println("ERROR occured While Executing the following : " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Used for executing the SQL mapping in asynchronous way
	 * @param dbExecutor
	 */
	private void insertMappingAsynch(final DBExecutor dbExecutor)
	{
		// Runs all queued tasks on a new thread. The caller gets no handle to it; completion shows
		// only as the DONE line, and an exception from executeDBTasks is printed.
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					dbExecutor.executeDBTasks();
					System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@ insertMappingAsynch() DONE:@@@@@@@@@@@@@@@@@@@@@@@@@");					
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	
	/**
	 * Takes the part before the first "#####", then its last '_'-separated token. For example,
	 * "A_B_<date-time>#####SESSIONID..." gives "<date-time>". The whole token is returned, not
	 * only the regex match. A null id, or a token with no date-time, yields the far-future
	 * fallback, so the to_date call still gets a parseable value.
	 */
	private String getTimeStamp(String originalTxID)
	{
		try 
		{
			String[] originalSplit = originalTxID
					.split("#####");
			
			String txId = originalSplit[0];
			String[] txIdParts = txId.split("_");
			String tempDate = txIdParts[txIdParts.length - 1];

			//check valid date format
			Matcher m = dateTimePattern.matcher(tempDate);
			if (!m.find()) {
				return "9999/01/01 01:01:01";
			}
			
			return tempDate;
		} 
		catch (Exception e) 
		{
			
			System.out.println("Time Stamp Error here ...... for txId: "
					+ originalTxID);
		}
		
		return "9999/01/01 01:01:01";
	}

	/**
	 * Failures are logged together with the SQL and not rethrown.
	 */
	private void insertMapping(Statement CEFDBStmt,
			String SQLQuery) 
	{
		try
		{
			CEFDBStmt.executeUpdate(SQLQuery);
		} catch (Exception e)
		{
			System.out.println("ERROR occured While Executing the following : "
					+ e.getMessage() + "SQL=" + SQLQuery);
		}
	}
	
	/**
	 * Rewrites TXN_EXEC_DATETIME for every STUB_VALIDATION_TX_MAPPING row with this transaction
	 * id. Failures are logged and not rethrown, so one bad row does not stop the calling loop.
	 */
	private void updateTXExecDate(Statement CEFDBStmtUpdate,
			String txID) 
	{
		String updateQuery = null;
		try
		{
			 updateQuery = " UPDATE STUB_VALIDATION_TX_MAPPING" + 
					       " SET TXN_EXEC_DATETIME = to_date('" + StringEscapeUtils.escapeSql(getTimeStamp(txID))  + "','yyyy/mm/dd hh24:mi:ss') WHERE TRANSACTIONID ='"
							+ StringEscapeUtils.escapeSql(txID) + "'";
			CEFDBStmtUpdate.executeUpdate(updateQuery);
		} catch (Exception e)
		{
			System.out.println("ERROR occured While Executing the following : "
					+ e.getMessage() + "SQL=" + updateQuery);
		}
	}
	
	/**
	 * Returns "SESSIONID_NULL" when the id contains STUB_VALIDATION, is null, has no second
	 * "#####" segment, or that segment lacks "SESSIONID". Otherwise it drops the first 9
	 * characters, the length of "SESSIONID", so "SESSIONIDabc" gives "abc".
	 */
	private String getSessionId(String originalTxID)
	{
		String sessionID = "SESSIONID_NULL";
		try 
		{
			//contingency - if its internal stub transaction - session id null
			if(originalTxID != null && originalTxID.contains("STUB_VALIDATION"))
			{
				return sessionID;
			}
			
			String[] lsActualTransactionSplit = originalTxID
					.split("#####");
			
			if(lsActualTransactionSplit != null && lsActualTransactionSplit.length >= 2)
			{
				String temp = lsActualTransactionSplit[1];
				//temp should look like SESSIONID<session id>
				
				if(temp.contains("SESSIONID"))
				{
					sessionID = temp.substring(9);
				}
			}
			
		} 
		catch (Exception e) 
		{
			System.out.println("Time Stamp Error here ...... for txId: "
					+ originalTxID);
		}
		
		return sessionID;
	}

	
	/**
	 * Same matching and error handling as updateTXExecDate, but sets SESSIONID.
	 */
	private void updateSessionId(Statement CEFDBStmtUpdate,
			String txID) 
	{
		String updateQuery = null;
		try
		{
			 updateQuery = " UPDATE STUB_VALIDATION_TX_MAPPING" + 
					       " SET SESSIONID = '" + StringEscapeUtils.escapeSql(getSessionId(txID))  + "'" +
					       " WHERE TRANSACTIONID ='" + StringEscapeUtils.escapeSql(txID) + "'";
			CEFDBStmtUpdate.executeUpdate(updateQuery);
		} catch (Exception e)
		{
			System.out.println("ERROR occured While Executing the following : "
					+ e.getMessage() + "SQL=" + updateQuery);
		}
	}
	
	/**
	 * Walks every STUB_VALIDATION_TX_MAPPING row and recomputes its SESSIONID from TRANSACTIONID.
	 * With auto commit on, each update commits on its own, so a stop part way leaves the earlier
	 * rows updated.
	 */
	public void selectAndUpdateSessionId()
	{
		Connection stubDBConnection = null;
		Statement CEFDBStmt = null;
		Statement CEFDBStmtUpdate = null;
		ResultSet rs = null;
		StringBuffer sb = new StringBuffer("");
		
		try
		{
			String selectQuery = " SELECT TRANSACTIONID FROM STUB_VALIDATION_TX_MAPPING ";
			
			// create the database connection
			stubDBConnection = getStubDBConnection();
			CEFDBStmt = stubDBConnection.createStatement();
			// A second statement is needed for the updates, because running them on CEFDBStmt
			// would close the result set being iterated.
			CEFDBStmtUpdate = stubDBConnection.createStatement();
			
			// Updates the session id of each selected transaction
			rs = CEFDBStmt.executeQuery(selectQuery);
			
			
			int index=1;
			
			while (rs.next())
			{
				String txID = null;

				try
				{
					txID = rs.getString("TRANSACTIONID");
					updateSessionId(CEFDBStmtUpdate, txID);
					System.out
							.println(" *******   update done - " + index++ + " ******** ");
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		} catch (SQLException e)
		{
			e.printStackTrace();
		} finally
		{
			if (CEFDBStmt != null)
			{
				try
				{
					CEFDBStmt.close();
				} catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
			if (stubDBConnection != null)
			{
				try
				{
					stubDBConnection.close();
				} catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		System.out
				.println("@@@@@@@@@@@@@@@@@@@@@@@@@ Login Data extracted:@@@@@@@@@@@@@@@@@@@@@@@@@");
		System.out.println(sb.toString());
	}
	
	/**
	 * Same walk as selectAndUpdateSessionId, recomputing TXN_EXEC_DATETIME instead.
	 */
	public void selectAndUpdateTransactionId()
	{
		Connection stubDBConnection = null;
		Statement CEFDBStmt = null;
		Statement CEFDBStmtUpdate = null;
		ResultSet rs = null;
		StringBuffer sb = new StringBuffer("");
		
		try
		{
			String selectQuery = " SELECT TRANSACTIONID FROM STUB_VALIDATION_TX_MAPPING ";
			
			// create the database connection
			stubDBConnection = getStubDBConnection();
			CEFDBStmt = stubDBConnection.createStatement();
			CEFDBStmtUpdate = stubDBConnection.createStatement();
			
			// Updates the execution date of each selected transaction
			rs = CEFDBStmt.executeQuery(selectQuery);
			
			while (rs.next())
			{
				String txID = null;

				
				try
				{

					txID = rs.getString("TRANSACTIONID");
					updateTXExecDate(CEFDBStmtUpdate, txID);

				} catch (Exception e)
				{
					e.printStackTrace();
				}
				

			}
		} catch (SQLException e)
		{
			e.printStackTrace();
		} finally
		{
			if (CEFDBStmt != null)
			{
				try
				{
					CEFDBStmt.close();
				} catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
			if (stubDBConnection != null)
			{
				try
				{
					stubDBConnection.close();
				} catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		System.out
				.println("@@@@@@@@@@@@@@@@@@@@@@@@@ Login Data extracted:@@@@@@@@@@@@@@@@@@@@@@@@@");
		System.out.println(sb.toString());
	}
	
	/**
	 * 4,500 identical mappings fill nine full batches of 500.
	 */
	public static void main(String[] args)
	{
		final List<TransactionMappingData> sampleDataList = new ArrayList<TransactionMappingData>();
		TransactionMappingData data = null;
		for(int i=0; i<4500; i++)
		{
			data = getTxMappingData();
			sampleDataList.add(data);
		}
		
		InsertTXMappingData insertTXMappingData = new InsertTXMappingData();
		insertTXMappingData.insertTXMapping(sampleDataList, "012516");
		
	}

	private static TransactionMappingData getTxMappingData()  
	{
		return new TransactionMappingData(
				"OLAM_LGN_420111005_145374541011300008_cef01App01_7_2016/01/25 13:30:06#####SESSIONIDSH96C284YeAMsS6e3qlxaFdemJQzU8HHZvkZ7EPBn1aBp5-QFxGs!-54680920!1453746515768"+
				"#####LOGINIDsampleuser_000000001@login.example","465908","sampleuser_000000001@login.example","1603","CAPM_012516",
				"CapmGetAffiliatePymtBalanceProcessor.execute","Sample Params","JAVA",10);
						
	}
	
	
	/**
	 * Deletes rows existing in the EV_TX_MP table 
	 * for the RELEASENAME of the first mapping and the given TX_DATE.
	 * @param transactionMappings List containing the CEF Transaction Mappings
	 * @param processDate processDate for which delete should happen
	 */
	public void deleteMappingForProcessDate(List<TransactionMappingData> transactionMappings, String processDate)
	{
		// Only the first mapping's release is used, and an empty list deletes nothing. The
		// connection comes from DataSource and is returned there, not closed. Errors are logged
		// and not rethrown, so the insert still proceeds.
		Connection stubDBConnection = null;
		Statement CEFDBStmt = null;

		String deleteQuery = "";
		int rowsDeleted = 0;
		
		try
		{

			// get a pooled database connection
			stubDBConnection = DataSource.getConnection();
			CEFDBStmt = stubDBConnection.createStatement();
			
			for (TransactionMappingData transactionMappingData : transactionMappings)
			{
				
				deleteQuery = " DELETE FROM EV_TX_MP where RELEASENAME ='" + StringEscapeUtils.escapeSql(transactionMappingData.getRelease()) + "'"
							  + " AND TX_DATE=to_date('"+StringEscapeUtils.escapeSql(processDate)+"','mmddyy')";
				rowsDeleted = CEFDBStmt.executeUpdate(deleteQuery);
				System.out.println("deleteMappingForProcessDate # deleted : " + rowsDeleted + " SQL="+ deleteQuery);
				
				//only need to execute Delete query for one TX mapping entry. since, all share the same RELEASENAME and TX_DATE
				break;
			}
			
		} catch (Exception e)
		{
			System.out.println("ERROR occured While Executing the following : " + e.getMessage() + "SQL=" + deleteQuery);
			e.printStackTrace();
		} finally
		{
			if (CEFDBStmt != null)
			{
				try
				{
					CEFDBStmt.close();
				} catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
			if (stubDBConnection != null)
			{
				DataSource.returnConnection(stubDBConnection);
			}
		}
	}

	
}
