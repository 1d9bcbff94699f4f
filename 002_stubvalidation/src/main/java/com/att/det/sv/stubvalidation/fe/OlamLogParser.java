/*
 * Loads FE log data into the stub database by running one FELogReader per log file, all in
 * parallel. `processLogFiles` opens the connection from the StubDataBase config section, then
 * scans `<projPath>/VServices_Validation/FELog`. It gives each regular file a reader that shares
 * that single connection. `timeTasks` starts every reader on its own thread behind a start latch
 * and waits on an end latch, so the call returns only after all readers have finished. The
 * connection is closed in `finally`, even when processing fails.
 */
package com.att.det.sv.stubvalidation.fe;

import com.att.det.sv.stubvalidation.task.FELogReader;
import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.att.det.sv.stubvalidation.util.OracleUtility;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

//Full Multi Threading, CountDownLatch is used for paralle processing
public class OlamLogParser {

	private static String pathOfVServicesValidation = "VServices_Validation";
	private static final String KEY_projPath = "projPath";
	private static String lsFELogFolder = "FELog";
	private static final String SECTION_GlobalSetting = "GlobalSetting";
	private static final String SECTION_StubDataBase = "StubDataBase";
	private static final String KEY_StubDataBaseURL = "StubDataBaseURL";
	private static final String KEY_StubDataBaseUSERID = "StubDataBaseUSERID";
	private static final String KEY_StubDataBaseBPASSWORD = "StubDataBaseBPASSWORD";
	private static String lsprojPath = "";
	
	private Connection stubDBConnection = null;
	
	public static void main(String[] args) throws Exception {
		new OlamLogParser().processLogFiles();
	}

	public void processLogFiles() throws Exception {
		try {
			long startTime = System.currentTimeMillis();
			initializeDBConnection();
			processLogFilesforTxIds();
			long endTime = System.currentTimeMillis();
			// Whole seconds are split into minutes and a remainder; for example 125000 ms gives
			// 125 s, which prints as 2 minute 5 second.
			long timeTaken = (endTime - startTime) / 1000;
			long extraTime = timeTaken % 60;
			timeTaken = timeTaken / 60;
			System.out.println("FE process DONE  total time taken " + timeTaken + " minute " + extraTime + " second");
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			if(stubDBConnection != null ) {
				try {
					stubDBConnection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Must run before the files are processed, because each reader is built with the
	 * `stubDBConnection` field as it stands at that moment.
	 */
	private void initializeDBConnection() throws SQLException {
		System.out.println("Connect to Database...");
		String StubDBURL = ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseURL);
		String StubDBUSERID = ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseUSERID);
		String StubDBPASSWORD = ConfigReader.getConfigProperty(SECTION_StubDataBase, KEY_StubDataBaseBPASSWORD);
        stubDBConnection = OracleUtility.getOracleConnection(StubDBURL, StubDBUSERID, StubDBPASSWORD);
        // Statements run on this shared connection commit as they execute, so the readers need no
        // explicit commit.
        stubDBConnection.setAutoCommit(true); // Make Auto Commit
	}


	private void processLogFilesforTxIds() throws InterruptedException {
		
		
		lsprojPath = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_projPath);
				
		String logfileFolder = lsprojPath+"/"+pathOfVServicesValidation + "/"+lsFELogFolder;
		
		File logFileDir = new File(logfileFolder);
		File[] logFiles = logFileDir.listFiles();
		
		long startTime = System.currentTimeMillis();
		processLogFiles(logFiles);
		long endTime = System.currentTimeMillis();
		long timeTaken = (endTime - startTime) / 1000;
		long extraTime = timeTaken % 60;
		timeTaken = timeTaken / 60;
	}

	private void processLogFiles(File[] logFiles) throws InterruptedException  {
		List<Runnable> processes = new ArrayList<Runnable>();
		
		for(File logFile : logFiles) {
			if(logFile.isFile()) {
				// Every reader gets the same Connection object; folders inside FELog are skipped.
				Runnable runnable= new FELogReader(logFile,stubDBConnection);
				processes.add(runnable);
			}
		}
		long timeTaken = timeTasks(processes);
		timeTaken = timeTaken / 1000;
		long extraTime =  timeTaken % 60;
		timeTaken = timeTaken / 60;
		System.out.println("Processing Done, total time taken " + timeTaken + " minute " + extraTime + " second");
	}
	
	private long timeTasks(List<Runnable> runnableList) throws InterruptedException {
		// Threads block on `startGate` until all are created, so the measured time covers only the
		// run phase. `endGate` starts at the task count and is counted down in `finally`, so a
		// task that throws still releases the wait. With no tasks, `await` returns at once.
		final CountDownLatch startGate = new CountDownLatch(1);
		final CountDownLatch endGate = new CountDownLatch(runnableList.size());
		 for (final Runnable task : runnableList) {
			 Thread t = new Thread() {
				 public void run() {
					 try {
						 startGate.await();
						 try {
							 task.run();
						 } finally {
							 endGate.countDown();
						 }
					 } 
					 catch (InterruptedException ie) { }
				 }
			 };
			 t.start();
		 }
		 long start = System.currentTimeMillis();
		 startGate.countDown();
		 endGate.await();
		 long end = System.currentTimeMillis();
		 return end-start;
	}
}
