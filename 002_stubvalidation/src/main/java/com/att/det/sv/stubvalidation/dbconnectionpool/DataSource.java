package com.att.det.sv.stubvalidation.dbconnectionpool;

import java.sql.Connection;

/**
 * One JdbcConnectionPool on the stub database for the whole program, made on first use.
 */
public class DataSource {

	private static JdbcConnectionPool pool = null;

	public static synchronized void initialize() {
		if (pool == null) {
			pool = new JdbcConnectionPool();
		}
	}

	private static synchronized JdbcConnectionPool getPool() {
		initialize();
		return pool;
	}

	public static Connection getConnection() {
		return getPool().getConnectionFromPool();
	}

	public static void returnConnection(Connection connection) {
		getPool().returnConnectionToPool(connection);
	}
}
