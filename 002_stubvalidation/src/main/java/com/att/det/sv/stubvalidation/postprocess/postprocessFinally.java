/*
 * Runs three rewrite passes in a fixed order over the .vsi files under a dated project folder,
 * each pass driven by one sheet of PostProcessor.xls. A pass fills a shared static backend map
 * from its sheet, makes one task per matching file with that backend's rows, and runs all the
 * tasks at once through timeTasks. It then clears the maps and task list in finally before the
 * next pass starts. The sheet 1 and sheet 2 passes run only when performXLSCheck finds no
 * operation listed for the same backend in both sheets.
 */
package com.att.det.sv.stubvalidation.postprocess;

import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.itko.lisa.vse.stateful.model.ArgumentType;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.io.filefilter.WildcardFilter;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public class postprocessFinally {

	private static String lisaHome = "";
	private static String pathOfProjectSrc;
	private static String pathOfProject;
	private static final String SECTION_PostProcess = "PostProcess";
	private static final String SECTION_GlobalSetting = "GlobalSetting";
	private static final String KEY_projPath = "projPath";
	private static final String KEY_SystemDate = "SystemDate";
	private static final String KEY_ProcessDate = "ProcessDate";
	private static final String lsPostProcessorFile = "AllExcelFiles/PostProcessor.xls";
	
	private static String postProcessingExcelFile= "";

	private static String pathOfVServices = "VServices";
	private static String pathOfVServicesValidation = "VServices_Validation";

	private static String blnIsSystemDate = "";
	private static final String KEY_lisaHome = "lisaHome";

	private static String fileDate;

	/**
	 * Backend name to its sheet 1 or sheet 2 rows, for the current pass only.
	 */
	private static final Map<String, ArrayList<OperationArgsPojo>> backendOprArgMap = new HashMap<String, ArrayList<OperationArgsPojo>>();

	/**
	 * Backend name to its sheet 3 rows, filled by readXLSSheet4.
	 */
	private static final Map<String, ArrayList<OperationResponsePojo>> backendOprRspMap = new HashMap<String, ArrayList<OperationResponsePojo>>();
		
	private static final List<Runnable> processes = new ArrayList<Runnable>(); 

	/**
	 * One permit with fair ordering: only one holder runs at a time, and waiting threads get the
	 * permit in arrival order.
	 */
	public static Semaphore sph = new Semaphore(1, true);
		
	public static void main(String[] args) {
		// loadINI must run first because it sets pathOfProject and postProcessingExcelFile, which
		// every pass reads.
		loadINI();
		replaceEqual2AnyUsingAny();
		replaceEqual2AnyUsingEq();
		replaceNull2Exception();
	} 

	public static void replaceEqual2AnyUsingAny(){		
		try{			
			
			if(performXLSCheck(postProcessingExcelFile)){
				readXLSSheetForOprConv(postProcessingExcelFile,1);
				for (String backend : backendOprArgMap.keySet()) {
					ArrayList<OperationArgsPojo> list = backendOprArgMap.get(backend);
					// Files are matched by name at any depth under pathOfProject, so backend ABC
					// matches ABC_stub.vsi. A file whose name also starts with another backend
					// name, such as AB, gets one task from each backend.
					String wildcard = backend + "*.vsi";
					Collection<File> vsiFileColl = FileUtils.listFiles(
							new File(pathOfProject), new WildcardFilter(wildcard),
							TrueFileFilter.INSTANCE);
					for (File vsiFile : vsiFileColl) {
						if (vsiFile.exists()) {
							// The sheet 1 pass gives each task the ANY operator, and the sheet 2
							// pass below gives EQUALS.
							Runnable runnable = new Eq2AnyTask(vsiFile.getAbsolutePath(), list, ArgumentType.Operator.ANY);
							processes.add(runnable);
						}
					}
				}			
				System.out.println("Total number of runnable tasks created: " + processes.size());
				long timeTaken = timeTasks(processes);
				// min first holds whole seconds: 3725000 ms gives 3725, then sec is 5 and min is
				// 62.
				long min = timeTaken / 1000;
				long sec = min % 60;
				min = min / 60;
				System.out.println("Processing Done, total time taken " + min	+ " minute " + sec + " second");
				
			}else{
				System.out.println("\nPlease make the necessary changes in Spreadsheet to proceed further!!!");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			// A pass that stopped part way must not leave its rows or tasks to the next pass.
			backendOprArgMap.clear();
			backendOprRspMap.clear();
			processes.clear();
		}
	}

	public static void replaceEqual2AnyUsingEq() {
		try {
			
			if(performXLSCheck(postProcessingExcelFile)){
				readXLSSheetForOprConv(postProcessingExcelFile,2);
				for (String backend : backendOprArgMap.keySet()) {
					ArrayList<OperationArgsPojo> list = backendOprArgMap.get(backend);
					String wildcard = backend + "*.vsi";
					Collection<File> vsiFileColl = FileUtils.listFiles(
							new File(pathOfProject), new WildcardFilter(wildcard),
							TrueFileFilter.INSTANCE);
					for (File vsiFile : vsiFileColl) {
						if (vsiFile.exists()) {
							Runnable runnable = new Eq2AnyTask(vsiFile.getAbsolutePath(), list, ArgumentType.Operator.EQUALS);
							processes.add(runnable);
						}
					}
				}
				System.out.println("Total number of runnable tasks created: " + processes.size());
				long timeTaken = timeTasks(processes);
				long min = timeTaken / 1000;
				long sec = min % 60;
				min = min / 60;
				System.out.println("Processing Done, total time taken " + min	+ " minute " + sec + " second");
				
			}else{
				System.out.println("\nPlease make the necessary changes in Spreadsheet to proceed further!!!");
			}			

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			backendOprArgMap.clear();
			backendOprRspMap.clear();
			processes.clear();
		}
	}
	
	public static void replaceNull2Exception() {
		try {			
			
			// Unlike the first two passes, this one skips performXLSCheck, so sheet 3 rows are
			// never checked against the other sheets.
			readXLSSheet4(postProcessingExcelFile);	
			
			for (String backend : backendOprRspMap.keySet()) {
				ArrayList<OperationResponsePojo> list = backendOprRspMap.get(backend);
				String wildcard = backend + "*.vsi";
				Collection<File> vsiFileColl = FileUtils.listFiles(
						new File(pathOfProject), new WildcardFilter(wildcard),
						TrueFileFilter.INSTANCE);

				for (File vsiFile : vsiFileColl) {
					if (vsiFile.exists()) {
						Runnable runnable = new Null2ExceptionTask(vsiFile.getAbsolutePath(), list);
						processes.add(runnable);							
					} 
				}	
			}	
			System.out.println("Total number of runnable tasks created: " + processes.size());
			long timeTaken = timeTasks(processes);
			long min = timeTaken / 1000;
			long sec = min % 60;
			min = min / 60;
			System.out.println("Processing Done, total time taken " + min	+ " minute " + sec + " second");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			backendOprArgMap.clear();
			backendOprRspMap.clear();
			processes.clear();
		}
	}
	
	/**
	 * Reads zero-based sheet 1 or 2 as backend, operation and comma-separated arguments in columns
	 * A to C. It appends one OperationArgsPojo per row to backendOprArgMap and stops at the first
	 * row with no column A cell. Columns B and C must be text cells.
	 */
	private static void readXLSSheetForOprConv(String xlsFilename, int index) throws Exception{
		
		FileInputStream fileIn = new FileInputStream(xlsFilename);
		HSSFWorkbook wb = new HSSFWorkbook(fileIn);
		HSSFSheet sheet = wb.getSheetAt(index);
		
		OperationArgsPojo oprArg = null;
		int rowCount = 0;
			
		for (Row row : sheet) {
			// skip the header row
			if (rowCount == 0) {
				rowCount++;
				continue;
			}
						
			Cell cell0 = row.getCell(0);
			Cell cell1 = row.getCell(1);
			Cell cell2 = row.getCell(2);
			
			if(cell0 == null) break;			
		
			String backend = cell0.getStringCellValue();
			String opr = cell1.getStringCellValue();
			String args = cell2.getStringCellValue();
			
			// No trimming is done: "a, b" gives "a" and " b", and a cell holding an empty string
			// yields one empty argument.
			String[] arr = args.split(",");
			ArrayList<String> argList = new ArrayList<String>();
			for(String s : arr){
				argList.add(s);
			}
			
			oprArg = new OperationArgsPojo(opr, argList);
			updateOperationArgMap(backend, oprArg);
			
			rowCount++;			
			System.out.println("RowCount = " + rowCount);
		}			
	}
	
	/**
	 * Reads sheet 3 as backend, operation, body to find and replacement body in columns A to D. It
	 * skips the first row, stops at the first row with no column A cell, and keeps repeated rows.
	 */
	private static void readXLSSheet4(String xlsFilename) throws Exception{
		
		FileInputStream fileIn = new FileInputStream(xlsFilename);
		HSSFWorkbook wb = new HSSFWorkbook(fileIn);
		HSSFSheet sheet = wb.getSheetAt(3);	
		
		OperationResponsePojo oprRsp = null;
		int rowCount = 0;
			
		for (Row row : sheet) {
				
			if (rowCount == 0) {
				rowCount++;
				continue;
			}
						
			Cell cell0 = row.getCell(0);
			Cell cell1 = row.getCell(1);
			Cell cell2 = row.getCell(2);
			Cell cell3 = row.getCell(3);
			
			if(cell0 == null) break;			
		
			String backend = cell0.getStringCellValue();
			String opr = cell1.getStringCellValue();
			String in = cell2.getStringCellValue();
			String out = cell3.getStringCellValue();
			// Adds CRLF after every '>', so <a><b/></a> becomes <a>, <b/> and </a>, each followed
			// by CRLF. Because the task compares bodies exactly, a stored body matches only if it
			// has this same layout.
			in=in.replaceAll(">",">\r\n");
			
			oprRsp = new OperationResponsePojo(opr, in, out);
			updateOperationRspMap(backend, oprRsp);
			
			rowCount++;
		}			
	}
	
	
	/**
	 * Appends to the backend's list, creating the list on that backend's first row. Rows keep
	 * sheet order, and duplicates are kept.
	 */
	private static void updateOperationArgMap(String backend, OperationArgsPojo pojo) {
		if (backendOprArgMap.containsKey(backend)) {
			ArrayList<OperationArgsPojo> list = backendOprArgMap.get(backend);
			list.add(pojo);
		} else {
			ArrayList<OperationArgsPojo> list = new ArrayList<OperationArgsPojo>();
			list.add(pojo);
			backendOprArgMap.put(backend, list);
		}
	}

	private static void updateOperationRspMap(String backend, OperationResponsePojo pojo) {
		if (backendOprRspMap.containsKey(backend)) {
			ArrayList<OperationResponsePojo> list = backendOprRspMap.get(backend);
			list.add(pojo);
		} else {
			ArrayList<OperationResponsePojo> list = new ArrayList<OperationResponsePojo>();
			list.add(pojo);
			backendOprRspMap.put(backend, list);
		}
	}
	
	
	/**
	 * Builds backend-to-operations maps from sheets 1 and 2 and returns false when a backend lists
	 * the same operation in both; backends found in only one sheet are skipped. For example, if
	 * sheet 1 has B1 with op1 and op2 and sheet 2 has B1 with op2, then [op2] is printed and the
	 * result is false.
	 */
	private static boolean performXLSCheck(String xlsFilename) throws Exception{
		
		boolean flag = true;
		
		Map<String, ArrayList<String>> mapSheet1 = readSheet(xlsFilename,1);
		Map<String, ArrayList<String>> mapSheet2 = readSheet(xlsFilename,2);
		
		for(String backend : mapSheet1.keySet()){
			if(!mapSheet2.containsKey(backend)) continue;
			
			ArrayList<String> listOne = mapSheet1.get(backend);
			ArrayList<String> listTwo = mapSheet2.get(backend);

			listOne.retainAll(listTwo);
			if(listOne.size() > 0){
				flag = false;
				System.out.println("\n" + backend + " and its operation " + listOne
						+ " are present in both sheet.");			
				// The loop ends at the first backend with an operation in both sheets.
				break;
			}			
		}		
		return flag;
	}
	
	/**
	 * Reads columns A and B into a map of backend to operation list, skipping the first row and
	 * stopping at the first row with no column A cell.
	 */
	private static Map<String, ArrayList<String>> readSheet(String xlsFilename, int idx) throws Exception{
		
		FileInputStream fileIn = new FileInputStream(xlsFilename);
		HSSFWorkbook wb = new HSSFWorkbook(fileIn);
		HSSFSheet sheet = wb.getSheetAt(idx);
		Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		
		int rowCount = 0;
			
		for (Row row : sheet) {
			if (rowCount == 0) {
				rowCount++;
				continue;
			}
						
			Cell cell0 = row.getCell(0);
			Cell cell1 = row.getCell(1);
			
			if(cell0 == null) break;			
		
			String backend = cell0.getStringCellValue();
			String opr = cell1.getStringCellValue();
			
			if(map.containsKey(backend)){
				ArrayList<String> list = map.get(backend);
				if(list.contains(opr)){
					System.out.println("Redundant entry in Sheet Index " + idx + " for backend " + backend + " and operation " + opr);
					System.out.println("\nPlease make the necessary changes in Spreadsheet to proceed further!!!");
					// A repeated backend and operation pair within one sheet ends the whole
					// process with status 0, so no later pass runs.
					System.exit(0);
				}
				list.add(opr);				
			}else{
				ArrayList<String> list = new ArrayList<String>();
				list.add(opr);
				map.put(backend, list);
			}
		}
		
		return map;
	}
	
	/**
	 * Builds the working paths from the GlobalSetting section. The date folder is today's date in
	 * MMddyy form unless SystemDate is false in any letter case, in which case ProcessDate is used
	 * as written. With projPath P and date folder D, files are searched under
	 * P/VServices_Validation/D and the workbook is
	 * P/VServices_Validation/AllExcelFiles/PostProcessor.xls.
	 */
	private static void loadINI() {
		lisaHome = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_lisaHome);
		pathOfProjectSrc = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_projPath);
		
		blnIsSystemDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting,	KEY_SystemDate);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddyy");
		System.out.println("blnIsSystemDate=" + blnIsSystemDate);
		fileDate = simpleDateFormat.format(new Date());
		if (blnIsSystemDate.equalsIgnoreCase("false")) {
			String sysDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ProcessDate);
			fileDate = sysDate;
		}
		pathOfProject = pathOfProjectSrc + "/" + pathOfVServicesValidation + "/" + fileDate;
		
		postProcessingExcelFile = pathOfProjectSrc + "/" + pathOfVServicesValidation + "/" + lsPostProcessorFile;
		
		if (!new File(postProcessingExcelFile).exists()) {
			System.out.println("ERROR:Required file " + postProcessingExcelFile + " does not exist:["+ postProcessingExcelFile + "]");
			System.exit(0);
		}
	}

	/**
	 * Starts one thread per task, with every thread blocked on startGate, then opens the gate so
	 * they begin together and waits for endGate. The returned milliseconds cover only that run,
	 * not thread creation. With an empty list endGate starts at zero and the wait returns at once.
	 */
	private static long timeTasks(List<Runnable> runnableList) throws InterruptedException {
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
							// Counting down in finally keeps endGate moving when a task throws, so
							// the await below never waits on a task that has already ended.
							endGate.countDown();
						}
					} catch (InterruptedException ie) {
					}
				}
			};
			t.start();
		}

		long start = System.currentTimeMillis();
		startGate.countDown();
		endGate.await();
		// The caller passes processes, so this also empties the shared task list; the caller's
		// finally block clears these collections again.
		backendOprArgMap.clear();
		backendOprRspMap.clear();
		runnableList.clear();
		long end = System.currentTimeMillis();

		return end - start ;
	}

}
