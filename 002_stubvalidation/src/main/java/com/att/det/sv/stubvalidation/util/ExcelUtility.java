/*
 * Opens a JDBC connection to an Excel workbook through the ODBC bridge driver, returning null
 * instead of throwing when the driver or file cannot be opened.
 */
package com.att.det.sv.stubvalidation.util;

import java.sql.Connection;
import java.sql.DriverManager;

public class ExcelUtility {
public static void main(String args[]) {
		
	}
public static Connection getExcelConnection(String ExcelFileName,String readonlyMode){

	Connection ExcelConn = null;
	System.out.println("ExcelFileName "+ExcelFileName);
 try {
	 Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
 // Open an ODBC connection to Excel
 String aUser = "";
 String aPassword = "";
 String aBase="Excel Files;DBQ=";
 String mode="; READONLY="+readonlyMode;
 // For example, file a.xls with mode 1 gives jdbc:odbc:Excel Files;DBQ=a.xls; READONLY=1.
 String url = "jdbc:odbc:" + aBase + ExcelFileName + mode;
 System.out.println("url "+url);
 ExcelConn = DriverManager.getConnection(url, aUser, aPassword);
 
	
	} catch (Exception e) {
		
		System.out.println("SQL EXCEL File not opened"+e.toString());
	}
	return ExcelConn;
}
}
