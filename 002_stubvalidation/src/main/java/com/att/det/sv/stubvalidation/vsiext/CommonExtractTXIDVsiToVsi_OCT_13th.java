/*
 * Rewrites recorded service images (.vsi files) for one or more processing dates so that each
 * image keeps only the transactions that can be tied to a test script loaded from the database,
 * and records one mapping row for each kept transaction. procesExtraction reads the configuration,
 * picks the date folder or folders under the VServices target, resets the shared static maps and
 * loads both script maps for each date. ProcessForSingleDate first restores the recorded images
 * from their Original folders. It then runs a mapping pass over every image that records
 * session-to-login and BAN-to-login pairs and detects flagged images, and only if nothing is
 * flagged it runs the extraction pass, with the OLAM-BILL image last. The extraction pass moves
 * each image into Original, writes the filtered image at the old path and appends the rows that
 * processExtarctionForSingleDay then inserts for the date. All state is static, so a run handles
 * one date at a time and resets between dates.
 */
package com.att.det.sv.stubvalidation.vsiext;

import com.att.det.sv.stubvalidation.db.InsertTXMappingData;
import com.att.det.sv.stubvalidation.db.ScriptInfo;
import com.att.det.sv.stubvalidation.db.TestScriptDB;
import com.att.det.sv.stubvalidation.db.TransactionMappingData;
import com.att.det.sv.stubvalidation.dbconnectionpool.DataSource;
import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.att.det.sv.stubvalidation.util.SessionIdMap;
import com.itko.lisa.vse.stateful.model.ArgumentType;
import com.itko.lisa.vse.stateful.model.Request;
import com.itko.lisa.vse.stateful.model.Response;
import com.itko.lisa.vse.stateful.model.ServiceImage;
import com.itko.lisa.vse.stateful.model.Transaction;
import com.itko.lisa.vse.stateful.model.TransactionNode;
import com.itko.lisa.vse.stateful.model.xml.ServiceImageContext;
import com.itko.util.Parameter;
import com.itko.util.ParameterList;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;

/**
 * Never instantiated: every member is static, and the static maps below carry state from the
 * mapping pass into the extraction pass of one date until resetStaticState clears them.
 */
public class CommonExtractTXIDVsiToVsi_OCT_13th {
	/**
	 * Section names in the configuration read through ConfigReader; GlobalSetting holds the date,
	 * DSS, release and mode keys, PostProcess holds the target project path.
	 */
	private final static String SECTION_GlobalSetting = "GlobalSetting";
	private final static String SECTION_PostProcess = "PostProcess";

	/**
	 * Key for the project folder that contains the VServices folder of date folders.
	 */
	private final static String KEY_projPathTarget = "projPathTarget";

	/**
	 * When YES, every all-digit folder under VServices is processed as a date instead of the
	 * single configured date.
	 */
	private static final String KEY_ExtractCompleteProject = "ExtractCompleteProject";
	/**
	 * ProcessDate and ProcessEndDate are read only when SystemDate is not TRUE; both are passed as
	 * the date range to the two script queries.
	 */
	private final static String KEY_ProcessDate = "ProcessDate";
	private final static String KEY_ProcessEndDate = "ProcessEndDate";

	/**
	 * When TRUE, today's date in MMddyy form becomes the process date and the end date is null.
	 */
	private final static String KEY_SystemDate = "SystemDate";
	/**
	 * Set to projPathTarget plus /VServices; each date is processed from outPutFilePath/<date>.
	 */
	private static String outPutFilePath = "";
	/**
	 * Current date folder name; in complete-project mode it is overwritten with each folder name
	 * in turn and then read by processExtarctionForSingleDay.
	 */
	private static String lsProcessDate = "";
	private static String lsProcessEndDate = "";
	private static String lsSystemDateFlag = "";
	private final static String KEY_ReleaseName = "ReleaseName";
	/**
	 * Configured release name; used only as the release of the OLAM bill script info built by
	 * getOLAMBillScriptInfo.
	 */
	private static String lsReleaseName = "";
	/**
	 * Per-backend folder that holds the images; its Original subfolder keeps the recorded copies
	 * while the filtered images sit directly in it.
	 */
	private final static String imageFolder = "Images";
	private static String lsVServices = "VServices";
	private static String lsExtractCompleteProject = "";
	/**
	 * YES (in any case) switches TXID acceptance from the OLAM_ family to the COLDAPP_ family; see
	 * isValidTXId.
	 */
	private static String DSS = "";
	private static String pathOfProjectTarget;

	/**
	 * Matches any string with at least one non-digit, so a name passes fodlerNameOnlyValidDate
	 * only when every character is a digit: 123456 passes, 12a456 fails.
	 */
	private static String regEx = ".*[^0-9].*";

	// Main Feature is - key is LOGINData...
	private static Map<String, ScriptInfo> loginDataMap = new HashMap<String, ScriptInfo>();

	/**
	 * Scripts from the database keyed by session id, the first lookup tried by getSciprInfo;
	 * loginDataMap above is keyed by login data and is the target of every other lookup path.
	 */
	private static Map<String, ScriptInfo> scriptInfoBySessionID = new HashMap<String, ScriptInfo>();

	// BAN number -> login id
	private static Map<String, String> ban2loginIdMap = new HashMap<String, String>();

	// For OLAM Bill
	private static List<String> olamKeyList = new ArrayList<String>();

	// Will Hold the Sessionid -loginID
	private static Map<String, String> sessionIdloginIdMap_1 = new HashMap<String, String>();

	// Will Hold the Login- ScriptInfo
	private static Map<String, ScriptInfo> loginIdScriptInfoMap_1 = new HashMap<String, ScriptInfo>();
	static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	static DocumentBuilder builder;
	static Document vsiDom;

	/**
	 * Rows gathered during extraction of the current date, one per kept transaction; inserted by
	 * processExtarctionForSingleDay and cleared by resetStaticState.
	 */
	private static List<TransactionMappingData> transactionMapping = new ArrayList<TransactionMappingData>();

	/**
	 * Receives one entry per flagged image; a file handler is attached in ProcessForSingleDate
	 * when an image is flagged.
	 */
	private static Logger logger = Logger.getLogger("MyLogger");
	private static FileHandler fh = null;

	/**
	 * Runs procesExtraction and prints the elapsed time as minutes and seconds: 125000 ms becomes
	 * 125 s, j = 125 % 60 = 5 and i = 125 / 60 = 2, printed as 2 minutes and 5 seconds. Exceptions
	 * are printed here and not rethrown.
	 */
	public static void main(String[] args) {
		try {
			long i = System.currentTimeMillis();
			System.out.println(" Execution of procesExtraction");
			procesExtraction(args);
			long j = System.currentTimeMillis();
			i = (j - i) / 1000;
			j = i % 60;
			i /= 60;
			System.out.println(" Execution of procesExtraction completed: Total time taken :"
					+ i + " minunte " + j + " second");

		} catch (Exception ex) {
			System.out
					.println(" ERROR occured during execution of   procesExtraction \n Reason: "
							+ ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the configuration into the static fields, then either walks every date folder under
	 * VServices or handles the single configured date. For each date it resets the shared state,
	 * loads both script maps from the database for the date range, and skips the date when no
	 * login-keyed scripts come back.
	 */
	public static void procesExtraction(String[] args) {

		pathOfProjectTarget = ConfigReader.getConfigProperty(SECTION_PostProcess,
				KEY_projPathTarget);

		DSS = ConfigReader.getConfigProperty(SECTION_GlobalSetting, "DSS");

		lsSystemDateFlag = ConfigReader.getConfigProperty(SECTION_GlobalSetting,
				KEY_SystemDate);

		lsReleaseName = ConfigReader.getConfigProperty(SECTION_GlobalSetting,
				KEY_ReleaseName);
		outPutFilePath = pathOfProjectTarget + "/" + lsVServices;

		System.out.println("outPutFilePath" + outPutFilePath);

		// If SystemDate=True, then get current date as prcessing date and donot
		// use ProcessEndDate Config
		if (lsSystemDateFlag.equalsIgnoreCase("TRUE")) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddyy");
			lsProcessDate = simpleDateFormat.format(new java.util.Date());
			lsProcessEndDate = null;

		} else {

			lsProcessDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting,
					KEY_ProcessDate);

			lsProcessEndDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting,
					KEY_ProcessEndDate);
		}

		lsExtractCompleteProject = ConfigReader.getConfigProperty(
				SECTION_GlobalSetting, KEY_ExtractCompleteProject);

		// In complete-project mode the configured ProcessDate is replaced by each folder name,
		// while the end date keeps its configured value, or null under SystemDate.
		if (lsExtractCompleteProject.equalsIgnoreCase("YES")) {
			System.out.println("*****************inside extract project code*****************");

			File fileVServices = new File(outPutFilePath);
			if (fileVServices.exists()) {
				// File.listFiles returns entries in no guaranteed order, so date folders are
				// processed in whatever order the file system gives.
				for (File fileDateWise : fileVServices.listFiles()) {
					//For Date Wise folder only (Get the data Related Folders only in which 
					//first char is numeric)
					if ((fileDateWise.isDirectory()) && (Character.isDigit(fileDateWise.getName().charAt(0)))) {
					    // The first-character digit test only preselects; fodlerNameOnlyValidDate
					    // then requires every character to be a digit.
					    lsProcessDate =  fileDateWise.getName();
					    
					    //Only folders whose name consists of digits only are processed
						if (fodlerNameOnlyValidDate(lsProcessDate)){
						//to avoid any process state carry over
						resetStaticState();
						// The maps are loaded only after the reset, so the session, BAN and OLAM
						// caches filled for the previous date cannot resolve transactions of this
						// one.
						loginDataMap = getScriptInfoMap(lsProcessDate,lsProcessEndDate);
                          
						
						scriptInfoBySessionID =getScriptInfoBySessionID(lsProcessDate,lsProcessEndDate);
						System.out.println("Total TXId :"+ loginDataMap.size());
						//If No record for particular date, then just go ahead
						if(loginDataMap == null || loginDataMap.size()==0){
							System.out.println("@@@@@@@@@@@@@@@@@@@ NO SCRIPTS AVAILABLE!!!!!!!!PLEASE CHECK THE DATABASE TO MAKE SURE SCRIPTS ARE PRESENT FOR PROCESSING DATE: " +lsProcessDate+"@@@@@@@@@@@@@@@@@@@");
							// Moves on to the next folder without touching its images.
							continue;
						}
						processExtarctionForSingleDay();
						}
					}
				}//For daae wise folder for loop complete
			}
		} else {
			//For the only date
			System.out.println("*****************inside extract single date code*****************");

			//to avoid any process state carry over
			resetStaticState();
			// Same sequence as the per-folder branch, run once for the configured date; an empty
			// result ends the run without processing any image.
			loginDataMap = getScriptInfoMap(lsProcessDate,lsProcessEndDate);
				
			
			scriptInfoBySessionID =getScriptInfoBySessionID(lsProcessDate,lsProcessEndDate);
			System.out.println("Total TXId :"+ loginDataMap.size());
			//If No record for particular date, then just go ahead
			if(loginDataMap == null || loginDataMap.size()==0){
				System.out.println("@@@@@@@@@@@@@@@@@@@ NO SCRIPTS AVAILABLE!!!!!!!!PLEASE CHECK THE DATABASE TO MAKE SURE SCRIPTS ARE PRESENT FOR PROCESSING DATE: " +lsProcessDate+"@@@@@@@@@@@@@@@@@@@");
				return;
			}
			
			processExtarctionForSingleDay();
		}

		System.out.println("Process Completed ....");

	}

	/**
	 * Processes the folder of the current lsProcessDate and then inserts all collected mapping
	 * rows for that date. Any exception is printed and swallowed, so in complete-project mode the
	 * loop goes on with the next date folder.
	 */
	private static void processExtarctionForSingleDay() {
		try {
			long i = System.currentTimeMillis();
			System.out.println(" #######  Execution of processExtarctionForSingleDay ::::"+lsProcessDate);

			// ProcessForSingleDate fills transactionMapping as a side effect, so the insert has to
			// follow it.
			ProcessForSingleDate((outPutFilePath + "/" +lsProcessDate), lsProcessDate);

			//Persist
			new InsertTXMappingData().insertTXMapping(transactionMapping,lsProcessDate);
			long j = System.currentTimeMillis();
			i = (j - i) / 1000;
			j = i % 60;
			i /= 60;
			System.out.println(" #### Execution of procesExtraction completed:::"+lsProcessDate + " Total time taken :"
					+ i + " minunte " + j + " second");

		} catch (Exception ex) {
			System.out
					.println(" ERROR occured during execution of   DBTask \n Reason: "
							+ ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Clears every per-date static collection and the SessionIdMap registry. Leaving one out would
	 * let session, BAN or OLAM keys from one date resolve transactions of the next.
	 */
	private static void resetStaticState() {
		SessionIdMap.resetSessionIdMap();
		transactionMapping.clear();
		loginDataMap.clear();
		scriptInfoBySessionID.clear();
		ban2loginIdMap.clear();
		olamKeyList.clear();
		sessionIdloginIdMap_1.clear();
		loginIdScriptInfoMap_1.clear();

	}

	/**
	 * True when the name holds no non-digit character; see regEx.
	 */
	private static boolean fodlerNameOnlyValidDate(String foderName) {
		return !foderName.matches(regEx);
	}

	// Moves the images from each backend's Images/Original folder back into its Images folder
	private static void moveFileFromOriginalFolder(String vsiFilePathDate,String lsProcessDate) {
		// Reverses moveVSIFile from an earlier run: each file under <backend>/Images/Original is
		// moved back over the filtered image of the same name, so a rerun starts from the recorded
		// images and not from earlier output.
		File dateWisefolder = new File(vsiFilePathDate);
		if (dateWisefolder.exists() && dateWisefolder.isDirectory()) {
			for (File Subfolder : dateWisefolder.listFiles()) {
				if (Subfolder.isDirectory()) {
					String 	BackEndType = Subfolder.getName();
					// Only the direct children of Original are moved back.
					File origFiles = new File(dateWisefolder.getPath() + "/" + BackEndType + "/" + imageFolder + "/Original/");
					if (origFiles.exists()) {

						File[] listOfImages = origFiles.listFiles();
						File imgFiles = new File(dateWisefolder.getPath() + "/" + BackEndType + "/" + imageFolder	+ "/");
						for (File vsiFile : listOfImages) {
							
							moveSignleFile(vsiFile,imgFiles);
						}
					}
				}
			}
		}
	}

	/**
	 * Moves one file into the given folder under the same name, replacing any file already there;
	 * a failure is printed and not rethrown, so the caller carries on with the next file.
	 */
	private static void moveSignleFile(File fileFromOrigianlFolder,File copyToImageDir){
			String fileName = fileFromOrigianlFolder.getName();
			Path originalDirFilenamePath = fileFromOrigianlFolder.toPath();
			File imagesDirFilenameFile = new File(
	                copyToImageDir.getPath() + "/" + fileName);
	        Path imagesDirFilenameFilePath = imagesDirFilenameFile.toPath();
	        try {
				Files.move(originalDirFilenamePath,
				        imagesDirFilenameFilePath,
				        StandardCopyOption.REPLACE_EXISTING);
				System.out.println("DONE:"+fileName);
	        }catch(Exception e){
				e.printStackTrace();
			}
			
	}
	/**
	 * Starts DataSource.initialize on a separate thread so the pool fills while images are read;
	 * the caller does not wait for it, and any exception from initialization is discarded.
	 */
	private static void makeConnectionPoolReady() {
		//start poppulating the connection pool
		Thread t = new Thread(){
			@Override
			public void run(){
				try{
					DataSource.initialize();
				}catch(Exception e){
					
				}
			}
		};
		t.start();
		

	}

	/**
	 * Handles one date folder in two passes. The first reads every .vsi image under each
	 * <backend>/Images folder to fill SessionIdMap and ban2loginIdMap and to detect flagged
	 * images; the second, run only if nothing was flagged, rewrites the queued images and then the
	 * OLAM-BILL image. The split matters because resolution in the second pass reads maps built
	 * from all images, not only from those already seen.
	 */
	private static void ProcessForSingleDate(String vsiFilePathDate,String lsProcessDate) {
		makeConnectionPoolReady();
		// Restore first; otherwise the scan below would read the filtered output of an earlier
		// run.
		moveFileFromOriginalFolder(vsiFilePathDate,lsProcessDate);

		// Sticky flag: once any image is flagged it stays true for the rest of this folder.
		boolean ppIssue = false;

		String lsVSIFiletoRead = "";

		System.out.println("Stage -1" + vsiFilePathDate);

		// Only one OLAM-BILL image is kept; if several names match, the last one listed wins. It
		// is processed after the others because getScriptForOLAMBill needs olamKeyList, which
		// addTransactionMapping fills while the other images are extracted.
		VSIFileInfo OLMA_BILL_VSI = null;

		//start after all required vsi file information is formed
		File dateWisefolder = new File(vsiFilePathDate);
		List<VSIFileInfo> VSIFileInfos = new ArrayList<VSIFileInfo>();
		if (dateWisefolder.exists() && dateWisefolder.isDirectory()) {
			for (File Subfolder : dateWisefolder.listFiles()) {
				if (Subfolder.isDirectory()) {
					String BackEndType = Subfolder.getName();
					
					File imgFiles = new File(dateWisefolder.getPath() + "/" + BackEndType + "/" + imageFolder	+ "/");
					if (imgFiles.exists()) {

						File[] listOfImages = imgFiles.listFiles();

						for (File vsiFile : listOfImages) {
							// TGUARD images are neither mapped nor rewritten, so they stay as
							// recorded.
							if ((vsiFile.getName() != null)
									&& (vsiFile.getName().contains("TGUARD"))) {
								// TGUARD images are skipped
							} else if ((vsiFile.getName() != null)
									&& (vsiFile.getName().contains("OLAM-BILL"))) {
								// OLAM-BILL files are taken without the isFile or .vsi checks and
								// are left out of the mapping pass.
								OLMA_BILL_VSI = new VSIFileInfo(
										vsiFile.getPath(), "JAVA");
							} else {
								if (vsiFile.isFile()) {
									if (getFileExtension(vsiFile)) {
										lsVSIFiletoRead = vsiFile.getPath();
										// For Each Backend
										String backendType = null;

										// The backend folder name picks the rewrite path:
										// WEBSERVICES in any case leads to readImageFileWEB, every
										// other name to readImageFileEJB.
										if ((BackEndType
												.equalsIgnoreCase("WEBSERVICES"))) {
											backendType = "WEBSERVICES";
										} else {
											backendType = "JAVA";
										}

										// Now populate the sessionid-
										// loginid mapping
										boolean ppIssuePerImage = mapSessionIdLoginId(
												lsVSIFiletoRead, ppIssue);
										// Keeps the flag set once any image reports an issue; a
										// later clean image cannot clear it.
										if (!ppIssue) {
											ppIssue = ppIssuePerImage;
										}
										// Each flagged image attaches a FileHandler to the shared
										// logger before its path is logged.
										if (ppIssuePerImage) {
											try {
												// This block configure the
												// logger with handler and
												// formatter

												fh = new FileHandler(
														"C:/Test/ppIssues.log");
												logger.addHandler(fh);
												SimpleFormatter formatter = new SimpleFormatter();
												fh.setFormatter(formatter);

											} catch (IOException e) {
												e.printStackTrace();
											}

											logger.info("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
											logger.info("PP Issue: "
													+ lsVSIFiletoRead);
											logger.info("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");

										}

										// Images are queued only while no issue has been seen;
										// once the flag is set, later images are not queued, and
										// the queue is never used because extraction below is
										// skipped.
										if (!ppIssue) {

											VSIFileInfos
													.add(new VSIFileInfo(
															lsVSIFiletoRead,
															backendType));

										}

									}
								}
							}

						}

					}
				}
			}
		}

		// Prints the session-to-login pairs gathered by the mapping pass.
		SessionIdMap.printMap();
		// A single flagged image anywhere in the date folder blocks rewriting of every image in
		// it.
		if (!ppIssue) {

			extractVSIFiles(VSIFileInfos);
			if (OLMA_BILL_VSI != null) {
				readImageFileOLAM(OLMA_BILL_VSI.getFileName(),
						OLMA_BILL_VSI.getBackendType());
			}

			System.out.println(" ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ NO PP ISSIE for : "
					+ VSIFileInfos);
		}

	}

	/**
	 * Dispatches each queued image by its backend type; only the exact string WEBSERVICES selects
	 * the web path.
	 */
	private static void extractVSIFiles(
			List<VSIFileInfo> VSIFileInfos) {

		for (VSIFileInfo vsiFileInfo : VSIFileInfos) {
			if ("WEBSERVICES".equals(vsiFileInfo.getBackendType())) {
				readImageFileWEB(vsiFileInfo.getFileName(),vsiFileInfo.getBackendType());
			} else {
				readImageFileEJB(vsiFileInfo.getFileName(),vsiFileInfo.getBackendType());
			}				

		}

	}

	/**
	 * Mapping-pass scan of one image. For each specific transaction with arguments it checks
	 * whether the image is flagged, and for an accepted TXID records the session-to-login pair and
	 * any LDAP BAN mapping. Returns true as soon as a flagged request is found and false
	 * otherwise, including on read errors and when the file does not exist.
	 */
	private static boolean mapSessionIdLoginId(String vsiFilePath,
			boolean isPPIssue) {
		System.out
				.println(" 1111111111111111111111111  Start - mapSessionIdLoginId ");

		String lsTXIDValue = "";
		String lsVSIExtractedFile = vsiFilePath;

		if (checkforFileExists(vsiFilePath)) {

			// For Each record for each TXId, get the Sessionid and map it to
			// loginId
			try {
				System.out.println("mapSessionIdLoginId vsiFilePath:"
						+ vsiFilePath);
				ServiceImage si = ServiceImageContext
						.readServiceImage(vsiFilePath);

				List<TransactionNode> stTxs = si
						.getStatelessTransactions();
				String imageName = si.getName();
				for (TransactionNode tn : stTxs) {

					List<Transaction> spTxs = tn
							.getSpecifics();

					for (Transaction tx : spTxs) {
						// 3. evaluate for each transaction
						Request req = tx.getRequest();
						// Transactions without arguments are not examined in the mapping pass.
						if (req.getArguments().size() > 0) {
							ParameterList metaparamList = req.getMetaData();
							lsTXIDValue = metaparamList
									.get("STUB_VALIDATION_KEY_TXID");

							// Checked before the TXID test, so a flagged request is reported even
							// without a usable TXID.
							if (isPPIsssue(imageName, req)) {
								System.out
										.println("isPPIsssue(imageName, req): -1"
												+ lsTXIDValue);
								return true;
							}

							// When an earlier image already raised the flag, the scan stops at the
							// first request with arguments without recording anything, since
							// extraction for this date will not run.
							if (isPPIssue) {
								System.out.println("isPPIsssue - 2"
										+ lsTXIDValue);
								return false;
							}

							// Check if this call has TXId key
							// data
							if ((lsTXIDValue != null)
									&& (lsTXIDValue.trim().length() != 0)
									&& (isValidTXId(lsTXIDValue))) {

								// Both maps are filled only for TXIDs accepted by isValidTXId
								// under the current DSS setting.
								updateSessionLoginInfo(lsTXIDValue, vsiFilePath,req.getOperation(),req);
								mapBAN2LoginId(si.getName(),req,lsTXIDValue,tx);

							}

						}

					}

				}

			} catch (Exception ex) {
				System.out.println("ERROR occured :" + ex.getMessage());
				ex.printStackTrace();
				return false;
			}

		}
		return false;

	}

	/**
	 * Prints the operation and EQUALS arguments of a request whose TXID is exactly the CEF
	 * sentinel with null session and login, compared ignoring case. Arguments are listed as in
	 * addTransactionMapping: null, blank and __NULL values are skipped and appending stops once
	 * the text reaches 2000 characters.
	 */
	private static void printCEFCalls(String vsi, Request req) {
		ParameterList metaparamList = req.getMetaData();
		String lsTXIDValue = metaparamList.get("STUB_VALIDATION_KEY_TXID");
		if ((lsTXIDValue != null)
				&& ("#####SESSIONID_CEF_NULL#####LOGINID_CEF_NULL"
						.equalsIgnoreCase(lsTXIDValue))) {
			StringBuffer cefMethod = new StringBuffer();
			String operationName = req.getOperation();
			cefMethod
					.append(" ^^^^^^^^^^^ CEF call BE and MethodName :"
							+ operationName);
			ParameterList params = req.getArguments();
			StringBuffer keyParams = new StringBuffer();

			if (params != null) {
				for (int index = 0; index < params.size(); index++) {
					Parameter param = params.get(index);
					String value = param.getValue();
					if (value == null || "__NULL".equalsIgnoreCase(value)
							|| value.trim().length() == 0
							|| keyParams.toString().length() >= 2000) {

					} else {
						Object type = param.getType();
						if (type instanceof ArgumentType) {
							ArgumentType argType = (ArgumentType) type;
							ArgumentType.Operator operator = argType
									.getOperator();

							String opName = operator.name();
							if (opName.equals("EQUALS")) {
								keyParams.append(param.getName() + "="
										+ value + " || ");
							}
						}
					}

				}
			}

			cefMethod.append(keyParams);
			System.out.println(cefMethod);

		}
	}

	/**
	 * Flags a request whose last argument name contains STUB_VALIDATION; a request without
	 * arguments is never flagged.
	 */
	private static boolean isPPIsssue(String vsi, Request req) {
		ParameterList params = req.getArguments();

		if (params.size() >= 1) {

			Parameter param = params.get(params.size() - 1);
			if (param != null) {
				if (param.getName().contains("STUB_VALIDATION")) {
					return true;
				}
			}

		}
		return false;

	}

	/**
	 * DSS family: accepts a TXID containing STUB_VALIDATION, COLDAPP_ or _CEF_NULL.
	 */
	private static boolean isDSSTXId(String lsTXIDValue) {
		boolean isDSSTXID = false;
		if (lsTXIDValue.contains("STUB_VALIDATION")
				|| lsTXIDValue.contains("COLDAPP_")
				|| lsTXIDValue.contains("_CEF_NULL")) {
			isDSSTXID = true;
		}
		return isDSSTXID;
	}

	/**
	 * Chooses the accepted TXID family from the DSS setting: YES in any case selects isDSSTXId,
	 * anything else, null included, selects isOLAMTXId.
	 */
	private static boolean isValidTXId(String lsTXIDValue) {
		if (DSS != null && "YES".equalsIgnoreCase(DSS)) {
			return isDSSTXId(lsTXIDValue);
		} else {
			return isOLAMTXId(lsTXIDValue);
		}
	}

	/**
	 * OLAM family: same as isDSSTXId but with OLAM_ in place of COLDAPP_.
	 */
	private static boolean isOLAMTXId(String lsTXIDValue) {
		boolean isOLAMTXId = false;
		if (lsTXIDValue.contains("STUB_VALIDATION")
				|| lsTXIDValue.contains("OLAM_")
				|| lsTXIDValue.contains("_CEF_NULL")) {
			isOLAMTXId = true;
		}
		return isOLAMTXId;
	}

	/**
	 * Replaces the request's whole metadata with a new list, so afterwards only the TXID and
	 * script keys remain on it. Callers stamp the request before taking the copy that goes into
	 * the new image.
	 */
	private static void addScriptInfoToMetaData(String lsTXIDValue,
			ServiceImage si, Request req, ScriptInfo passedScriptInfoFromQC) {
		System.out
				.println("&&&&&&&&&&&&&&&&&&&&&&&&&&&&& - addScriptInfoToMetaData():lsTXIDValue::"
						+ lsTXIDValue);
		ParameterList pList = new ParameterList();
		pList.setParameterValue("STUB_VALIDATION_KEY_TXID", lsTXIDValue);
		pList.setParameterValue("SCRIPT_ID", passedScriptInfoFromQC.getScriptId());
		pList.setParameterValue("LOGINDATA", passedScriptInfoFromQC.getLoginData());
		pList.setParameterValue("RELEASE", passedScriptInfoFromQC.getRelease());
		pList.setParameterValue("SCRIPTDESC", passedScriptInfoFromQC.getScriptDesc());
		if (isMorethanOneScriptHaveSameLoginData(passedScriptInfoFromQC)) {
			pList.setParameterValue("multipleScriptsExist", "true");
			pList.setParameterValue("multipleScriptsCount",
					String.valueOf(passedScriptInfoFromQC.getSameLoginDataScripts()
							.size()));
			addAdditionalScriptInfo(pList,
					passedScriptInfoFromQC.getSameLoginDataScripts());
		}

		req.setMetaData(pList);
	}

	/**
	 * Numbers the extra scripts from 2 because the primary script uses the unnumbered keys: with
	 * two extra scripts the keys are SCRIPT_ID_2, SCRIPTDESC_2, SCRIPT_ID_3 and SCRIPTDESC_3, and
	 * multipleScriptsCount is 2.
	 */
	private static void addAdditionalScriptInfo(ParameterList pList,
			List<ScriptInfo> additionalScriptInfos) {
		int index = 2;
		for (ScriptInfo eachAdditionalScriptIno : additionalScriptInfos) {
			pList.setParameterValue("SCRIPT_ID_" + index,
					eachAdditionalScriptIno.getScriptId());
			pList.setParameterValue("SCRIPTDESC_" + index,
					eachAdditionalScriptIno.getScriptDesc());

			index++;
		}

	}

	/**
	 * A null sameLoginDataScripts list counts the same as an empty one.
	 */
	private static boolean isMorethanOneScriptHaveSameLoginData(
			ScriptInfo passedScriptInfoFromQC) {
		boolean isMorethanOneScriptHaveSameLoginData = false;
		if ((passedScriptInfoFromQC.getSameLoginDataScripts() != null)
				&& (passedScriptInfoFromQC.getSameLoginDataScripts().size() >= 1)) {
			isMorethanOneScriptHaveSameLoginData = true;
		}
		return isMorethanOneScriptHaveSameLoginData;
	}

	/**
	 * Collects candidate OLAM keys: values made only of digits and longer than 8 characters, so
	 * 123456789 is kept while 12345678 and 12345678A are not. Duplicates are kept, and
	 * getScriptForOLAMBill reads the list later.
	 */
	private static void addParameterValueForOLAMMatch(String paramValue) {
		if (StringUtils.isNumeric(paramValue) && paramValue.length() > 8) {
			System.out.println("OLAM Key added - " + paramValue);
			olamKeyList.add(paramValue);
		}
	}

	/**
	 * Builds one row for a kept transaction. The key text lists each EQUALS argument as name=value
	 * || , skipping null, blank and __NULL values, so arguments a=1 and b=__NULL give a=1 || . The
	 * length test runs before each append, so the text can pass 2000 characters by one argument,
	 * and only the known-script branch cuts it to 1999. Each appended value is also offered as an
	 * OLAM key.
	 */
	private static void addTransactionMapping(Transaction extractedTx,
			ScriptInfo scriptInfo, String stubValidationKey,
			String bckendType, String backendName) {
		TransactionMappingData mapping = null;
		String operationName = extractedTx.getRequest().getOperation();
		StringBuffer keyParams = new StringBuffer();
		ParameterList params = extractedTx.getRequest().getArguments();
		if (params != null) {
			for (int index = 0; index < params.size(); index++) {
				Parameter param = params.get(index);
				String value = param.getValue();
				if (value == null || "__NULL".equalsIgnoreCase(value)
						|| value.trim().length() == 0
						|| keyParams.toString().length() >= 2000) {

				} else {
					Object type = param.getType();
					if (type instanceof ArgumentType) {
						ArgumentType argType = (ArgumentType) type;
						ArgumentType.Operator operator = argType.getOperator();

						String opName = operator.name();
						if (opName.equals("EQUALS")) {
							keyParams.append(param.getName() + "=" + value
									+ " || ");
							// For OLAM BILL Search
							addParameterValueForOLAMMatch(value);
						}
					}
				}

			}
		}
		// Without a script the row is still added, with EMPTY as its script id, login data and
		// release.
		if (scriptInfo != null) {
			String keyparams = keyParams.toString();
			if (keyparams.length() > 2000) {
				keyparams = keyparams.substring(0, 1999);
			}
			mapping = new TransactionMappingData(stubValidationKey,
					scriptInfo.getScriptId(), scriptInfo.getLoginData(),
					scriptInfo.getRelease(), backendName, operationName,
					keyparams, bckendType, params.size());
		} else {
			mapping = new TransactionMappingData(stubValidationKey, "EMPTY",
					"EMPTY", "EMPTY", backendName, operationName,
					keyParams.toString(), bckendType, params.size());
		}

		transactionMapping.add(mapping);
	}

	/**
	 * Tests existence only, so a directory path also passes.
	 */
	private static boolean checkforFileExists(String checkThisFile) {
		File myVSIFile = new File(checkThisFile);
		boolean isFileExists = false;
		if (myVSIFile.exists()) {
			isFileExists = true;
		}
		return isFileExists;
	}

	/**
	 * True only for a name whose last extension is vsi in any case and that does not start with
	 * that dot: a.VSI passes, while .vsi and a.vsi.bak fail.
	 */
	private static boolean getFileExtension(File file) {
		String fileName = file.getName();
		if (fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0) {
			if (fileName.substring(fileName.lastIndexOf(".") + 1)
					.equalsIgnoreCase("vsi")) {
				return true;

			}
		}
		return false;

	}

	// Moves the file into an "Original" sub folder; returns the new path, or "" if the move failed
	private static String moveVSIFile(String vsiFilePathName) {
		// The Original folder is created beside the image. When renameTo fails nothing is moved,
		// and the caller's existence check skips the image.
		String newFilePath = "";
		File currentVsiFile = new File(vsiFilePathName);
		File vsiOriginalDir = new File(currentVsiFile.getParent() + "/Original");
		if (!vsiOriginalDir.exists()) {
			vsiOriginalDir.mkdirs();
		}
		if (currentVsiFile.renameTo(new File(vsiOriginalDir, currentVsiFile
				.getName()))) {
			currentVsiFile = new File(vsiOriginalDir.getPath() + "/"
					+ currentVsiFile.getName());
			newFilePath = currentVsiFile.getPath();
		}

		return newFilePath;

	}

	/**
	 * Mapping-pass helper: splits the TXID on ##### and takes the text after the 9-character
	 * SESSIONID prefix and the 7-character LOGINID prefix. For X#####SESSIONIDs1#####LOGINIDu1 it
	 * records s1 -> u1 in SessionIdMap; without a session part nothing is recorded and the request
	 * is printed.
	 */
	private static void updateSessionLoginInfo(String lsTXIDValue,
			String vsiName, String operation,Request req) {
		String sessionID = null;
		String loginID = null;
		// Split the TXID value into its SESSIONID / LOGINID parts
		String[] lsActualTransactionSplit = lsTXIDValue.split("#####");
		for (int index = 0; index < lsActualTransactionSplit.length; index++) {
			String temp = lsActualTransactionSplit[index];

			if (temp.contains("SESSIONID")) {
				sessionID = temp.substring(9);
			}
			if (temp.contains("LOGINID")) {
				loginID = temp.substring(7);

			}

		}
		if (sessionID != null) {
			SessionIdMap.setSessionIdLoginId(sessionID, loginID);
		}
		
		if (sessionID == null){
			System.out.println("  **************************** updateSessionLoginInfo lsTXIDValue NULL vsiFilePath:" + vsiName +"    operation:"+operation+ "    size:"+req.getArguments().size());
		}

	}

	/**
	 * True when the TXID contains the CEF sentinel pair for null session and login.
	 */
	private static boolean isCEFCall(String lsTXIDValue) {
		boolean isCefCall = false;
		if (lsTXIDValue.contains("#####SESSIONID_CEF_NULL#####LOGINID_CEF_NULL")) {
			isCefCall = true;
		}
		return isCefCall;

	}

	/**
	 * Second check after getSciprInfo. The session part is cut to its first two !-separated pieces
	 * when it has three or more, so SESSIONIDa!b!c gives a!b, while a!b stays unchanged. The check
	 * passes when the session is absent or a null sentinel, or when the script's stored session id
	 * contains it; otherwise the caller drops the transaction.
	 */
	private static boolean isValidSessionIdNEW(String lsTXIDValue, Request req,
			String BEType, String BEName,
			ScriptInfo passedScriptInfoFromQC) {
		System.out
				.println("isValidSessionId loginData- entering inside - 0:logindata/txid"
						+ passedScriptInfoFromQC.getLoginData() + "/" + lsTXIDValue);
		System.out
				.println("isValidSessionId loginData- entering inside - 1:logindata/txid"
						+ passedScriptInfoFromQC.getLoginData() + "/" + lsTXIDValue);

		String[] lsActualTransactionSplit = lsTXIDValue.split("#####");
		String sessionID = null;
		for (int index = 0; index < lsActualTransactionSplit.length; index++) {
			String temp = lsActualTransactionSplit[index];

			if (temp.contains("SESSIONID")) {
				String tempSessionId = temp.substring(9);
				if (tempSessionId.indexOf("!") != -1) {
					String[] tempSessionIDSplit = tempSessionId.split("!");
					if (tempSessionIDSplit.length >= 3) {
						tempSessionId = tempSessionIDSplit[0] + "!"
								+ tempSessionIDSplit[1];
					}
				}
				sessionID = tempSessionId;

			}

		}

		// Check the Session ID is matching or not
		if ((sessionID == null)
				|| (sessionID.trim().length() == 0)
				|| ("SESSIONID_NULL".equalsIgnoreCase(sessionID))
				|| ("_CEF_NULL".equalsIgnoreCase(sessionID))
				|| ("null".equalsIgnoreCase(sessionID))) {
			System.out
					.println("isValidSessionId loginData- entering inside - 2:- return TRUE LoginData/Operation/TXID :" +
							passedScriptInfoFromQC.getLoginData() + "/" + req.getOperation() +"/"+lsTXIDValue);
			return true;
		} else if ((passedScriptInfoFromQC.getSessionId() != null)
				&& (passedScriptInfoFromQC.getSessionId().contains(sessionID))) {
			System.out
					.println("isValidSessionId loginData- entering inside - 3:- return TRUE LoginData/Operation/TXID :" +
							passedScriptInfoFromQC.getLoginData() + "/" + req.getOperation() +"/"+ lsTXIDValue);
			return true;
		}
		System.out
				.println("isValidSessionId loginData- entering inside - 4: - return FALSE LoginData/Operation/TXID :" +
						passedScriptInfoFromQC.getLoginData() + "/" + req.getOperation() +"/"+ lsTXIDValue);
			
		return false;

	}

	/**
	 * Resolves the script for a transaction's TXID. A TXID outside the accepted family gives null.
	 * A session found in scriptInfoBySessionID wins at once, and any other real session gives
	 * null. Only absent or sentinel sessions go on to login-based lookups: loginDataMap by login,
	 * the SessionIdMap login when the login is blank or a null/CEF marker, the request arguments
	 * through getScriptFromLoginId, then the BAN-derived caches by login and by session.
	 */
	private static ScriptInfo getSciprInfo(String lsTXIDValue, Request req,
			String BEType, String BEName) {
		ScriptInfo scriptInfo = null;
		if ((lsTXIDValue != null) && (lsTXIDValue.trim().length() != 0)) {
			if ((DSS != null) && ("YES".equalsIgnoreCase(DSS))) {
				if (!isDSSTXId(lsTXIDValue)) {
					return null;
				}
			} else {
				if (!isOLAMTXId(lsTXIDValue)) {
					return null;
				}
			}
		} else {
			return null;
		}

		String sessionID = null;
		String loginID = null;

		// Session parsing matches isValidSessionIdNEW, so the key looked up here is the same value
		// that method later compares.
		String[] lsActualTransactionSplit = lsTXIDValue.split("#####");
		for (int index = 0; index < lsActualTransactionSplit.length; index++) {
			String temp = lsActualTransactionSplit[index];
			if (temp.contains("SESSIONID")) {
				String tempSessionId = temp.substring(9);
				if (tempSessionId.indexOf("!") != -1) {
					String[] tempSessionIDSplit = tempSessionId.split("!");
					if (tempSessionIDSplit.length >= 3) {
						tempSessionId = tempSessionIDSplit[0] + "!"
								+ tempSessionIDSplit[1];
					}
				}
				sessionID = tempSessionId;

			}
			if (temp.contains("LOGINID")) {
				loginID = temp.substring(7);

			}
		}

		scriptInfo = scriptInfoBySessionID.get(sessionID);
		if (scriptInfo != null) {
			System.out
					.println("##### EV TEST 1 :  lsTXIDValue :  " + lsTXIDValue);
			return scriptInfo;
		}

		boolean isValidSessionId = false;

		// A session that was not found and is longer than 30 characters is rejected before any
		// login lookup.
		if ((sessionID != null) && (sessionID.trim().length() > 30)) {
			isValidSessionId = true;
		}

		if (isValidSessionId) {
			System.out
					.println("##### EV TEST 2  :  lsTXIDValue :  " + lsTXIDValue);
			return null;
		}

		boolean isNULLSessionId = false;

		if ((sessionID == null) || (sessionID.trim().length() == 0)
				|| ("SESSIONID_NULL".equalsIgnoreCase(sessionID))
				|| ("_CEF_NULL".equalsIgnoreCase(sessionID))
				|| ("null".equalsIgnoreCase(sessionID))) {
			isNULLSessionId = true;
		}

		// Shorter non-sentinel sessions are rejected too, so past this point the session is always
		// absent or a sentinel.
		if (!isNULLSessionId) {
			return null;
		}

		System.out.println("##### EV TEST 3  :  lsTXIDValue :  " + lsTXIDValue);
		scriptInfo = loginDataMap.get(loginID);
		if (scriptInfo != null) {

			return scriptInfo;
		}

		// After the direct login lookup fails, a blank or null/CEF-marked login is replaced by the
		// login that SessionIdMap holds for the session.
		if ((loginID == null) || (loginID.trim().length() == 0)
				|| loginID.contains("null") || loginID.contains("NULL")
				|| loginID.contains("CEF") || loginID.contains("cef")) {
			// Fall back to the login id recorded for this session
			loginID = SessionIdMap.getLoginId(sessionID);
			scriptInfo = loginDataMap.get(loginID);
			if (scriptInfo != null) {
				return scriptInfo;
			}
		}

		// 1. Try with the request arguments
		if (scriptInfo == null) {
			String s = "";
			scriptInfo = getScriptFromLoginId(req, lsTXIDValue, sessionID,
					loginID);

			if (scriptInfo != null) {
				System.out
						.println("77777777  getScriptFromLoginId(req); - operation:"
								+ req.getOperation() + "    ID:" + req.getId()
								+ "    scriptInfo:" + scriptInfo);
			}
		}

		// 2. Try with the loginIdScriptInfoMap_1
		if (scriptInfo == null) {

			// These caches are filled by getLoginDataFromBANMapping, so they can hold pairs found
			// while resolving earlier transactions of the same date.
			scriptInfo = loginIdScriptInfoMap_1.get(loginID);
			if (scriptInfo != null) {
				System.out
						.println("**************  loginIdScriptInfoMap_1.get(loginID)  - operation:"
								+ req.getOperation() + "    ID:" + req.getId()
								+ "  loginID:" + loginID + "  sessionID:"
								+ sessionID + "    scriptInfo:" + scriptInfo);
				return scriptInfo;
			}
			String mappedLoginID = sessionIdloginIdMap_1.get(sessionID);
			scriptInfo = loginIdScriptInfoMap_1.get(mappedLoginID);

			if (scriptInfo != null) {
				System.out
						.println("**************  sessionIdloginIdMap_1.get(sessionID); loginIdScriptInfoMap_1.get(loginID)  - operation:"
								+ req.getOperation()
								+ "    ID:"
								+ req.getId()
								+ "  loginID:"
								+ loginID
								+ "  mappedLoginID:"
								+ mappedLoginID
								+ "  sessionID:"
								+ sessionID
								+ "    scriptInfo:" + scriptInfo);
				return scriptInfo;
			}
		}

		return scriptInfo;
	}

	/**
	 * Exact BAN lookup for one argument value. On a hit it caches session -> login and login ->
	 * script in the _1 maps, so later transactions with the same login or session can resolve
	 * without a BAN argument.
	 */
	private static ScriptInfo getLoginDataFromBANMapping(String argumentValue,
			Request req, String txID, String sessionID, String loginID) {
		ScriptInfo scriptInfo = null;
		String loginData = null;
		loginData = ban2loginIdMap.get(argumentValue);
		if (loginData != null) {
			scriptInfo = loginDataMap.get(loginData);

			if (scriptInfo != null) {
				// Populate the sessionIdloginIdMap_1
				sessionIdloginIdMap_1.put(sessionID, loginData);

				// Populate the loginIdScriptInfoMap_1
				loginIdScriptInfoMap_1.put(loginData, scriptInfo);

				System.out
						.println("***********************  getLoginDataFromBANMapping()- operation:"
								+ req.getOperation()
								+ "    BAN :"
								+ argumentValue
								+ "    LoginData:"
								+ loginData
								+ "  sessionIdloginIdMap_1.put(sessionID,loginData);"
								+ sessionID
								+ ":-->:"
								+ loginData
								+ "  loginIdScriptInfoMap_1.put(loginData, scriptInfo);"
								+ loginData + ":-->:" + scriptInfo);

			}

		}
		return scriptInfo;
	}

	/**
	 * Rewrites one web-services image. The file is first moved into Original and read from there;
	 * a new image with the same name, version and unknown-request responses is built from the kept
	 * transactions and written at the old path. On any exception the recorded file is moved back
	 * to the image folder, so the folder again holds the recorded image.
	 */
	private static void readImageFileWEB(String vsiFilePath,String backendType) {
		String lsVSIExtractedFile = vsiFilePath;
		// 0. Move BE files in Original
		vsiFilePath = moveVSIFile(vsiFilePath);
		String lsTXIDValue = "";

		if (checkforFileExists(vsiFilePath)) {

			try {
				ServiceImage si = ServiceImageContext
						.readServiceImage(vsiFilePath);

				// 1. Create/copy the service image structure
				// Create new Service Image
				ServiceImage newSi = new ServiceImage();
				newSi.setName(si.getName());
				newSi.setCreated(new Date());
				newSi
						.setNotes("This service image generated using Extracted transactions from the "
								+ si.getName() + ":" + si.getId()
								+ " , based on the stubValidation DB data");
				newSi.setLastModified(new Date());
				newSi.setVersion(si.getVersion());
				newSi.setUnknownConversationalRequestResponse(si
						.getUnknownConversationalRequestResponse());
				newSi.setUnknownStatelessRequestResponse(si
						.getUnknownStatelessRequestResponse());


				List<TransactionNode> stTxs = si.getStatelessTransactions();
				for (TransactionNode tn : stTxs) {

					Request metaReq = tn.getRequest();
					// REST-style operations in images whose name starts with CSI_ are left out of
					// the new image entirely; not even the fallback node is added for them.
					if (si.getName().startsWith("CSI_")
							&& (metaReq.getOperation().startsWith("GET")
									|| metaReq.getOperation().startsWith("POST")
									|| metaReq.getOperation().startsWith("DELETE") || metaReq
									.getOperation().startsWith("PUT"))) {

						// REST called.. just ignore it
						System.out.println("REST Call ignored {"
								+ si.getName() + "} operation{"
								+ metaReq.getOperation() + "}");
						continue;
					}

					List<Transaction> spTxs = tn.getSpecifics();

					// 2. Create new transaction and add as child
					CustomTransactionNode newTn = null;
					for (Transaction tx : spTxs) {
						// 3. evaluate for each transaction
						Request req = tx.getRequest();
						ParameterList metaparamList = req.getMetaData();
						lsTXIDValue = metaparamList
								.get("STUB_VALIDATION_KEY_TXID");

						// A transaction is kept only when a script is found and its session check
						// passes.
						ScriptInfo passedScriptInfoFromQC = getSciprInfo(
								lsTXIDValue, req, "WEB", si.getName());

						if ((passedScriptInfoFromQC != null)
								&& (isValidSessionIdNEW(lsTXIDValue, req,
										"WEB", si.getName(), passedScriptInfoFromQC))
								) {

							addScriptInfoToMetaData(lsTXIDValue, si, req,
									passedScriptInfoFromQC);
							if (newTn == null) {
								newTn = new CustomTransactionNode();
							}
							Transaction extractedTx = tx.createCopy();
							// The copy is linked to the new node, which is created on the first
							// kept transaction of this node.
							extractedTx.setParentTransaction(newTn);
							addTransactionMapping(tx, passedScriptInfoFromQC,
									lsTXIDValue, backendType, si.getName());

						}

					}

					// If this node has at least one transaction, then only
					// ass the transaction to image
					if (newTn != null) {
						// The node keeps the recorded node-level request and copies of all its
						// responses; only its specific transactions are filtered.
						List<Response> responses = tn.getResponses();
						for (Response response : responses) {
							newTn.addResponse(response.createCopy());
						}
						newTn.setRequest(metaReq);
						newSi.addStatelessTransaction(newTn);
					} else {
						// This is scenariowhere, there is normal api which is
						// not specific for any master/transactional calls
						// ast add atr least 1 transaction to this nove node
						newTn = new CustomTransactionNode();
						// No transaction was kept: the node is still added, with a copy of its
						// first specific transaction only, or none if it had no specifics, so the
						// operation stays in the image.
						Iterator<Transaction> iterator = spTxs.iterator();
						if (iterator.hasNext()) {
							Transaction tx = iterator.next();
							Request req = tx.getRequest();
							Transaction extractedTx = tx.createCopy();
							extractedTx.setParentTransaction(newTn);

							System.out
									.println("::: Adding at least one Transaction per NodeBEName/OperartionName/size/lsVSIExtractedFile   "
											+ si.getName()
											+ "/"
											+ req.getOperation()
											+ "/"
											+ req.getArguments().size()
											+ "/"
											+ lsVSIExtractedFile);
						}

						List<Response> responses = tn.getResponses();
						for (Response response : responses) {
							newTn.addResponse(response.createCopy());
						}
						newTn.setRequest(metaReq);
						newSi.addStatelessTransaction(newTn);
					}

				}

				// write this out as a new service image in place of the
				// original file
				ServiceImageContext.writeXML(lsVSIExtractedFile, newSi);

			} catch (Exception ex) {
				System.out.println("ERROR occured :" + ex.getMessage());
				ex.printStackTrace();
				// Returns the recorded image from Original to the image folder so the date folder
				// is left with the recorded copy.
				moveSignleFile(new File(vsiFilePath), new File(lsVSIExtractedFile).getParentFile());
			}

		}

	}

	/**
	 * Same rewrite as readImageFileWEB for the other backends, with two differences: there is no
	 * REST skip, and transactions without arguments are always kept, with no TXID or script lookup
	 * and no mapping row.
	 */
	private static void readImageFileEJB(String vsiFilePath,String backendType) {

		String lsVSIExtractedFile = vsiFilePath;
		// 0. Move BE files in Original
		vsiFilePath = moveVSIFile(vsiFilePath);
		String lsTXIDValue = "";

		if (checkforFileExists(vsiFilePath)) {

			try {
				ServiceImage si = ServiceImageContext
						.readServiceImage(vsiFilePath);

				// 1. Create/copy the service image structure
				// Create new Service Image
				ServiceImage newSi = new ServiceImage();
				newSi.setName(si.getName());
				newSi.setCreated(new Date());
				newSi
						.setNotes("This service image generated using Extracted transactions from the "
								+ si.getName() + ":" + si.getId());
				newSi.setLastModified(new Date());
				newSi.setVersion(si.getVersion());
				newSi.setUnknownConversationalRequestResponse(si
						.getUnknownConversationalRequestResponse());
				newSi.setUnknownStatelessRequestResponse(si
						.getUnknownStatelessRequestResponse());

				List<TransactionNode> stTxs = si
						.getStatelessTransactions();
				for (TransactionNode tn : stTxs) {

					List<Transaction> spTxs = tn
							.getSpecifics();

					// 2. Create new transaction and add as child
					CustomTransactionNode newTn = null;
					// The node-level request is reused unchanged for the new node.
					Request metaReq = tn.getRequest();
					for (Transaction tx : spTxs) {

						// 3. evaluate for each transaction
						Request req = tx.getRequest();

						if (req.getArguments().size() == 0) {
							System.out
									.println(":::ZERO Args BEName/OperartionName"
											+ si.getName() + "/"
											+ req.getOperation());
							Transaction extractedTx = tx.createCopy();
							if (newTn == null) {
								newTn = new CustomTransactionNode();
							}
							extractedTx.setParentTransaction(newTn);
						} else {

							ParameterList metaparamList = req.getMetaData();
							lsTXIDValue = metaparamList
									.get("STUB_VALIDATION_KEY_TXID");

							ScriptInfo passedScriptInfoFromQC = getSciprInfo(
									lsTXIDValue, req, "JAVA", si.getName());

							if ((passedScriptInfoFromQC != null)
									&& (isValidSessionIdNEW(lsTXIDValue, req,
											"JAVA", si.getName(), passedScriptInfoFromQC)
											)) {
								addScriptInfoToMetaData(lsTXIDValue, si, req,
										passedScriptInfoFromQC);
								// 4. Create copy of "Transaction" for Good
								// Transaction which will used as new transaction
								Transaction extractedTx = tx.createCopy();
								if (newTn == null) {
									newTn = new CustomTransactionNode();
								}
								extractedTx.setParentTransaction(newTn);

								addTransactionMapping(tx,
										passedScriptInfoFromQC, lsTXIDValue,
										backendType, si.getName());

								System.out.println("LISA TX ID" + tx.getId() + "/"
										+ req.getOperation());
							}
						}
					} // Tx Loop completed

					// If this node has at least one transcation, then only
					// ass the transaction to image
					if (newTn != null) {
						// Add the RESPONSE into node
						List<Response> responses = tn.getResponses();
						for (Response response : responses) {
							newTn.addResponse(response.createCopy());
						}

						newTn.setRequest(metaReq);
						// Add the image
						newSi.addStatelessTransaction(newTn);

					} else {
						// This is scenario where, there is normal api which is
						// not specific for any master/transactional calls
						// ast add atr least 1 transaction to this nove node
						newTn = new CustomTransactionNode();
						// Reached only when the node had no argument-less transaction and none
						// matched a script; the node is kept with its first specific only.
						Iterator<Transaction> iterator = spTxs.iterator();
						if (iterator.hasNext()) {
							Transaction tx = iterator.next();
							Request req = tx.getRequest();
							Transaction extractedTx = tx.createCopy();
							extractedTx.setParentTransaction(newTn);

							System.out
									.println("::: Adding at least one Transaction per NodeBEName/OperartionName/size /lsVSIExtractedFile  "
											+ si.getName()
											+ "/"
											+ req.getOperation()
											+ "/"
											+ req.getArguments().size()
											+ "/"
											+ lsVSIExtractedFile);

						}

						List<Response> responses = tn.getResponses();
						for (Response response : responses) {
							newTn.addResponse(response.createCopy());
						}
						newTn.setRequest(metaReq);
						// Add the image
						newSi.addStatelessTransaction(newTn);
					}

				}

				// write this out as a new service image in place of the
				// original file
				ServiceImageContext.writeXML(lsVSIExtractedFile, newSi);

			} catch (Exception ex) {
				System.out.println("ERROR occured :" + ex.getMessage());
				ex.printStackTrace();
				moveSignleFile(new File(vsiFilePath), new File(lsVSIExtractedFile).getParentFile());
			}

		}

	}

	/**
	 * Delegates to TestScriptDB for the date range; the end date is null when SystemDate is TRUE.
	 */
	private static Map<String, ScriptInfo> getScriptInfoBySessionID(String lsProcessDate,
			String recordingEndDate) {
		Map<String, ScriptInfo> scriptInfoMap = TestScriptDB.getScriptInfoBySessionID(lsProcessDate,recordingEndDate);
		return scriptInfoMap;
		
	}
	
	/**
	 * Loads the scripts keyed by login data for the date range; this map is the target of every
	 * login, BAN and argument lookup.
	 */
	private static Map<String, ScriptInfo> getScriptInfoMap(String lsProcessDate,
			String recordingEndDate) {

		Map<String, ScriptInfo> tempMap = TestScriptDB.getScriptInfoFromQC(lsProcessDate,recordingEndDate);

		return tempMap;
	}

	/**
	 * Scans the EQUALS arguments in order and returns the first value that resolves, trying login
	 * data inside the value first and then an exact BAN match. Null values and other operators are
	 * ignored.
	 */
	private static ScriptInfo getScriptFromLoginId(Request req, String txid,
			String sessionID, String loginID) {

		ParameterList params = req.getArguments();
		if (params == null) {
			return null;
		}

		for (int index = 0; index < params.size(); index++) {
			Parameter param = params.get(index);
			Object type = param.getType();
			if (type instanceof ArgumentType) {
				ArgumentType argType = (ArgumentType) type;
				ArgumentType.Operator operator = argType.getOperator();

				String opName = operator.name();
				if (opName.equals("EQUALS")) {
					String value = param.getValue();
					if (value != null) {

						ScriptInfo scriptInfo = isScriptMapContainsloginData(
								value, req, txid);
						if (scriptInfo != null) {
							return scriptInfo;
						}
						scriptInfo = getLoginDataFromBANMapping(
								value, req, txid, sessionID, loginID);
						if (scriptInfo != null) {
							return scriptInfo;
						}
					}

				}
			}
		}
		return null;
	}

	/**
	 * Tries an exact login-data key, then every login-data key contained in the value, then any
	 * known BAN contained in the value. The substring scan does not stop at a hit, so with several
	 * matches the last one in HashMap iteration order wins, and that order is unspecified.
	 */
	private static ScriptInfo isScriptMapContainsloginData(String value,
			Request req, String txID) {

		ScriptInfo scritpInfo = null;

		if (loginDataMap.keySet().contains(value)) {
			scritpInfo = loginDataMap.get(value);
		}

		if (scritpInfo == null) {
			// There is possibiliyt loginId might be appanded at the end, so
			// check for any of the login data is presnet in the value
			Iterator<String> allLoginData = loginDataMap.keySet().iterator();
			String loginData = null;
			while (allLoginData.hasNext()) {
				loginData = allLoginData.next();
				if (loginData != null && value.contains(loginData)) {
					scritpInfo = loginDataMap.get(loginData);
					System.out
							.println("##############  isScriptMapContainsloginData(String value,Request req); - operation:"
									+ req.getOperation()
									+ "    Argument Value:"
									+ value
									+ "    LoginData:"
									+ loginData
									+ "    ID:"
									+ req.getId()
									+ "    TXID:"
									+ txID
									+ "    scriptInfo:"
									+ scritpInfo);
				}

			}

			if (scritpInfo == null) {
				scritpInfo = getLoginFromBAN2LoginIdMap(value, req);
			}

			return scritpInfo;
		}

		return scritpInfo;
	}

	/**
	 * Returns at the first BAN contained in the value, even when that BAN's login has no script,
	 * so a later BAN that would resolve is not tried.
	 */
	private static ScriptInfo getLoginFromBAN2LoginIdMap(String banParamValue,
			Request req) {
		Iterator<String> allBANNumbers = ban2loginIdMap.keySet().iterator();
		String banNumber = null;
		ScriptInfo scriptInfo = null;
		String loginData = null;
		while (allBANNumbers.hasNext()) {
			banNumber = allBANNumbers.next();
			if (banNumber != null && banParamValue.contains(banNumber)) {
				loginData = ban2loginIdMap.get(banNumber);
				if (loginData != null) {
					scriptInfo = loginDataMap.get(loginData);
					if (scriptInfo != null) {
						System.out
								.println("##############  getLoginFromBAN2LoginIdMap(String banParamValue)- operation:"
										+ req.getOperation()
										+ "    banParamValue Value:"
										+ banParamValue
										+ "    LoginData:"
										+ loginData
										+ "    scriptInfo:" + scriptInfo);

					}
				}
				return scriptInfo;

			}
		}

		return null;
	}

	/**
	 * Finds a login id in an EQUALS argument containing mobile=; the value must split on = into
	 * exactly two parts, so mobile=u1 gives u1 and mobile=u1=x is skipped.
	 */
	private static String getLoginID(Request req, String lsTXIDValue) {
		String loginID = null;
		ParameterList params = req.getArguments();
		if (params != null) {
			for (int index = 0; index < params.size(); index++) {
				Parameter param = params.get(index);
				Object type = param.getType();
				if (type instanceof ArgumentType) {
					ArgumentType argType = (ArgumentType) type;
					ArgumentType.Operator operator = argType.getOperator();

					String opName = operator.name();
					if (opName.equals("EQUALS")) {
						String value = param.getValue();
						if (value != null && value.contains("mobile=")) {
							String[] loginIdSplit = value.split("=");
							if (loginIdSplit.length == 2) {
								loginID = loginIdSplit[1];
								System.out
										.println("##############  mapBAN2LoginId ---> getLoginID - loginID:"
												+ loginID);
								return loginID;
							}

						}

					}
				}
			}

		}
		return loginID;

	}

	/**
	 * Reads the BAN from the first response body: split on commas, the first part must contain the
	 * login id and the second must contain ou=. For the body uid=u1,ou=12345 and login u1 the
	 * result is 12345, the text after the first = of the second part.
	 */
	private static String getBANNumber(String loginId, Transaction tx,
			Request request) {
		List<Response> responses = tx.getResponses();
		if (responses != null && responses.size() >= 1) {
			Response response = responses.get(0);
			if (response != null) {
				String strResponse = response.getBodyAsString();
				String[] splitRespone = strResponse.split(",");
				if (splitRespone != null && splitRespone.length >= 2) {
					String resLoginId = splitRespone[0];
					String resBANNumber = splitRespone[1];

					if (resLoginId != null && resLoginId.trim().length() != 0
							&& resLoginId.contains(loginId)
							&& resBANNumber != null
							&& resBANNumber.trim().length() != 0
							&& resBANNumber.contains("ou=")) {
						String[] banSplit = resBANNumber.split("=");
						if (banSplit != null && banSplit.length >= 2) {
							String BANNumber = banSplit[1];
							System.out
									.println("##############  mapBAN2LoginId ---> getBANNumber - BANNumber:"
											+ BANNumber);
							return BANNumber;

						}
					}

				}

			}
		}
		return null;
	}

	/**
	 * Mapping-pass hook: only an image whose name contains LDAP and a request for
	 * LDAPConnection.search add a BAN -> login entry, and only when both the login argument and
	 * the response BAN are found. A later pair for the same BAN replaces the earlier one.
	 */
	private static void mapBAN2LoginId(String image, Request request,
			String lsTXIDValue, Transaction tx) {
		if (image.contains("LDAP")
				&& request.getOperation().equals("LDAPConnection.search")) {
			System.out
					.println("##############  mapBAN2LoginId - 0:" + lsTXIDValue);
			// Get the loginID from the argument of the request form Arguments
			String loginID = getLoginID(request, lsTXIDValue);
			if (loginID != null && loginID.trim().length() != 0) {
				String banNumber = getBANNumber(loginID, tx, request);
				if (banNumber != null && banNumber.trim().length() != 0) {
					// add the loginId to BAn maaping
					System.out.println("###### BAN : " + banNumber
							+ " ######### Login : " + loginID);
					ban2loginIdMap.put(banNumber, loginID);
					System.out
							.println("##############  loginIdFromTXIDNULL mapBAN2LoginId(String image, Request request,String lsTXIDValue,Transaction tx); - banNumber:"
									+ banNumber
									+ "    LoginData:"
									+ loginID
									+ "    ID:"
									+ request.getId()
									+ "    TXID:"
									+ lsTXIDValue);
				}
			}

		}
	}

	/**
	 * Returns the OLAM script for the first EQUALS argument that is all digits, longer than 8
	 * characters and present in olamKeyList; otherwise null.
	 */
	private static ScriptInfo getScriptForOLAMBill(Request req, String txid,
			String sessionID, String loginID) {

		ParameterList params = req.getArguments();
		if (params == null) {
			return null;
		}

		for (int index = 0; index < params.size(); index++) {
			Parameter param = params.get(index);
			Object type = param.getType();
			if (type instanceof ArgumentType) {
				ArgumentType argType = (ArgumentType) type;
				ArgumentType.Operator operator = argType.getOperator();

				String opName = operator.name();
				if (opName.equals("EQUALS")) {
					String value = param.getValue();
					if (value != null && StringUtils.isNumeric(value)
							&& value.length() > 8) {
						if (olamKeyList.contains(value)) {
							System.out.println("OLAM Key found for " + value);
							// For OLAMBILL return olamScriptInfo
							return getOLAMBillScriptInfo(value);

						}

					}
				}
			}
		}
		return null;
	}

	/**
	 * Builds a script info from fixed strings, the matched key placed inside the login data, and
	 * the configured release name; a new object is made for each match.
	 */
	private static ScriptInfo getOLAMBillScriptInfo(String loginData) {
		return new ScriptInfo("OLAM_BILL_scriptId", "OLAM_BILL_loginData_"
				+ loginData, lsReleaseName, "OLAM_BILL_scriptDesc",
				"OLAM_BILL_sessionId",null,"","");

	}

	/**
	 * Rewrites the OLAM-BILL image like readImageFileEJB, but every transaction with arguments
	 * gets the same fixed TXID and is kept only when one of its arguments is a key collected from
	 * the other images; no session check is applied.
	 */
	private static void readImageFileOLAM(String vsiFilePath, String backendType){

		String lsVSIExtractedFile = vsiFilePath;
		// 0. Move BE files in Original
		vsiFilePath = moveVSIFile(vsiFilePath);
		String lsTXIDValue = "";

		if (checkforFileExists(vsiFilePath)) {

			try {
				ServiceImage si = ServiceImageContext
						.readServiceImage(vsiFilePath);

				// 1. Create/copy the service image structure
				// Create new Service Image
				ServiceImage newSi = new ServiceImage();
				newSi.setName(si.getName());
				newSi.setCreated(new Date());
				newSi
						.setNotes("This service image generated using Extracted transactions from the "
								+ si.getName() + ":" + si.getId());
				newSi.setLastModified(new Date());
				newSi.setVersion(si.getVersion());
				newSi.setUnknownConversationalRequestResponse(si
						.getUnknownConversationalRequestResponse());
				newSi.setUnknownStatelessRequestResponse(si
						.getUnknownStatelessRequestResponse());

				List<TransactionNode> stTxs = si
						.getStatelessTransactions();
				for (TransactionNode tn : stTxs) {

					List<Transaction> spTxs = tn
							.getSpecifics();

					// 2. Create new transaction and add as child
					CustomTransactionNode newTn = null;
					Request metaReq = tn.getRequest();
					for (Transaction tx : spTxs) {

						// 3. evaluate for each transaction
						Request req = tx.getRequest();

						if (req.getArguments().size() == 0) {
							System.out
									.println(":::ZERO Args BEName/OperartionName"
											+ si.getName() + "/"
											+ req.getOperation());
							Transaction extractedTx = tx.createCopy();
							if (newTn == null) {
								newTn = new CustomTransactionNode();
							}
							extractedTx.setParentTransaction(newTn);
						} else {

							// For OLAM Bill use a fixed TXID value
							lsTXIDValue = "OLAM_BILL_00000000_000000000000_000000_2015/02/26 16:24:26"
									+ "#####" + "SESSIONIDOLAMBILL" + "#####"
									+ "LOGINIDOLAMBILL";

							// find the script info using the OLAM keys
							// collected from the other images

							ScriptInfo passedScriptInfoFromQC = getScriptForOLAMBill(
									req, lsTXIDValue, "JAVA", si.getName());

							// The fixed TXID goes into both the metadata and the mapping row, so
							// every OLAM row shares one key.
							if (passedScriptInfoFromQC != null) {
								addScriptInfoToMetaData(lsTXIDValue, si, req,
										passedScriptInfoFromQC);
								// 4. Create copy of "Transaction" for Good
								// Transaction which will used as new transaction
								Transaction extractedTx = tx.createCopy();
								if (newTn == null) {
									newTn = new CustomTransactionNode();
								}

								extractedTx.setParentTransaction(newTn);

								addTransactionMapping(tx,
										passedScriptInfoFromQC, lsTXIDValue,
										backendType, si.getName());

								System.out.println("LISA TX ID" + tx.getId() + "/"
										+ req.getOperation());
							}
						}
					} // Tx Loop completed

					// If this node has at least one transcation, then only
					// ass the transaction to image
					if (newTn != null) {
						// Add the RESPONSE into node
						List<Response> responses = tn.getResponses();
						for (Response response : responses) {
							newTn.addResponse(response.createCopy());
						}

						newTn.setRequest(metaReq);
						// Add the image
						newSi.addStatelessTransaction(newTn);

					} else {
						// This is scenario where, there is normal api which is
						// not specific for any master/transactional calls
						// ast add atr least 1 transaction to this nove node
						newTn = new CustomTransactionNode();
						Iterator<Transaction> iterator = spTxs.iterator();
						if (iterator.hasNext()) {
							Transaction tx = iterator.next();
							Request req = tx.getRequest();
							Transaction extractedTx = tx.createCopy();
							extractedTx.setParentTransaction(newTn);

							System.out
									.println("::: Adding at least one Transaction per NodeBEName/OperartionName/size /lsVSIExtractedFile  "
											+ si.getName()
											+ "/"
											+ req.getOperation()
											+ "/"
											+ req.getArguments().size()
											+ "/"
											+ lsVSIExtractedFile);

						}

						List<Response> responses = tn.getResponses();
						for (Response response : responses) {
							newTn.addResponse(response.createCopy());
						}
						newTn.setRequest(metaReq);
						// Add the image
						newSi.addStatelessTransaction(newTn);
					}

				}

				// write this out as a new service image in place of the
				// original file
				ServiceImageContext.writeXML(lsVSIExtractedFile, newSi);

			} catch (Exception ex) {
				System.out.println("ERROR occured :" + ex.getMessage());
				ex.printStackTrace();
				// As in the other rewrite methods, the recorded image is put back in the image
				// folder when anything fails.
				moveSignleFile(new File(vsiFilePath), new File(lsVSIExtractedFile).getParentFile());
			}

		}

	}

}
