/*
 * Collects transaction IDs from the FE log files of one day and inserts them into Oracle in
 * batches. The day's folder is `FELog/<MMddyy>`, using today's date or the configured ProcessDate.
 * Files are split into batches of FEBatchSize; batches run one after another, while each file in a
 * batch gets its own FELogReader_VeryOld thread and its own list. Each list is added to `allTxIds`
 * on the calling thread before its thread starts. After every batch has finished,
 * `writeTxIDToOraDB` flattens the lists and inserts them in chunks of FEExcelInsertBatchSize.
 */
package com.att.det.sv.stubvalidation.fe;

import com.att.det.sv.stubvalidation.db.InsertOracleFELogData;
import com.att.det.sv.stubvalidation.task.FELogReader_VeryOld;
import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.google.common.collect.Lists;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

//Full Multi Threading, without Database insert along with parcing, CountDownLatch is used for paralle processing
public class OlamLogParserDriver {
	public static String FE_LOG_DataExcelFilePath = "DataExcelFilePath";

	private static String pathOfVServicesValidation = "VServices_Validation";
	private static final String KEY_projPath = "projPath";
	private static String lsFELogFolder = "FELog";
	private static String lsAllExcelFiles = "AllExcelFiles";
	private static String CATEGORY_FE_LOG = "FELog";
	private static final String SECTION_GlobalSetting = "GlobalSetting";
	private static String FE_BATCH_SIZE = "FEBatchSize";
	private static String FE_EXCEL_INSERT_BATCH_SIZE = "FEExcelInsertBatchSize";
	private static String lsprojPath = "";
	private static String fileDate;
	private static final String KEY_SystemDate = "SystemDate";
	private static final String KEY_ProcessDate = "ProcessDate";
	private static String blnIsSystemDate="";
	private static String lsDateOfRecording = "";
	private List<ArrayList<String>> allTxIds = new ArrayList<>();
	/**
	 * Single-permit fair semaphore: at most one holder at a time, granted in request order.
	 */
	public static Semaphore sph = new Semaphore(1,true);
	
	public static void main(String[] args) throws Exception {
		new OlamLogParserDriver().processLogFiles();
	}

	public void processLogFiles() throws Exception {
		try {
			long startTime = System.currentTimeMillis();
			processLogFilesforTxIds();
			// Runs only after `processLogFilesforTxIds` returns, by which time every batch's end
			// latch has been awaited, so all per-file lists are complete.
			writeTxIDToOraDB();
			long endTime = System.currentTimeMillis();
			long timeTaken = (endTime - startTime) / 1000;
			long extraTime = timeTaken % 60;
			timeTaken = timeTaken / 60;
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void processLogFilesforTxIds() throws InterruptedException {
		lsprojPath = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_projPath);
		
		blnIsSystemDate=ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_SystemDate);
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddyy");
		fileDate =simpleDateFormat.format(new Date());
		// Any casing of "false" swaps today's MMddyy date for the configured ProcessDate, which
		// names the log subfolder.
		if(blnIsSystemDate.equalsIgnoreCase("false")){
			fileDate= ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ProcessDate);
		}
				
		String logfileFolder = lsprojPath+"/"+pathOfVServicesValidation + "/"+lsFELogFolder+"/"+fileDate;
		
		// FEBatchSize sets how many files run in parallel at once; Guava's partition rejects a
		// size below 1.
		int batchSize = Integer.parseInt(ConfigReader.getConfigProperty(CATEGORY_FE_LOG, FE_BATCH_SIZE));
		File logFileDir = new File(logfileFolder);
		File[] logFiles = logFileDir.listFiles();
		List<File> logFilesList = Arrays.asList(logFiles);
		// Consecutive chunks in `listFiles` order; for example 10 files with batch size 4 give
		// batches of 4, 4 and 2.
		List<List<File>> listOfListByBatchSize = Lists.partition(logFilesList, batchSize);
		
		long startTime = System.currentTimeMillis();
		for(List<File> eachLogFileList: listOfListByBatchSize) {
			processBatch(eachLogFileList);
		}
		long endTime = System.currentTimeMillis();
		long timeTaken = (endTime - startTime) / 1000;
		long extraTime = timeTaken % 60;
		timeTaken = timeTaken / 60;
	}


	private void processBatch(List<File> logFiles)  throws InterruptedException {
		List<Runnable> processes = new ArrayList<Runnable>();
		for(File logFile : logFiles) {
			// Each reader fills its own list, so no two threads write to the same list. The order
			// of `allTxIds` follows the file order.
			ArrayList<String> txIds = new ArrayList<String>();
			allTxIds.add(txIds);
			processes.add(new FELogReader_VeryOld(logFile, txIds));
		}

		long timeTaken = timeTasks(processes);
		timeTaken = timeTaken / 1000;
		long extraTime =  timeTaken % 60;
		timeTaken = timeTaken / 60;
	}
	
	public <T> List<List<T>> splitByBatchSize(List<T> list, final int length) {
	      List<List<T>> parts = new ArrayList<>();
	      final int size = list.size();
	      for (int i = 0; i < size; i += length) {
	          parts.add(new ArrayList<>(list.subList(i, Math.min(size, i + length))));
	      }
	      return Lists.partition(list, length);
	}

	/**
	 * Concatenates the per-file lists in file order, then partitions them by
	 * FEExcelInsertBatchSize; for example 2500 IDs with size 1000 give chunks of 1000, 1000 and
	 * 500 for the batch insert.
	 */
	private void writeTxIDToOraDB()throws Exception{
		int oraInsertBatchSize = Integer.parseInt(ConfigReader.getConfigProperty(CATEGORY_FE_LOG, FE_EXCEL_INSERT_BATCH_SIZE));
		List<String> finalTxIdList  = new ArrayList<String>();
		for(List<String> eachList: allTxIds) {
			finalTxIdList.addAll(eachList);
		}
		List<List<String>> listOfListByBatchSize = Lists.partition(finalTxIdList, oraInsertBatchSize);
		System.out.println("writeTxIDToOracle ()     Total number of TxId Lines : " + allTxIds.size() + " batch size " + oraInsertBatchSize);
		long startTime = System.currentTimeMillis();
		 InsertOracleFELogData.insertToOracleByBatch(listOfListByBatchSize);
		long endTime = System.currentTimeMillis();
		long timeTaken = (endTime - startTime) / 1000;
		long extraTime = timeTaken % 60;
		timeTaken = timeTaken / 60;
		System.out.println("writeTxIDToOraDB ()  all the file processing Done, total time taken " + timeTaken + " minute " + extraTime + " second");
	}
	
	private void writeTxIDToExcel()throws Exception{
		int excelInsertBatchSize = Integer.parseInt(ConfigReader.getConfigProperty(CATEGORY_FE_LOG, FE_EXCEL_INSERT_BATCH_SIZE));
		List<String> finalTxIdList  = new ArrayList<String>();
		for(List<String> eachList: allTxIds) {
			finalTxIdList.addAll(eachList);
		}
		List<List<String>> listOfListByBatchSize = Lists.partition(finalTxIdList, excelInsertBatchSize);
		System.out.println("writeTxIDToExcel ()     Total number of TxId Lines : " + allTxIds.size() + " batch size " + excelInsertBatchSize);
		long startTime = System.currentTimeMillis();
		 InsertOracleFELogData.insertToOracleByBatch(listOfListByBatchSize);
		long endTime = System.currentTimeMillis();
		long timeTaken = (endTime - startTime) / 1000;
		long extraTime = timeTaken % 60;
		timeTaken = timeTaken / 60;
		System.out.println("writeTxIDToExcel ()  all the file processing Done, total time taken " + timeTaken + " minute " + extraTime + " second");
	}
	
	/**
	 * Starts one thread per task, held by `startGate` and released together. It returns the
	 * milliseconds from release until `endGate` reaches zero, and `endGate` is counted down even
	 * when a task throws.
	 */
	private long timeTasks(List<Runnable> runnableList) throws InterruptedException {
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
	
	/**
	 * Orders files by the timestamp at the end of their names, oldest first.
	 */
	private void sortfiles(File[] files) {
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File f1, File f2) {
				return Long.valueOf(getLongDate(f1.getName())).compareTo(getLongDate(f2.getName()));
			}
		});
	}

	private long getLongDate(String fileName) {
		// "dd-MMM-yyyy HHmm" is exactly 16 characters, so the last 16 characters of the name are
		// parsed with English month names. A name shorter than that throws. A parse failure is
		// printed and the method returns 0, which sorts the file as epoch zero.
		String dateDDMMMMYYYYHHMM =fileName.substring(fileName.length() - 16);
		SimpleDateFormat dtf=new SimpleDateFormat("dd-MMM-yyyy HHmm", Locale.ENGLISH);
		try {
		    return dtf.parse(dateDDMMMMYYYYHHMM).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
