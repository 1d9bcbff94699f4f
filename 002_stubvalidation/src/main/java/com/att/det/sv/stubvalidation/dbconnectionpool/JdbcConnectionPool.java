package com.att.det.sv.stubvalidation.dbconnectionpool;

import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.att.det.sv.stubvalidation.util.OracleUtility;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens MAX_POOL_SIZE connections up front and hands out the oldest idle one first.
 */
public class JdbcConnectionPool {
	private static final String SECTION_StubDataBase = "StubDataBase";
	private static final String KEY_StubDataBaseURL = "StubDataBaseURL";
	private static final String KEY_StubDataBaseUSERID = "StubDataBaseUSERID";
	private static final String KEY_StubDataBaseBPASSWORD = "StubDataBaseBPASSWORD";
	
	public Integer MAX_POOL_SIZE = 15;  // Initial maximum pool size

	List<Connection> availableConnections = new ArrayList<Connection>();
	/**
	 * Field initializers run before the constructor body, so these settings are already loaded
	 * when initializeConnectionPool runs.
	 */
	String StubDBURL = ConfigReader.getConfigProperty(SECTION_StubDataBase,KEY_StubDataBaseURL);
	String StubDBUSERID = ConfigReader.getConfigProperty(SECTION_StubDataBase,KEY_StubDataBaseUSERID);
	String StubDBPASSWORD = ConfigReader.getConfigProperty(SECTION_StubDataBase,KEY_StubDataBaseBPASSWORD);			

	public JdbcConnectionPool() {
		initializeConnectionPool();
	}
	private synchronized void  initializeConnectionPool() {
		// A failed connection adds null, which still counts toward the size, so this loop always
		// ends.
		while(!checkIfConnectionPoolIsFull()) { // Fill the pool up to the maximum pool size.
			availableConnections.add(createNewConnectionForPool());
		}
	}
	private synchronized boolean checkIfConnectionPoolIsFull() {
		if(availableConnections.size() < MAX_POOL_SIZE) {
			return false;
		}
		return true;
	}
	//Creating a physical connection.
	private Connection createNewConnectionForPool() {
		Connection stubDBConnection=null;
		try {
		stubDBConnection = 	OracleUtility.getOracleConnection(StubDBURL, StubDBUSERID, StubDBPASSWORD);

		// Auto-commit is on, so each statement commits without an explicit commit.
		stubDBConnection.setAutoCommit(true);
		return stubDBConnection;

		} 
		catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * This can return null when opening a connection failed.
	 */
	public synchronized Connection getConnectionFromPool() {
		Connection connection = null;
		if(availableConnections.size() > 0) {
			connection = availableConnections.get(0);
			availableConnections.remove(0);
		} else {                                     
			// The pool is empty here, so only the five new connections are opened. With all 15
			// checked out, the next call raises the limit to 20 and opens 5 connections.
			MAX_POOL_SIZE=MAX_POOL_SIZE+5;            // If there is no connection left, the maximum
			while(availableConnections.size() < 5) {  // pool size is increased by 5 to meet the need.
				availableConnections.add(createNewConnectionForPool());
			}
			System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@  Max pool sizee increased by 5 @@@@@@@@@@@@@@@@@@@@@@@@@  "+MAX_POOL_SIZE);
			connection = availableConnections.get(0);
			availableConnections.remove(0);
		}

		return connection;
	}

	/**
	 * There is no size or duplicate check, so the idle list can grow past MAX_POOL_SIZE.
	 */
	public synchronized void returnConnectionToPool(Connection connection) {
		availableConnections.add(connection);
	}
}
