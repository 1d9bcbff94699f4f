/*
 * Applies spreadsheet-driven post-processing to .vsi files under a dated project folder, one pass
 * at a time. Each pass loads settings through loadINI, reads rows of the post-processor workbook
 * into shared static maps keyed by backend name, finds each .vsi file whose name starts with a
 * backend, builds one task per file and runs all tasks together through timeTasks. The two
 * operator passes first require that no backend lists the same operation on both the second and
 * third sheets; the response pass reads the fourth sheet without that check. The maps and the task
 * list are shared by all passes, so the passes run in sequence and each clears them when it ends.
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

/**
 * Every member is static, and all passes read and write the same maps and task list.
 */
public class postprocessEqualToAny 
{
	//ini variables
	private static String lisaHome = "";
	/**
	 * Source project root from GlobalSetting; the workbook path is built under it.
	 */
	private static String pathOfProjectSrc;
	private static final String KEY_projPathTarget = "projPathTarget";
	/**
	 * Target root from the PostProcess section; the .vsi files are searched under it.
	 */
	private static String pathOfProjectTarget;
	/**
	 * Rebuilt by each loadINI call as target/VServices/<date>; WEBSERVICES and JAVA then add one
	 * more folder.
	 */
	private static String pathOfProject;
	private static final String SECTION_PostProcess = "PostProcess";
	private static final String SECTION_GlobalSetting = "GlobalSetting";
	private static final String KEY_projPath= "projPath";
	private static final String KEY_SystemDate="SystemDate";
	private static final String KEY_ProcessDate="ProcessDate";

	private static final String lsPostProcessorFile = "AllExcelFiles/PostProcessor.xls"; 
	/**
	 * Full workbook path, set by loadINI from the source root.
	 */
	private static String postProcessingExcelFile = "";

	private static String pathOfVServices = "VServices";
	private static String pathOfVServicesValidation = "VServices_Validation";
	/**
	 * Raw SystemDate setting; only the text "false", in any case, switches to ProcessDate.
	 */
	private static String blnIsSystemDate = "";
	private static final String KEY_lisaHome = "lisaHome";
	/**
	 * Folder name for the run: today's date as two-digit month, day and year, or the ProcessDate
	 * setting.
	 */
	private static String fileDate;

	
	//For Backend to operrations.
	private static final Map<String, ArrayList<OperationArgsPojo>> backendOprArgMap = new HashMap<String, ArrayList<OperationArgsPojo>>();
	/**
	 * Backend name to the rows of the fourth sheet, filled by readXLSSheet4 for the response pass.
	 */
	private static final Map<String, ArrayList<OperationResponsePojo>> backendOprRspMap = new HashMap<String, ArrayList<OperationResponsePojo>>();

	/**
	 * Tasks for the current pass; timeTasks starts one thread per entry.
	 */
	private static final List<Runnable> processes = new ArrayList<Runnable>();
	
	public static Semaphore sph = new Semaphore(1, true);
	
	/**
	 * Runs the three passes in a fixed order on the dated folder itself.
	 */
	public static void main(String args[]) {
		loadINI();
		replaceEqual2AnyUsingAny();
		replaceEqual2AnyUsingEq();
		replaceNull2Exception();
	}
	
	/**
	 * loadINI resets pathOfProject first, so the suffix is added once per call even when this is
	 * called again.
	 */
	public static void WEBSERVICES() {
		loadINI();
		pathOfProject = pathOfProject + "/" + "WEBSERVICES";
		replaceEqual2AnyUsingAny();
		replaceEqual2AnyUsingEq();
		replaceNull2Exception();
	}
	
	public static void JAVA() {
		loadINI();
		pathOfProject = pathOfProject + "/" + "JAVA";
		replaceEqual2AnyUsingAny();
		replaceEqual2AnyUsingEq();
		replaceNull2Exception();
	}

	/**
	 * Pass that applies the ANY operator to the listed arguments. When performXLSCheck finds a
	 * clash, no rows are read and only the message is printed.
	 */
	public static void replaceEqual2AnyUsingAny() {
		try	{
			if (performXLSCheck( postProcessingExcelFile)) {
				/**
				 * 1 - Equal to any sheet
				 */
				readXLSSheetForOprConv( postProcessingExcelFile, 1);
				for (String backend : backendOprArgMap.keySet())	{
					ArrayList<OperationArgsPojo> list = backendOprArgMap.get(backend);
					// For backend "ABC" the pattern is "ABC*.vsi", matched against file names in
					// the folder and all its subfolders; a name can match the patterns of more
					// than one backend, such as "AB" and "ABC", and then gets a task from each.
					String wildcard = backend + "*.vsi";
					Collection<File> vsiFileColl = FileUtils.listFiles(new File(pathOfProject), new WildcardFilter(wildcard), TrueFileFilter.INSTANCE);
					for (File vsiFile : vsiFileColl) {
						if (vsiFile.exists()) {
							// Each file gets its own task with the absolute path, the backend's
							// whole row list and the operator to apply.
							Runnable runnable = new Eq2AnyTask( vsiFile.getAbsolutePath(), list, ArgumentType.Operator.ANY);
							processes.add(runnable);
						}
					}// End of FileColl FOR Loop
				}// End of Key Set FOR Loop
				System.out.println("Total number of runnable tasks created: " + processes.size()); 
				// timeTasks returns milliseconds; 125000 ms gives 125 seconds held in min, then
				// sec = 125 % 60 = 5 and min = 125 / 60 = 2, printed as 2 minute 5 second.
				long timeTaken = timeTasks(processes);
				long min = timeTaken / 1000;
				long sec = min % 60;
				min /= 60;
				System.out.println("Processing Done, total time taken " + min + " minute " + sec + " second");
			}
			else	{
				System.out.println("\nPlease make the necessary changes in Spreadsheet to proceed further!!!");
			}
		}
		catch(Exception e)	{
			e.printStackTrace();
		}
		finally	{
			// A pass that stopped part way must not leave its rows or tasks to the next pass.
			backendOprArgMap.clear();
			backendOprRspMap.clear();
			processes.clear();
		}
	}
	
	/**
	 * Same flow as replaceEqual2AnyUsingAny, but it reads the third sheet and passes the EQUALS
	 * operator; the same sheet check runs again first.
	 */
	public static void replaceEqual2AnyUsingEq() {
		try	{
			if (performXLSCheck( postProcessingExcelFile)) {
				/**
				 * 2 - Equal to Eq sheet
				 */
				readXLSSheetForOprConv( postProcessingExcelFile, 2);
				for (String backend : backendOprArgMap.keySet())	{
					ArrayList<OperationArgsPojo> list = backendOprArgMap.get(backend);
					String wildcard = backend + "*.vsi";
					Collection<File> vsiFileColl = FileUtils.listFiles(new File(pathOfProject), new WildcardFilter(wildcard), TrueFileFilter.INSTANCE);
					for (File vsiFile : vsiFileColl) {
						if (vsiFile.exists()) {
							Runnable runnable = new Eq2AnyTask( vsiFile.getAbsolutePath(), list, ArgumentType.Operator.EQUALS);
							processes.add(runnable);
						}
					}// End of FileColl FOR Loop
				}// End of Key Set FOR Loop
				System.out.println("Total number of runnable tasks created: " + processes.size()); 
				long timeTaken = timeTasks(processes);
				long min = timeTaken / 1000;
				long sec = min % 60;
				min /= 60;
				System.out.println("Processing Done, total time taken " + min + " minute " + sec + " second");
			}
			else	{
				System.out.println("\nPlease make the necessary changes in Spreadsheet to proceed further!!!");
			}
		}
		catch(Exception e)	{
			e.printStackTrace();
		}
		finally	{
			backendOprArgMap.clear();
			backendOprRspMap.clear();
			processes.clear();
		}
	}
	
	/**
	 * Response pass: no clash check, rows come from the fourth sheet, and each matched file gets a
	 * task with the backend's response rows.
	 */
	public static void replaceNull2Exception() {
		try	{
			readXLSSheet4( postProcessingExcelFile);
			for (String backend : backendOprRspMap.keySet())	{
				ArrayList<OperationResponsePojo> list = backendOprRspMap.get(backend);
				String wildcard = backend + "*.vsi";
				Collection<File> vsiFileColl = FileUtils.listFiles(new File(pathOfProject), new WildcardFilter(wildcard), TrueFileFilter.INSTANCE);
				for (File vsiFile : vsiFileColl) {
					if (vsiFile.exists())	{
						Runnable runnable = new Null2ExceptionTask( vsiFile.getAbsolutePath(), list);
						processes.add(runnable);
					}
				}
			}
			System.out.println("Total number of runnable tasks created: " + processes.size()); 
			long timeTaken = timeTasks(processes);
			long min = timeTaken / 1000;
			long sec = min % 60;
			min /= 60;
			System.out.println("Processing Done, total time taken " + min + " minute " + sec + " second");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally	{
			backendOprArgMap.clear();
			backendOprRspMap.clear();
			processes.clear();
		}
	}

	/**
	 * Sheet indexes are zero-based, so 1 and 2 are the second and third sheets. The first row is a
	 * header and is skipped; reading stops at the first row with no first cell, so rows after a
	 * gap are ignored.
	 */
	private static void readXLSSheetForOprConv(String xlsFilename, int index) throws Exception	{
		FileInputStream fileIn = new FileInputStream(xlsFilename);
		HSSFWorkbook wb = new HSSFWorkbook(fileIn);
		HSSFSheet sheet = wb.getSheetAt(index);
		int rowCount = 0;
		OperationArgsPojo oprArg = null;
		for (Row row : sheet) {
			if (rowCount == 0) {
				rowCount ++;
				continue;
			}
			Cell cell0 = row.getCell( 0);
			Cell cell1 = row.getCell( 1);
			Cell cell2 = row.getCell( 2);
			if ( cell0 == null) {
				break;
			}
			String backend = cell0.getStringCellValue();
			String opr = cell1.getStringCellValue();
			String args = cell2.getStringCellValue();
			// "a,b,c" gives three arguments; spaces are kept, so "a, b" gives "a" and " b", and
			// split drops trailing empty parts.
			String[] arr = args.split(",");
			ArrayList<String> argList = new ArrayList<String>();
			for( String s: arr){
				argList.add(s);
			}
			oprArg = new OperationArgsPojo( opr, argList);
			updateOperationArgMap( backend, oprArg);
			rowCount ++;
		}
	}
	
	/**
	 * Reads the fourth sheet as backend, operation, input text and output text per row, with the
	 * same header skip and stop rule as the argument sheets.
	 */
	private static void readXLSSheet4(String xlsFilename) throws Exception {
		FileInputStream fileIn = new FileInputStream(xlsFilename);
		HSSFWorkbook wb = new HSSFWorkbook(fileIn);
		HSSFSheet sheet = wb.getSheetAt( 3);
		int rowCount = 0;
		OperationResponsePojo oprRsp = null;
		for (Row row : sheet) {
			if (rowCount == 0) {
				rowCount++;
				continue;
			}
			Cell cell0 = row.getCell( 0);
			Cell cell1 = row.getCell( 1);
			Cell cell2 = row.getCell( 2);
			Cell cell3 = row.getCell( 3);
			if (cell0 == null) {
				break;
			}
			String backend = cell0.getStringCellValue();
			String opr = cell1.getStringCellValue();
			String in = cell2.getStringCellValue();
			String out = cell3.getStringCellValue();
			in = in.replaceAll(">",">\r\n");
			// The input has a line break added after each ">", so "<a><b>" becomes
			// "<a>\r\n<b>\r\n"; the output text is kept as read.
			oprRsp = new OperationResponsePojo( opr, in, out);
			updateOperationRspMap( backend, oprRsp);
			rowCount++;
		}
	}

	/**
	 * Groups rows by backend in read order; a backend seen again has its row appended, so repeated
	 * rows are all kept.
	 */
	private static void updateOperationArgMap( String backend, OperationArgsPojo pojo) {
		if ( backendOprArgMap.containsKey( backend)) {
			ArrayList<OperationArgsPojo> list = backendOprArgMap.get(backend);
			list.add( pojo);
		}
		else {
			ArrayList<OperationArgsPojo> list = new ArrayList<OperationArgsPojo>();
			list.add( pojo);
			backendOprArgMap.put( backend, list);
		}
	}

	private static void updateOperationRspMap(String backend, OperationResponsePojo pojo) {
		if ( backendOprRspMap.containsKey( backend)) {
			ArrayList<OperationResponsePojo> list = backendOprRspMap.get(backend);
			list.add( pojo);
		}
		else {
			ArrayList<OperationResponsePojo> list = new ArrayList<OperationResponsePojo>();
			list.add( pojo);
			backendOprRspMap.put( backend, list);
		}
	}

	/**
	 * Returns false as soon as one backend lists an operation on both the second and third sheets,
	 * printing that backend with the shared operations; backends on only one sheet are skipped.
	 * For backend B with [a, b] on one sheet and [b] on the other, the shared list is [b] and the
	 * result is false.
	 */
	private static boolean performXLSCheck(String xlsFilename) throws Exception
	{
		boolean flag = true;
		Map<String, ArrayList<String>> mapSheet1 = readSheet( xlsFilename, 1);
		Map<String, ArrayList<String>> mapSheet2 = readSheet( xlsFilename, 2);
		for (String backend : mapSheet1.keySet()) {
			System.out.println("Inside For backend " + backend);
			if ( !mapSheet2.containsKey(backend)) {
				continue;
			}
			System.out.println("Inside For 2 " + backend);
			ArrayList<String> listOne = mapSheet1.get(backend);
			ArrayList<String> listTwo = mapSheet2.get(backend);
			// retainAll cuts listOne down to the shared operations; the map is local to this call,
			// so nothing else sees the change.
			listOne.retainAll( listTwo);

			if (listOne.size() > 0) {
				flag = false;
				System.out.println("\n" + backend + " and its operation " + listOne + " are present in both sheet.");
				break;
			}
		}
		return flag;
	}

	/**
	 * Maps backend to its operation names for one sheet, skipping the header row and stopping at
	 * the first row without a first cell.
	 */
	private static Map<String, ArrayList<String>> readSheet(String xlsFilename, int idx) throws Exception {
		FileInputStream fileIn = new FileInputStream(xlsFilename);
		HSSFWorkbook wb = new HSSFWorkbook(fileIn);
		HSSFSheet sheet = wb.getSheetAt( idx);
		Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		int rowCount = 0;
		for (Row row : sheet) {
			if (rowCount == 0) {
				rowCount ++;
				continue;
			}
			Cell cell0 = row.getCell( 0);
			Cell cell1 = row.getCell( 1);
			if ( cell0 == null) {
				break;
			}
			String backend = cell0.getStringCellValue();
			String opr = cell1.getStringCellValue();

			if ( map.containsKey(backend))	{
				ArrayList<String> list = map.get(backend);
				// A repeated backend and operation pair in one sheet ends the whole process with
				// exit status 0 instead of returning.
				if ( list.contains(opr))	{
					System.out.println("Redundant entry in Sheet Index " + idx + " for backend " + backend + " and operation " + opr);
					System.out.println("\nPlease make the necessary changes in Spreadsheet to proceed further!!!");
					System.exit(0);
				}
				list.add(opr);
			}
			else	{
				ArrayList<String> list = new ArrayList<String>();
				list.add(opr);
				map.put(backend, list);
			}
		}
		return  map;
	}

	/**
	 * Must run before any pass: it sets the folder and workbook paths the passes read, and ends
	 * the process with exit status 0 when the workbook file is missing.
	 */
	private static void loadINI() {
		lisaHome = ConfigReader.getConfigProperty( SECTION_GlobalSetting, KEY_lisaHome);
		pathOfProjectSrc = ConfigReader.getConfigProperty( SECTION_GlobalSetting, KEY_projPath);
		pathOfProjectTarget = ConfigReader.getConfigProperty( SECTION_PostProcess, KEY_projPathTarget);
		blnIsSystemDate = ConfigReader.getConfigProperty( SECTION_GlobalSetting, KEY_SystemDate);
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddyy");
		System.out.println("blnIsSystemDate="+blnIsSystemDate);
		
		fileDate = simpleDateFormat.format(new Date()); 
		// Any SystemDate value other than "false" keeps today's date.
		if  (blnIsSystemDate.equalsIgnoreCase("false")) {
			fileDate =	ConfigReader.getConfigProperty( SECTION_GlobalSetting, KEY_ProcessDate);
		}
		
		pathOfProject = pathOfProjectTarget + "/"+ pathOfVServices + "/"+ fileDate;
		postProcessingExcelFile = pathOfProjectSrc + "/" + pathOfVServicesValidation  + "/" + lsPostProcessorFile;
		
		if ( !new File(postProcessingExcelFile).exists()){
     		System.out.println("ERROR:Required file "+postProcessingExcelFile+" does not exist:["+postProcessingExcelFile+"]");
     		System.exit(0);
		} 
	}

	/**
	 * Starts one thread per task, each blocked on startGate, so the clock starts only after every
	 * thread exists and they all begin together. Returns the milliseconds elapsed until every task
	 * has counted down endGate.
	 */
	private static long timeTasks( List<Runnable> runnableList) throws InterruptedException {
		final CountDownLatch startGate = new CountDownLatch(1);
		// With an empty list the count is zero and the wait below returns at once.
		final CountDownLatch endGate = new CountDownLatch( runnableList.size());
		for( final Runnable task : runnableList) {
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						startGate.await();
						try {
							task.run();
						} 
						finally {
							// Counting down in finally means a task that throws still lets the
							// wait finish.
							endGate.countDown();
						}
					} catch( InterruptedException ignored) { }
				}
			};
			t.start();
		}
		long start = System.currentTimeMillis();
		startGate.countDown();
		endGate.await();
		// Clears the shared rows here as well as in each pass's finally block.
		backendOprArgMap.clear();
		backendOprRspMap.clear();
		// finished tasks must not run again in the next phase
		processes.clear();
		long end = System.currentTimeMillis();
		return end - start;
	}
}
