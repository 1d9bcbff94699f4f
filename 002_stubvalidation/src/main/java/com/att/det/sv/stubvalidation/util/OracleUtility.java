/*
 * Opens a JDBC connection to an Oracle database from a caller-supplied URL and credentials; driver
 * or SQL failures are printed and yield null.
 */
package com.att.det.sv.stubvalidation.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.jdbc.OracleDriver;

public class OracleUtility {

	public static void main(String args[]) {

	}

	public static Connection getOracleConnection(String SLDBURL,
			String SLDBUSERID, String SLDBPASSWORD) {

		Connection SLDBConnection = null;
		try {

			DriverManager.registerDriver(new OracleDriver());

			Class.forName("oracle.jdbc.driver.OracleDriver");
			SLDBConnection = DriverManager.getConnection(SLDBURL, SLDBUSERID,
					SLDBPASSWORD);

		} catch (SQLException e) {

			e.printStackTrace();
		} catch (ClassNotFoundException e) {

			e.printStackTrace();
		}
		// Callers must check for null, since failures are only logged here.
		return SLDBConnection;
	}
}
