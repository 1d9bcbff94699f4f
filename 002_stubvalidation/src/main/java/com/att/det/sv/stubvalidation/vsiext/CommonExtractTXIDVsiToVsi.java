/*
 * Filters recorded service images for one or more processing dates, keeping only the transactions
 * that can be tied to a test script loaded from the database, and records each kept transaction as
 * a mapping row. processExtraction reads the settings and, for each date, loads the script maps
 * and runs ProcessForSingleDate. That method restores recordings from each Images/Original folder,
 * then makes a first pass over every image through mapSessionIdLoginId to fill the
 * session-to-login and BAN-to-login maps. When no image is flagged, a second pass rewrites each
 * image through the WEB, EJB or OLAM reader; those readers resolve scripts through getScriptInfo
 * and its fallbacks, which read what the first pass stored, so the first pass must finish before
 * any reader runs. All state is static, is cleared by resetStaticState before each date, and the
 * date's mapping rows are inserted through InsertTXMappingData at its end.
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

public class CommonExtractTXIDVsiToVsi {

	/**
	 * Section and key names looked up through ConfigReader in processExtraction.
	 */
	private static final String SECTION_GlobalSetting = "GlobalSetting";
	private static final String SECTION_PostProcess = "PostProcess";
	private static final String KEY_projPathTarget = "projPathTarget";
	private static final String KEY_ExtractCompleteProject = "ExtractCompleteProject";
	private static final String KEY_ProcessDate = "ProcessDate";
	private static final String KEY_ProcessEndDate = "ProcessEndDate";
	private static final String KEY_SystemDate = "SystemDate";
	/**
	 * Root folder holding one subfolder per processing date, built as the configured project
	 * target path plus "/VServices"; each date folder holds one subfolder per backend, each with
	 * an Images folder.
	 */
	private static String outPutFilePath = "";
	/**
	 * Current processing date; in whole-project mode it is overwritten with each date folder's
	 * name, and the same value names the folder and drives the database queries.
	 */
	private static String lsProcessDate = "";
	private static String lsProcessEndDate = "";
	private static String lsSystemDateFlag = "";

	private static final String KEY_ReleaseName = "ReleaseName";
	/**
	 * Release name from config, used only by the placeholder OLAM bill script.
	 */
	private static String lsReleaseName = "";

	private static final String imageFolder = "Images";
	private static String lsVServices = "VServices";
	/**
	 * "YES" in any case processes every all-digit folder under VServices; any other value
	 * processes the single configured or system date.
	 */
	private static String lsExtractCompleteProject = "";
	/**
	 * "YES" in any case selects the DSS rule in isValidTXId; any other value selects the OLAM
	 * rule.
	 */
	private static String DSS = "";
	private static String pathOfProjectTarget;
	/**
	 * Matches any string with at least one non-digit character, so folderNameOnlyValidDate accepts
	 * only names made entirely of digits.
	 */
	private static String regEx = ".*[^0-9].*";
	/**
	 * Login data to script, loaded from the database per date; the exact-key target of most
	 * lookups in getScriptInfo and the BAN helpers.
	 */
	private static Map<String, ScriptInfo> loginDataMap = new HashMap<String, ScriptInfo>();
	/**
	 * Session ID to script, loaded per date; the first lookup in getScriptInfo.
	 */
	private static Map<String, ScriptInfo> scriptInfoBySessionID = new HashMap<String, ScriptInfo>();
	/**
	 * BAN to login ID, filled during the first pass from LDAP search transactions and read during
	 * the second pass.
	 */
	private static Map<String, String> ban2loginIdMap = new HashMap<String, String>();
	/**
	 * BAN to the login ID taken from the TXID's LOGINID part, filled only when that ID has "_",
	 * "@" or "slid"; the second choice in getLoginFromBAN2LoginIdMap.
	 */
	private static Map<String, String> ban2loginIdMap_Slid = new HashMap<String, String>();
	/**
	 * Numeric EQUALS argument values longer than 8 characters seen in extracted transactions; the
	 * OLAM bill image keeps only transactions carrying one of them.
	 */
	private static List<String> olamKeyList = new ArrayList<String>();

	/**
	 * Caches filled by BAN lookups, checked last by getScriptInfo.
	 */
	private static Map<String, String> sessionIdloginIdMap_1 = new HashMap<String, String>();
	private static Map<String, ScriptInfo> loginIdScriptInfoMap_1 = new HashMap<String, ScriptInfo>();

	static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	static DocumentBuilder builder;
	static Document vsiDom;

	/**
	 * Mapping rows gathered for the current date and inserted at its end by
	 * processExtractionForSingleDay.
	 */
	private static List<TransactionMappingData> transactionMapping = new ArrayList<TransactionMappingData>();

	/**
	 * Receives the paths of images flagged in the first pass; each flagged image adds a new
	 * FileHandler on a fixed file.
	 */
	private static Logger logger = Logger.getLogger("MyLogger");
	private static FileHandler fh = null;

	/**
	 * Runs processExtraction and prints the elapsed time; any exception is only printed.
	 */
	public static void main(String[] args) {
		try {
			long startTime = System.currentTimeMillis();
			System.out.println(" Execution of procesExtraction");
			processExtraction(args);
			long endTime = System.currentTimeMillis();
			// Turns elapsed milliseconds into minutes and seconds by reusing the two variables:
			// 125000 ms gives 125 s, then endTime 5 and startTime 2.
			startTime = (endTime - startTime) / 1000;
			endTime = startTime % 60;
			startTime /= 60;
			System.out.println(" Execution of procesExtraction completed: " + "Total time taken :" + startTime
					+ " minunte " + endTime + " second");
		} catch (Exception ex) {
			System.out.println(" ERROR occured during execution of   procesExtraction \n" + " Reason: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Loads settings, picks the date or dates to process and runs processExtractionForSingleDay
	 * for each date whose script data is not empty.
	 */
	public static void processExtraction(String[] args) {

		pathOfProjectTarget = ConfigReader.getConfigProperty(SECTION_PostProcess, KEY_projPathTarget);
		DSS = ConfigReader.getConfigProperty(SECTION_GlobalSetting, "DSS");
		lsSystemDateFlag = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_SystemDate);
		lsReleaseName = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ReleaseName);

		outPutFilePath = pathOfProjectTarget + "/" + lsVServices;

		System.out.println("outPutFilePath" + outPutFilePath);

		// With SystemDate TRUE the date is today's in MMddyy form and there is no end date;
		// otherwise both come from config and are passed to the two database loads as a range.
		if (lsSystemDateFlag.equalsIgnoreCase("TRUE")) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddyy");
			lsProcessDate = simpleDateFormat.format(new Date());
			lsProcessEndDate = null;
		} else {
			lsProcessDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ProcessDate);
			lsProcessEndDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ProcessEndDate);
		}

		lsExtractCompleteProject = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ExtractCompleteProject);

		if (lsExtractCompleteProject.equalsIgnoreCase("YES")) {
			System.out.println("*****************inside extract project code*****************");
			File fileVServices = new File(outPutFilePath);
			if (fileVServices.exists()) {
				// process each folder based upon date
				for (File fileDateWise : fileVServices.listFiles()) {
					// Only directories whose name starts with a digit are considered;
					// folderNameOnlyValidDate then requires every character to be a digit, so
					// "123456" passes and "12ab" is skipped.
					if (fileDateWise.isDirectory() && Character.isDigit(fileDateWise.getName().charAt(0))) {
						lsProcessDate = fileDateWise.getName();

						if (folderNameOnlyValidDate(lsProcessDate)) {
							// State is cleared before the loads so maps and caches from the
							// previous date do not carry into this one.
							resetStaticState();

							loginDataMap = getScriptInfoMap(lsProcessDate, lsProcessEndDate);
							scriptInfoBySessionID = getScriptInfoBySessionID(lsProcessDate, lsProcessEndDate);
							System.out.println("Total TXId :" + loginDataMap.size());
							// An empty script map skips the date, since no transaction could be
							// matched to a script.
							if (loginDataMap == null || loginDataMap.size() == 0) {
								System.out
										.println("@@@@@@@@@@@@@@@@@@@ NO SCRIPTS AVAILABLE!!!!!!!!PLEASE CHECK THE DATABASE TO MAKE SURE SCRIPTS ARE PRESENT FOR PROCESSING DATE: "
												+ lsProcessDate + "@@@@@@@@@@@@@@@@@@@");
							} else {
								processExtractionForSingleDay();
							}
						}
					}
				}
			}
		} else {
			System.out.println("*****************inside extract single date code*****************");
			resetStaticState();

			loginDataMap = getScriptInfoMap(lsProcessDate, lsProcessEndDate);
			scriptInfoBySessionID = getScriptInfoBySessionID(lsProcessDate, lsProcessEndDate);
			System.out.println("Total TXId :" + loginDataMap.size());
			if (loginDataMap == null || loginDataMap.size() == 0) {
				System.out
						.println("@@@@@@@@@@@@@@@@@@@ NO SCRIPTS AVAILABLE!!!!!!!!PLEASE CHECK THE DATABASE TO MAKE SURE SCRIPTS ARE PRESENT FOR PROCESSING DATE: "
								+ lsProcessDate + "@@@@@@@@@@@@@@@@@@@");
				// In single-date mode an empty script map ends the run before any image is
				// touched.
				return;
			}
			processExtractionForSingleDay();
		}

		System.out.println("Process Completed ....");
	}
	
	/**
	 * Rewrites the images of the current date, then inserts the gathered mapping rows; an
	 * exception in either step is printed here, so in whole-project mode the loop goes on with the
	 * next date.
	 */
	private static void processExtractionForSingleDay() {
		try {
			long startTime = System.currentTimeMillis();
			System.out.println(" #######  Execution of processExtarctionForSingleDay ::::" + lsProcessDate);
			ProcessForSingleDate(outPutFilePath + "/" + lsProcessDate, lsProcessDate);
			// Runs after every image, including the OLAM bill image, so its rows are part of the
			// same insert.
			new InsertTXMappingData().insertTXMapping(transactionMapping, lsProcessDate);
			long endTime = System.currentTimeMillis();
			startTime = (endTime - startTime) / 1000;
			endTime = startTime % 60;
			startTime /= 60;
			System.out.println(" #### Execution of procesExtraction completed:::" + lsProcessDate + " Total time taken :"
					+ startTime + " minunte " + endTime + " second");
		} catch (Exception ex) {
			System.out.println(" ERROR occured during execution of   DBTask \n" + " Reason: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Clears all per-date state: SessionIdMap, gathered mapping rows, the database helper's maps,
	 * both BAN maps, the OLAM keys and the BAN caches. loginDataMap and scriptInfoBySessionID are
	 * not cleared because the caller replaces them right after.
	 */
	private static void resetStaticState() {
		SessionIdMap.resetSessionIdMap();
		transactionMapping.clear();
		TestScriptDB.resetScriptInfoMaps();
		ban2loginIdMap.clear();
		ban2loginIdMap_Slid.clear();
		olamKeyList.clear();
		sessionIdloginIdMap_1.clear();
		loginIdScriptInfoMap_1.clear();
	}

	/**
	 * True only for names with no non-digit character.
	 */
	private static boolean folderNameOnlyValidDate(String folderName) {
		return !folderName.matches(regEx);
	}

	/**
	 * Puts recorded images from Images/Original back into Images, replacing same-named files
	 * there.
	 */
	private static void moveFileFromOriginalFolder(final String vsiFilePathDate, final String lsProcessDate) {
		// Moves all VSI files from the original folder back to the Images folder

		File dateWisefolder = new File(vsiFilePathDate);
		// moveVSIFile leaves each recording in Images/Original while the filtered image is written
		// at its old place, so moving the Original files back over the filtered output makes a
		// rerun start from the recorded data.
		if (dateWisefolder.exists() && dateWisefolder.isDirectory()) {
			for (final File Subfolder : dateWisefolder.listFiles()) {
				if (Subfolder.isDirectory()) {
					String BackEndType = Subfolder.getName();
					File origFiles = new File(dateWisefolder.getPath() + "/" + BackEndType + "/" + imageFolder + "/" + "Original/");
					
					if(origFiles.exists()) {
						File[] listOfImages = origFiles.listFiles();
						
						File imgFiles = new File(dateWisefolder.getPath() + "/" + BackEndType + "/" + imageFolder + "/");

						for (final File vsiFile : listOfImages) {
							moveSingleFile(vsiFile, imgFiles);
						}
					}
					
				}
			}
		}
	}
	
	/**
	 * Moves one file into the given directory under the same name, replacing any file there; a
	 * failed move is printed and the file stays where it was.
	 */
	private static void moveSingleFile(final File fileFromOriginalFolder,final File copyToImageDir) {
		String fileName = fileFromOriginalFolder.getName();
        Path originalDirFilenamePath  = fileFromOriginalFolder.toPath();
        File imagesDirFilenameFile = new File(copyToImageDir.getPath() + "/" +  fileName);
        Path imagesDirFilenameFilePath  = imagesDirFilenameFile.toPath();
        try {
            Files.move(originalDirFilenamePath, imagesDirFilenameFilePath, StandardCopyOption.REPLACE_EXISTING);
            System.out.println("DONE:" +   fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Starts DataSource.initialize on a new thread and returns at once, so pool setup overlaps the
	 * file work; any exception in that thread is discarded.
	 */
	private static void makeConnectionPoolReady(){
		Thread t = new Thread() {
	        @Override
	        public void run() {
	        	try{
	        		DataSource.initialize();
	        	}catch(Exception e){
	        	}
	        		
	        }
	    };
	    t.start();		
	}

	/**
	 * Makes two passes over the date folder. The first reads every image to fill the session and
	 * BAN maps and checks for flagged images; the second, run only when none was flagged, rewrites
	 * the queued images and then the OLAM bill image.
	 */
	private static void ProcessForSingleDate(final String vsiFilePathDate, final String lsProcessDate) {
		makeConnectionPoolReady();
		// Must run before the scan so the scan reads recordings rather than the filtered output of
		// an earlier run.
		moveFileFromOriginalFolder(vsiFilePathDate, lsProcessDate);
		boolean ppIssue = false;
		String lsVSIFiletoRead = "";
		System.out.println("Stage -1" + vsiFilePathDate);
		VSIFileInfo OLAM_BILL_VSI = null;
		File dateWisefolder = new File(vsiFilePathDate);
		List<VSIFileInfo> VSIFileInfos = new ArrayList<VSIFileInfo>();
		if (dateWisefolder.exists() && dateWisefolder.isDirectory()) {
			for (final File Subfolder : dateWisefolder.listFiles()) {
				if (Subfolder.isDirectory()) {
					String BackEndType = Subfolder.getName();
					File imgFiles = new File(dateWisefolder.getPath() + "/" + BackEndType + "/" + imageFolder + "/");
					if (imgFiles.exists()) {
						File[] listOfImages = imgFiles.listFiles();
						for (final File vsiFile : listOfImages) {

							// Names containing TGUARD are left untouched. A name containing
							// OLAM-BILL is remembered, the last such file winning, and held back
							// for the end; this check comes before the extension check.
							if (vsiFile.getName() != null && vsiFile.getName().contains("TGUARD")) {
								continue;
							} else if (vsiFile.getName() != null && vsiFile.getName().contains("OLAM-BILL")) {
								OLAM_BILL_VSI = new VSIFileInfo(vsiFile.getPath(), "JAVA");
								continue;
							}
							// Only regular files whose extension is vsi in any case go on.
							if (!vsiFile.isFile() || !getFileExtension(vsiFile))
								continue;

							lsVSIFiletoRead = vsiFile.getPath();

							String backendType = null;
							// The backend folder name picks the reader: WEBSERVICES in any case
							// uses readImageFileWEB, every other folder uses readImageFileEJB.
							if (BackEndType.equalsIgnoreCase("WEBSERVICES")) {
								backendType = "WEBSERVICES";
							} else {
								backendType = "JAVA";
							}

							// Passing the running flag makes mapSessionIdLoginId stop at the first
							// argument-bearing transaction once an earlier image was flagged, so
							// after the first flagged image later images are neither mapped nor
							// queued, though flagged ones are still logged.
							final boolean ppIssuePerImage = mapSessionIdLoginId(lsVSIFiletoRead, ppIssue);
							if (!ppIssue)
								ppIssue = ppIssuePerImage;

							// A flagged image has its path written to the log file and nothing is
							// queued for it.
							if (ppIssuePerImage) {
								try {
									fh = new FileHandler("C:/Test/ppIssues.log");
									logger.addHandler(fh);
									SimpleFormatter formatter = new SimpleFormatter();
									fh.setFormatter(formatter);
								} catch (IOException e) {
									e.printStackTrace();
								}
								logger.info("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
								logger.info("PP Issue: " + lsVSIFiletoRead);
								logger.info("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
							} else {
								// Images queued before a flag stay in the list, but the list is
								// only extracted when no image was flagged.
								if (!ppIssue)
									VSIFileInfos.add(new VSIFileInfo(lsVSIFiletoRead, backendType));
							}
						}
					}
				}
			}
		}

		SessionIdMap.printMap();
		// One flagged image anywhere in the date folder skips extraction for the whole date; the
		// insert in processExtractionForSingleDay still runs, with no rows after the reset.
		if (!ppIssue) {
			// Must run before the OLAM bill image: addTransactionMapping adds each qualifying
			// argument value to olamKeyList, the only list getScriptForOLAMBill matches against.
			extractVSIFiles(VSIFileInfos);
			// OLAM BILL VSI FILE is to be processed at the end
			if (OLAM_BILL_VSI != null) {
				readImageFileOLAM(OLAM_BILL_VSI.getFileName(), OLAM_BILL_VSI.getBackendType());
			}

			System.out.println(" ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ NO PP ISSIE for : " + VSIFileInfos);
		}
	}

	/**
	 * Sends each queued image to its reader by backend type, in the order the folders were listed.
	 */
	private static void extractVSIFiles(List<VSIFileInfo> VSIFileInfos) {
		for (final VSIFileInfo vsiFileInfo : VSIFileInfos) {
			if ("WEBSERVICES".equals(vsiFileInfo.getBackendType())) {
				readImageFileWEB(vsiFileInfo.getFileName(), vsiFileInfo.getBackendType());
			} else {
				readImageFileEJB(vsiFileInfo.getFileName(), vsiFileInfo.getBackendType());
			}
		}
	}

	/**
	 * First pass over one image. Returns true as soon as a transaction with arguments is flagged
	 * by isPPIsssue; otherwise, for each valid TXID, records the session-to-login pair and any BAN
	 * from LDAP searches. Returns false when the file is missing or reading fails.
	 */
	private static boolean mapSessionIdLoginId(final String vsiFilePath, final boolean isPPIssue) {
		System.out.println(" 1111111111111111111111111  Start - mapSessionIdLoginId ");
		@SuppressWarnings("unused")
		String lsVSIExtractedFile = vsiFilePath;

		if (checkforFileExists(vsiFilePath)) {
			try {
				System.out.println("mapSessionIdLoginId vsiFilePath:" + vsiFilePath);
				ServiceImage si = ServiceImageContext.readServiceImage(vsiFilePath);
				List<TransactionNode> stTxs = si.getStatelessTransactions();
				String imageName = si.getName();
				for (TransactionNode tn : stTxs) {
					List<Transaction> spTxs = tn.getSpecifics();
					for (Transaction tx : spTxs) {
						Request req = tx.getRequest();

						// Transactions without arguments cannot be flagged and are not examined.
						if (req.getArguments().size() <= 0) {
							continue;
						}
						final ParameterList metaparamList = req.getMetaData();
						final String lsTXIDValue = metaparamList.get("STUB_VALIDATION_KEY_TXID");

						if (isPPIsssue(imageName, req)) {

							System.out.println("isPPIsssue(imageName, req): -1::TXID imageName/TX/Req::" + imageName + "/" + tx.getId() + "/"
									+ req.getId() + "::" + lsTXIDValue);
							return true;
						} else if (isPPIssue) {
							System.out.println("isPPIsssue - 2" + lsTXIDValue);
							return false;
						}

						if (lsTXIDValue == null || lsTXIDValue.trim().length() == 0){
							continue;
						}else{
							// Validity follows the DSS setting; a TXID carrying only "OLAM_"
							// counts only when DSS is not YES.
							if (isValidTXId(lsTXIDValue)) {
								updateSessionLoginInfo(lsTXIDValue, vsiFilePath, req.getOperation(), req);
								mapBAN2LoginId(si.getName(), req, lsTXIDValue, tx);
							}
						}
					}
				}
			} catch (Exception ex) {
				System.out.println("ERROR occured :" + ex.getMessage());
				ex.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Prints the operation and EQUALS arguments of a request whose TXID equals the CEF marker
	 * pair, ignoring case; other requests print nothing. Pairs stop being added once the text
	 * reaches 2000 characters.
	 */
	private static void printCEFCalls(String vsi,Request req){
		ParameterList metaparamList = req.getMetaData();
		final String lsTXIDValue = metaparamList.get("STUB_VALIDATION_KEY_TXID");
		if(lsTXIDValue != null && "#####SESSIONID_CEF_NULL#####LOGINID_CEF_NULL".equalsIgnoreCase(lsTXIDValue)){
			StringBuffer cefMethod  = new StringBuffer();
			final String operationName = req.getOperation();
			cefMethod.append(" ^^^^^^^^^^^ CEF call BE and MethodName :" + operationName);
			final ParameterList params = req.getArguments();
			final StringBuffer keyParams = new StringBuffer();
			if (params != null) {
				for (int i = 0; i < params.size(); i++) {
					final Parameter param = params.get(i);
					final String value = param.getValue();
					if ((value == null) || "__NULL".equalsIgnoreCase(value) || value.trim().length() == 0) {
						continue;
					}
					if (keyParams.toString().length() < 2000) {
						final Object type = param.getType();
						if (type instanceof ArgumentType) {
							final ArgumentType argType = (ArgumentType) type;
							final ArgumentType.Operator operator = argType.getOperator();
							final String opName = operator.name();
							if (opName.equals("EQUALS")) {
								keyParams.append(param.getName() + "=" + value + " || ");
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
	 * Flags a request whose last argument's name contains STUB_VALIDATION; a request with no
	 * arguments is never flagged.
	 */
	private static boolean isPPIsssue(final String vsi, final Request req) {
		final ParameterList params = req.getArguments();
		if (params.size() >= 1) {
			final Parameter param = params.get(params.size() - 1);
			if (param != null && param.getName().contains("STUB_VALIDATION")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * DSS rule: a TXID counts when it contains STUB_VALIDATION, COLDAPP_ or _CEF_NULL anywhere.
	 */
	private static boolean isDSSTXId(final String lsTXIDValue) {
		boolean isDSSTXID = false;
		if (lsTXIDValue.contains("STUB_VALIDATION") || lsTXIDValue.contains("COLDAPP_")
				|| lsTXIDValue.contains("_CEF_NULL")) {
			isDSSTXID = true;
		}
		return isDSSTXID;
	}

	/**
	 * Checks whether the transaction ID is valid for the configured mode (DSS or OLAM).
	 * 
	 * @param lsTXIDValue
	 * @return true if the TXID is valid
	 */
	private static boolean isValidTXId(final String lsTXIDValue) {
		if (DSS != null && "YES".equalsIgnoreCase(DSS)) {
			return isDSSTXId(lsTXIDValue);
		}
		return isOLAMTXId(lsTXIDValue);
	}

	/**
	 * OLAM rule: like the DSS rule but with OLAM_ and OPSS_ in place of COLDAPP_, so a TXID marked
	 * only with COLDAPP_ is rejected in this mode.
	 */
	private static boolean isOLAMTXId(final String lsTXIDValue) {
		boolean isOLAMTXId = false;
		if (lsTXIDValue.contains("STUB_VALIDATION") || lsTXIDValue.contains("OLAM_") || lsTXIDValue.contains("_CEF_NULL")
				|| lsTXIDValue.contains("OPSS_")) {
			isOLAMTXId = true;
		}
		return isOLAMTXId;
	}

	/**
	 * Builds a new metadata list holding the TXID and the matched script's ID, login data, release
	 * and description, and hands it to setMetaData; entries of the old metadata are not put into
	 * this list. When other scripts share the login data, their count and numbered IDs are added
	 * too.
	 */
	private static void addScriptInfoToMetaData(String lsTXIDValue, ServiceImage si, Request req,
			ScriptInfo passedScriptInfoFromQC) {
		System.out.println("&&&&&&&&&&&&&&&&&&&&&&&&&&&&& - addScriptInfoToMetaData():lsTXIDValue::" + lsTXIDValue);
		ParameterList pList = new ParameterList();
		pList.setParameterValue("STUB_VALIDATION_KEY_TXID", lsTXIDValue);
		pList.setParameterValue("SCRIPT_ID", passedScriptInfoFromQC.getScriptId());
		pList.setParameterValue("LOGINDATA", passedScriptInfoFromQC.getLoginData());
		pList.setParameterValue("RELEASE", passedScriptInfoFromQC.getRelease());
		pList.setParameterValue("SCRIPTDESC", passedScriptInfoFromQC.getScriptDesc());

		if (isMorethanOneScriptHaveSameLoginData(passedScriptInfoFromQC)) {
			pList.setParameterValue("multipleScriptsExist", "true");
			pList.setParameterValue("multipleScriptsCount", String.valueOf(passedScriptInfoFromQC.getSameLoginDataScripts().size()));
			addAdditionalScriptInfo(pList, passedScriptInfoFromQC.getSameLoginDataScripts());
		}

		req.setMetaData(pList);
	}

	/**
	 * Numbers the extra scripts from 2, leaving 1 to the primary fields; with two extras the keys
	 * are SCRIPT_ID_2, SCRIPTDESC_2, SCRIPT_ID_3 and SCRIPTDESC_3.
	 */
	private static void addAdditionalScriptInfo(ParameterList pList, List<ScriptInfo> additionalScriptInfos) {
		int index = 2;
		for (ScriptInfo eachAdditionalScriptInfo : additionalScriptInfos) {
			pList.setParameterValue("SCRIPT_ID_" + index, eachAdditionalScriptInfo.getScriptId());
			pList.setParameterValue("SCRIPTDESC_" + index, eachAdditionalScriptInfo.getScriptDesc());
			index++;
		}
	}

	/**
	 * True when the script lists at least one other script with the same login data, so together
	 * with the primary there is more than one.
	 */
	private static boolean isMorethanOneScriptHaveSameLoginData(ScriptInfo passedScriptInfoFromQC) {
		boolean isMorethanOneScriptHaveSameLoginData = false;
		if (passedScriptInfoFromQC.getSameLoginDataScripts() != null
				&& passedScriptInfoFromQC.getSameLoginDataScripts().size() >= 1) {
			isMorethanOneScriptHaveSameLoginData = true;
		}
		return isMorethanOneScriptHaveSameLoginData;
	}

	/**
	 * Keeps values that are all digits and longer than 8 characters: "123456789" is added,
	 * "12345678" and "12345678a" are not. The same value can be added more than once.
	 */
	private static void addParameterValueForOLAMMatch(String paramValue) {
		if (StringUtils.isNumeric(paramValue) && paramValue.length() > 8) {
			System.out.println("OLAM Key added - " + paramValue);
			olamKeyList.add(paramValue);
		}
	}

	/**
	 * Builds one mapping row from the transaction's operation and the name=value pairs of its
	 * EQUALS arguments, and appends it to transactionMapping for insertion at the end of the date.
	 */
	private static void addTransactionMapping(Transaction extractedTx, ScriptInfo scriptInfo, String stubValidationKey,
			String backendType, String backendName) {
		TransactionMappingData mapping = null;
		String operationName = extractedTx.getRequest().getOperation();
		
		final StringBuffer keyParams = new StringBuffer();
		final ParameterList params = extractedTx.getRequest().getArguments();
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				final Parameter param = params.get(i);
				final String value = param.getValue();
				// Null, blank and "__NULL" values are left out of both the key text and the OLAM
				// keys.
				if ((value == null) || "__NULL".equalsIgnoreCase(value) || value.trim().length() == 0) {
					continue;
				}
				// The length is checked before appending, so the last pair can take the text past
				// 2000 characters; it is cut further down.
				if (keyParams.toString().length() < 2000) {
					final Object type = param.getType();
					if (type instanceof ArgumentType) {
						final ArgumentType argType = (ArgumentType) type;
						final ArgumentType.Operator operator = argType.getOperator();
						final String opName = operator.name();
						if (opName.equals("EQUALS")) {
							keyParams.append(param.getName() + "=" + value + " || ");
							// Every qualifying EQUALS value goes to olamKeyList here, which is how
							// the OLAM bill image later finds its transactions.
							addParameterValueForOLAMMatch(value);
						}
					}
				}
			}
		}
		if (scriptInfo != null) {
			String keyparams = keyParams.toString();
			// Text longer than 2000 characters keeps its first 1999; text of exactly 2000 is kept
			// whole.
			if (keyparams.length() > 2000)
				keyparams = keyparams.substring(0, 1999);
			// The last value is the count of all arguments, including those left out of the key
			// text.
			mapping = new TransactionMappingData(stubValidationKey, scriptInfo.getScriptId(), scriptInfo.getLoginData(),
					scriptInfo.getRelease(), backendName, operationName, keyparams, backendType, params.size());
		}else{
			// Without a script, fixed EMPTY values fill script ID, login data and release, and the
			// key text is not shortened.
			mapping = new TransactionMappingData(stubValidationKey, "EMPTY", "EMPTY",
					"EMPTY", backendName, operationName, keyParams.toString(), backendType, params.size());			
		}
		transactionMapping.add(mapping);
	}

	private static boolean checkforFileExists(final String checkThisFile) {
		File myVSIFile = new File(checkThisFile);
		boolean isFileExists = false;
		if (myVSIFile.exists()) {
			isFileExists = true;
		}
		return isFileExists;
	}

	/**
	 * True only for names whose last dot is not the first character and whose text after it is vsi
	 * in any case: "a.VSI" passes, ".vsi" and "a.vsi.bak" do not.
	 */
	private static boolean getFileExtension(final File file) {
		String fileName = file.getName();

		if (fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0) {
			if (fileName.substring(fileName.lastIndexOf(".") + 1).equalsIgnoreCase("vsi")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	/**
	 * Moves the recorded image into an Original folder beside it, creating that folder when
	 * missing, and returns the new path. The readers read from Original and write the filtered
	 * image at the old path. When the rename fails an empty path is returned.
	 */
	private static String moveVSIFile(final String vsiFilePathName) {
		String newFilePath = "";
		File currentVsiFile = new File(vsiFilePathName);
		File vsiOriginalDir = new File(currentVsiFile.getParent() + "/Original");
		if (!vsiOriginalDir.exists()) {
			vsiOriginalDir.mkdirs();
		}

		if (currentVsiFile.renameTo(new File(vsiOriginalDir, currentVsiFile.getName()))) {
			currentVsiFile = new File(vsiOriginalDir.getPath() + "/" + currentVsiFile.getName());
			newFilePath = currentVsiFile.getPath();
		}
		return newFilePath;
	}

	/**
	 * Splits the TXID on "#####"; a part containing SESSIONID loses its first 9 characters and one
	 * containing LOGINID its first 7. For "X#####SESSIONIDs1#####LOGINIDu1" this records s1 to u1
	 * in SessionIdMap. The login may be null; without a session part nothing is recorded and the
	 * request is printed.
	 */
	private static void updateSessionLoginInfo(final String lsTXIDValue, final String vsiName, final String operation,
			final Request req) {
		String sessionID = null;
		String loginID = null;
		final String[] lsActualTransactionSplit = lsTXIDValue.split("#####");
		for (int i = 0; i < lsActualTransactionSplit.length; i++) {
			final String temp = lsActualTransactionSplit[i];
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

		if (sessionID == null) {
			System.out.println("  **************************** updateSessionLoginInfo lsTXIDValue NULL vsiFilePath:" + vsiName + "    operation:"
					+ operation + "    size:" + req.getArguments().size());
		}

	}

	/**
	 * True when the TXID contains the CEF marker pair for both session and login.
	 */
	private static boolean isCEFCall(final String lsTXIDValue) {
		boolean isCefCall = false;
		if (lsTXIDValue.contains("#####SESSIONID_CEF_NULL#####LOGINID_CEF_NULL")) {
			isCefCall = true;
		}
		return isCefCall;
	}

	/**
	 * Decides whether a transaction whose script was found is kept. A missing or null-like session
	 * is accepted; otherwise the script's session text must contain the parsed session, so "a!b"
	 * is accepted for a script whose session text is "a!b!c".
	 */
	private static boolean isValidSessionIdNEW(final String lsTXIDValue, final Request req, final String BEType,
			final String BEName, ScriptInfo passedScriptInfoFromQC) {

		System.out.println("isValidSessionId loginData- entering inside - 0:logindata/txid"
				+ passedScriptInfoFromQC.getLoginData() + "/" + lsTXIDValue);
		System.out.println("isValidSessionId loginData- entering inside - 1:logindata/txid"
				+ passedScriptInfoFromQC.getLoginData() + "/" + lsTXIDValue);
		final String[] lsActualTransactionSplit = lsTXIDValue.split("#####");
		String sessionID = null;
		for (int i = 0; i < lsActualTransactionSplit.length; i++) {
			final String temp = lsActualTransactionSplit[i];
			if (temp.contains("SESSIONID")) {
				String tempSessionId = temp.substring(9);
				// A session of three or more "!"-separated parts is cut to its first two, so
				// "a!b!c" becomes "a!b"; one or two parts stay as they are.
				if (tempSessionId.indexOf("!") != -1) {
					final String[] tempSessionIDSplit = tempSessionId.split("!");
					if (tempSessionIDSplit.length >= 3)
						tempSessionId = tempSessionIDSplit[0] + "!" + tempSessionIDSplit[1];
				}
				sessionID = tempSessionId;
			}
		}

		if (sessionID == null || sessionID.trim().length() == 0 || "SESSIONID_NULL".equalsIgnoreCase(sessionID)
				|| "_CEF_NULL".equalsIgnoreCase(sessionID) || "null".equalsIgnoreCase(sessionID)) {
			System.out.println("isValidSessionId loginData- entering inside - 2:- return TRUE LoginData/Operation/TXID :"
							+ passedScriptInfoFromQC.getLoginData() + "/" + req.getOperation() + "/" + lsTXIDValue);

			return true;
		} else {
			if (passedScriptInfoFromQC.getSessionId() != null
					&& passedScriptInfoFromQC.getSessionId().contains(sessionID)) {
				System.out.println("isValidSessionId loginData- entering inside - 3:- return TRUE LoginData/Operation/TXID :"
								+ passedScriptInfoFromQC.getLoginData() + "/" + req.getOperation() + "/" + lsTXIDValue);
				return true;
			} else {
				System.out.println("isValidSessionId loginData- entering inside - 4: - return FALSE LoginData/Operation/TXID :"
								+ passedScriptInfoFromQC.getLoginData() + "/" + req.getOperation() + "/" + lsTXIDValue);
				return false;
			}
		}

	}

	/**
	 * Finds the script for a request through a chain of lookups and returns the first hit: the
	 * session ID map, then, only for a null-like session, login data by the TXID's login, login
	 * data by the login SessionIdMap holds, the request's arguments, and finally the BAN caches. A
	 * blank or invalid TXID gives null.
	 */
	private static ScriptInfo getScriptInfo(final String lsTXIDValue, final Request req, final String BEType,
			final String BEName) {
		ScriptInfo scriptInfo = null;
		System.out.println("BEType: " + BEType + " BEName: " + BEName + " 8888888 TX ID :" + lsTXIDValue);

		if (lsTXIDValue == null || lsTXIDValue.trim().length() == 0) {
			return null;
		}
		
		if(!isValidTXId(lsTXIDValue))
			return null;

		// Example: "#####SESSIONID_CEF_NULL#####LOGINID_CEF_NULL" splits into an empty part,
		// "SESSIONID_CEF_NULL" and "LOGINID_CEF_NULL", giving session and login "_CEF_NULL".
		final String[] lsActualTransactionSplit = lsTXIDValue.split("#####");
		String loginID = null;
		String sessionID = null;
		for (int i = 0; i < lsActualTransactionSplit.length; i++) {
			final String temp = lsActualTransactionSplit[i];
			if (temp.contains("SESSIONID")) {
				String tempSessionId = temp.substring(9);
				if (tempSessionId.indexOf("!") != -1) {
					final String[] tempSessionIDSplit = tempSessionId.split("!");
					if (tempSessionIDSplit.length >= 3)
						tempSessionId = tempSessionIDSplit[0] + "!" + tempSessionIDSplit[1];
				}
				sessionID = tempSessionId;
			}
			if (temp.contains("LOGINID")) {
				loginID = temp.substring(7);
			}
		}
		/*
		 * Two cases: #1 the SessionId is present. #2 the SessionId is NULL
		 * or EMPTY.
		 */
		scriptInfo = scriptInfoBySessionID.get(sessionID);
		if (scriptInfo != null) {
			System.out.println("##### EV TEST 1 :  lsTXIDValue :  " + lsTXIDValue);
			return scriptInfo;
		} else {
			boolean isValidSessionId = false;
			// A session longer than 30 characters after trimming that is not in the map belongs to
			// no loaded script, and the request gets no script.
			if (sessionID != null && sessionID.trim().length() > 30)
				isValidSessionId = true;

			if (isValidSessionId) {
				System.out.println("##### EV TEST 2  :  lsTXIDValue :  " + lsTXIDValue);
				return null;
			} else {

				boolean isNULLSessionId = false;
				// A shorter session that is not blank or one of these null markers also ends the
				// search with null.
				if (sessionID == null || sessionID.trim().length() == 0 || "SESSIONID_NULL".equalsIgnoreCase(sessionID)
						|| "_CEF_NULL".equalsIgnoreCase(sessionID) || "null".equalsIgnoreCase(sessionID)) {
					isNULLSessionId = true;
				}

				if (!isNULLSessionId) {
					return null;
				} else {
					System.out.println("##### EV TEST 3  :  lsTXIDValue :  " + lsTXIDValue);
					scriptInfo = loginDataMap.get(loginID);
					if (scriptInfo != null) {
						return scriptInfo;
					}
					boolean getScriptFromLoginID = false;
					// A login that is empty or contains null, NULL, CEF or cef is replaced by the
					// login SessionIdMap holds for the session value, which on this path is itself
					// null-like; the replacement is also the key for the cache lookup below.
					if (loginID == null || loginID.trim().length() == 0 || loginID.contains("null")
							|| loginID.contains("NULL") || loginID.contains("CEF") || loginID.contains("cef")) {
						getScriptFromLoginID = true;
					}
					if (getScriptFromLoginID) {
						loginID = SessionIdMap.getLoginId(sessionID);
						scriptInfo = loginDataMap.get(loginID);
						if (scriptInfo != null) {
							return scriptInfo;
						}
					} 
					if (scriptInfo == null) {
						// Argument scan with exact, substring and BAN matching on argument values;
						// a hit here skips the cache lookups below.
						scriptInfo = getScriptFromLoginId(req, lsTXIDValue, sessionID, loginID);
						if (scriptInfo != null) {
							System.out.println("77777777  getScriptFromLoginId(req); - operation:" + req.getOperation()
									+ "    ID:" + req.getId() + "    scriptInfo:" + scriptInfo);
						}
					}
					// Last resort: the caches filled by getLoginDataFromBANMapping, first by
					// login, then by the login cached for this session value.
					if (scriptInfo == null) {
						scriptInfo = loginIdScriptInfoMap_1.get(loginID);
						if (scriptInfo != null) {
							System.out.println(
									"**************  loginIdScriptInfoMap_1.get(loginID)  - operation:" + req.getOperation()
											+ "    ID:" + req.getId() + "  loginID:" + loginID + "  sessionID:"
											+ sessionID + "    scriptInfo:" + scriptInfo);
							return scriptInfo;
						}

						String mappedLoginID = sessionIdloginIdMap_1.get(sessionID);
						scriptInfo = loginIdScriptInfoMap_1.get(mappedLoginID);
						if (scriptInfo != null) {
							System.out.println("**************  sessionIdloginIdMap_1.get(sessionID); "
									+ "loginIdScriptInfoMap_1.get(loginID)  - operation:" + req.getOperation()
									+ "    ID:" + req.getId() + "  loginID:" + loginID + "  mappedLoginID:"
									+ mappedLoginID + "  sessionID:" + sessionID + "    scriptInfo:" + scriptInfo);
							return scriptInfo;
						}
					}
				}
				return scriptInfo;
			}
		}
	}
	/**
	 * On a hit, caches session ID to login data and login data to script. getScriptInfo checks
	 * these caches as its last fallback for later requests of the same session.
	 */
	private static ScriptInfo getLoginDataFromBANMapping(final String argumentValue, final Request req,
			final String txID, final String sessionID, final String loginID) {
		// Matches the BAN exactly; substring matching is left to getLoginFromBAN2LoginIdMap. Since
		// getScriptInfo only reaches this path with a null-like session, the cached session key is
		// one of those markers or null.
		ScriptInfo scriptInfo = null;
		String loginData = null;
		loginData = ban2loginIdMap.get(argumentValue);
		if (loginData != null) {
			scriptInfo = loginDataMap.get(loginData);
			if (scriptInfo != null) {
				sessionIdloginIdMap_1.put(sessionID, loginData);
				loginIdScriptInfoMap_1.put(loginData, scriptInfo);
				System.out.println("***********************  getLoginDataFromBANMapping()- operation:" + req.getOperation()
						+ "    BAN :" + argumentValue + "    LoginData:" + loginData
						+ "  sessionIdloginIdMap_1.put(sessionID,loginData);" + sessionID + ":-->:" + loginData
						+ "  loginIdScriptInfoMap_1.put(loginData, scriptInfo);" + loginData + ":-->:" + scriptInfo);
			}
		}
		return scriptInfo;
	}

	/**
	 * Second pass for a web-service image. A new image with the same name, version and
	 * unknown-request responses keeps, per transaction node, the transactions matched to a script
	 * whose session fits; each kept transaction gets script metadata and a mapping row.
	 */
	private static void readImageFileWEB(String vsiFilePath, final String backendType) {
		// writing to the same file to not to create multiple VSI images
		String lsVSIExtractedFile = vsiFilePath;
		// From here the recording lives in Original, and lsVSIExtractedFile is the path the
		// filtered image is written to.
		vsiFilePath = moveVSIFile(vsiFilePath);
		String lsTXIDValue = "";
		if (checkforFileExists(vsiFilePath)) {
			try {
				ServiceImage si = ServiceImageContext.readServiceImage(vsiFilePath);
				final ServiceImage newSi = new ServiceImage();
				newSi.setName(si.getName());
				newSi.setCreated(new Date());
				newSi.setNotes("This service image generated using Extracted transactions from the " + si.getName() + ":"
						+ si.getId() + " , based on the stubValidation DB data");
				newSi.setLastModified(new Date());
				newSi.setVersion(si.getVersion());
				newSi.setUnknownConversationalRequestResponse(si.getUnknownConversationalRequestResponse());
				newSi.setUnknownStatelessRequestResponse(si.getUnknownStatelessRequestResponse());
				List<TransactionNode> stTxs = si.getStatelessTransactions();
				for (TransactionNode tn : stTxs) {
					final Request metaReq = tn.getRequest();
					// On images whose name starts with CSI_, nodes whose operation starts with
					// GET, POST, DELETE or PUT are left out of the new image entirely, without
					// even a fallback transaction.
					if (si.getName().startsWith("CSI_") && (metaReq.getOperation().startsWith("GET")
							|| metaReq.getOperation().startsWith("POST") || metaReq.getOperation().startsWith("DELETE")
							|| metaReq.getOperation().startsWith("PUT"))) {
						System.out.println("REST Call ignored {" + si.getName() + "} operation{" + metaReq.getOperation()
								+ "}");
						continue;
					}
					List<Transaction> spTxs = tn.getSpecifics();
					CustomTransactionNode newTn = null;
					for (Transaction tx : spTxs) {
						final Request req = tx.getRequest();
						final ParameterList metaparamList = req.getMetaData();
						lsTXIDValue = metaparamList.get("STUB_VALIDATION_KEY_TXID");

						// A null, blank or invalid TXID yields no script, so the transaction is
						// dropped.
						final ScriptInfo passedScriptInfoFromQC = getScriptInfo(lsTXIDValue, req, "WEB", si.getName());

						if (passedScriptInfoFromQC == null) {
							continue;
						}

						if (!isValidSessionIdNEW(lsTXIDValue, req, "WEB", si.getName(), passedScriptInfoFromQC)) {
							continue;
						}

						// Metadata is stamped on the recorded request before createCopy is called,
						// and the mapping row is built from the recorded transaction.
						addScriptInfoToMetaData(lsTXIDValue, si, req, passedScriptInfoFromQC);

						if (newTn == null) {
							// The node is created lazily on the first kept transaction, so a null
							// node afterwards means nothing matched.
							newTn = new CustomTransactionNode();
						}
						final Transaction extractedTx = tx.createCopy();
						extractedTx.setParentTransaction(newTn);

						addTransactionMapping(tx, passedScriptInfoFromQC, lsTXIDValue, backendType, si.getName());
					}
					// A node with any kept transaction gets copies of the recorded node's
					// responses and the recorded node's request.
					if (newTn != null) {
						for (Response response : tn.getResponses()) {
							newTn.addResponse(response.createCopy());
						}
						newTn.setRequest(metaReq);
						newSi.addStatelessTransaction(newTn);
						continue;

					} else {
						/* write at least one request per operation */
						newTn = new CustomTransactionNode();

						// Only the first specific transaction is copied before the break, so each
						// operation keeps one recorded example; with no specifics the node has
						// none.
						for (Iterator iterator = spTxs.iterator(); iterator.hasNext();) {
							Transaction tx = (Transaction) iterator.next();
							final Request req = tx.getRequest();

							final Transaction extractedTx = tx.createCopy();
							extractedTx.setParentTransaction(newTn);
							System.out.println(
									"::: Adding at least one Transaction per NodeBEName/OperartionName/size/lsVSIExtractedFile   "
											+ si.getName() + "/" + req.getOperation() + "/" + req.getArguments().size() + "/"
											+ lsVSIExtractedFile);

							break;
						}
						for (Response response : tn.getResponses()) {
							newTn.addResponse(response.createCopy());
						}
						newTn.setRequest(metaReq);
						newSi.addStatelessTransaction(newTn);
					}
				}

				// Written only when the whole image was read without error; otherwise the recorded
				// copy is moved back from the Original folder into Images.
				ServiceImageContext.writeXML(lsVSIExtractedFile, newSi);
			} catch (Exception ex) {
				System.out.println("ERROR occured :" + ex.getMessage());
				ex.printStackTrace();
				moveSingleFile(new File(vsiFilePath), new File(lsVSIExtractedFile).getParentFile());
			}

		}
	}

	/**
	 * Second pass for a non-web image; same flow as readImageFileWEB, without the CSI_ REST skip
	 * or the database note in the image notes, and with argument-less transactions handled before
	 * any script lookup.
	 */
	private static void readImageFileEJB(String vsiFilePath, final String backendType) {
		// writing to the same file to not to create multiple VSI images
		String lsVSIExtractedFile = vsiFilePath;
		vsiFilePath = moveVSIFile(vsiFilePath);
		String lsTXIDValue = "";
		if (checkforFileExists(vsiFilePath)) {
			try {

				ServiceImage si = ServiceImageContext.readServiceImage(vsiFilePath);
				final ServiceImage newSi = new ServiceImage();
				newSi.setName(si.getName());
				newSi.setCreated(new Date());
				newSi.setNotes("This service image generated using Extracted transactions from the " + si.getName() + ":"
						+ si.getId());
				newSi.setLastModified(new Date());
				newSi.setVersion(si.getVersion());
				newSi.setUnknownConversationalRequestResponse(si.getUnknownConversationalRequestResponse());
				newSi.setUnknownStatelessRequestResponse(si.getUnknownStatelessRequestResponse());
				List<TransactionNode> stTxs = si.getStatelessTransactions();
				for (TransactionNode tn : stTxs) {
					List<Transaction> spTxs = tn.getSpecifics();
					CustomTransactionNode newTn = null;
					final Request metaReq = tn.getRequest();
					for (Transaction tx : spTxs) {
						final Request req = tx.getRequest();

						// Such a transaction gets no metadata or mapping row, but it does create
						// the node, so a node with only these transactions skips the fallback
						// below.
						if (req.getArguments().size() == 0) {
							// transactions without arguments are always kept
							System.out.println(":::ZERO Args BEName/OperartionName" + si.getName() + "/" + req.getOperation());
							final Transaction extractedTx = tx.createCopy();
							if (newTn == null) {
								newTn = new CustomTransactionNode();
							}
							extractedTx.setParentTransaction(newTn);
							continue;
						}else{
							final ParameterList metaparamList = req.getMetaData();
							lsTXIDValue = metaparamList.get("STUB_VALIDATION_KEY_TXID");
						}
						
						// The TXID comes from this request's metadata, read anew for each
						// transaction with arguments.
						final ScriptInfo passedScriptInfoFromQC = getScriptInfo(lsTXIDValue, req, "JAVA", si.getName());
						
						if (passedScriptInfoFromQC == null) {
							continue;
						}

						// skip transactions whose session ID does not belong to the script
						if (!isValidSessionIdNEW(lsTXIDValue, req, "JAVA", si.getName(), passedScriptInfoFromQC)) {
							continue;
						}																

						addScriptInfoToMetaData(lsTXIDValue, si, req, passedScriptInfoFromQC);
						final Transaction extractedTx = tx.createCopy();
						if (newTn == null) {
							newTn = new CustomTransactionNode();
						}
						extractedTx.setParentTransaction(newTn);

						addTransactionMapping(tx, passedScriptInfoFromQC, lsTXIDValue, backendType, si.getName());
						
						System.out.println("LISA TX ID"+tx.getId()+"/"+req.getOperation());
					}
					if (newTn != null) {
						for (Response response : tn.getResponses()) {
							newTn.addResponse(response.createCopy());
						}
						newTn.setRequest(metaReq);
						newSi.addStatelessTransaction(newTn);
						continue;
					} else {
						/* write at least one request per operation */
						newTn = new CustomTransactionNode();

						for (Iterator iterator = spTxs.iterator(); iterator.hasNext();) {
							Transaction tx = (Transaction) iterator.next();
							final Request req = tx.getRequest();

							final Transaction extractedTx = tx.createCopy();
							extractedTx.setParentTransaction(newTn);
							System.out.println(
									"::: Adding at least one Transaction per NodeBEName/OperartionName/size /lsVSIExtractedFile  "
											+ si.getName() + "/" + req.getOperation() + "/" + req.getArguments().size() + "/"
											+ lsVSIExtractedFile);

							break;
						}
						for (Response response : tn.getResponses()) {
							newTn.addResponse(response.createCopy());
						}
						newTn.setRequest(metaReq);
						newSi.addStatelessTransaction(newTn);
					}

				}
				ServiceImageContext.writeXML(lsVSIExtractedFile, newSi);
			} catch (Exception ex) {
				System.out.println("ERROR occured :" + ex.getMessage());
				ex.printStackTrace();
				// On failure the recording is moved back from Original into the Images folder, so
				// the image keeps its recorded contents.
				moveSingleFile(new File(vsiFilePath), new File(lsVSIExtractedFile).getParentFile());
			}
		}
	}

	/**
	 * Session ID to script for the date range, from TestScriptDB.
	 */
	private static Map<String, ScriptInfo> getScriptInfoBySessionID(final String lsProcessDate, final String recordingEndDate) {			

		return TestScriptDB.getScriptInfoBySessionID(lsProcessDate, recordingEndDate);
	}

	/**
	 * Login data to script for the date range, from TestScriptDB.
	 */
	private static Map<String, ScriptInfo> getScriptInfoMap(String lsProcessDate, String recordingEndDate) {

		return TestScriptDB.getScriptInfoFromQC(lsProcessDate, recordingEndDate);
	}

	/**
	 * Scans the request's EQUALS arguments in order; for each non-null value it tries login-data
	 * and BAN substring matching, then the exact BAN map. The first argument that yields a script
	 * decides the result; null when none does or there are no arguments.
	 */
	private static ScriptInfo getScriptFromLoginId(final Request req,final String txid,final String sessionID,final String loginID) {
		ScriptInfo scriptInfo = null;

		final ParameterList params = req.getArguments();
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				final Parameter param = params.get(i);
				final Object type = param.getType();
				if (type instanceof ArgumentType) {
					final ArgumentType argType = (ArgumentType) type;
					final ArgumentType.Operator operator = argType.getOperator();
					final String opName = operator.name();
					if (opName.equals("EQUALS")) {
						final String value = param.getValue();
						if(value != null){							
							scriptInfo = isScriptMapContainsloginData(value, req, txid);
							if(scriptInfo != null){
								return scriptInfo;
							}	
							scriptInfo = getLoginDataFromBANMapping(value,req,txid,sessionID,loginID);
							if(scriptInfo != null){
								return scriptInfo;
							}							
						}
					}
				}
			}
			return null;
		}
		return null;
	}	

	/**
	 * Tries the exact login-data key first. Otherwise each key found inside the value is a match
	 * and the last one in HashMap iteration order wins, since the loop does not stop; that order
	 * is not defined. With no substring match the BAN keys are tried. Example: value "id=u1;x"
	 * matches key "u1".
	 */
	private static ScriptInfo isScriptMapContainsloginData(final String value,
			final Request req, final String txID) {
		ScriptInfo scriptInfo = null;
		if (loginDataMap.keySet().contains(value)) {

			scriptInfo = loginDataMap.get(value);

		}
		if (scriptInfo == null) {
			Iterator<String> allLoginData = loginDataMap.keySet().iterator();
			String loginData = null;
			while (allLoginData.hasNext()) {
				loginData = allLoginData.next();
				if (loginData != null && value.contains(loginData)) {
					scriptInfo = loginDataMap.get(loginData);
					System.out.println("##############  isScriptMapContainsloginData(String value,Request req); - operation:"
									+ req.getOperation() + "    Argument Value:" + value + "    LoginData:"
									+ loginData + "    ID:" + req.getId() + "    TXID:" + txID
									+ "    scriptInfo:" + scriptInfo);
				}
			}
			if (scriptInfo == null) {
				scriptInfo = getLoginFromBAN2LoginIdMap(value, req);
			}			
			return scriptInfo;
		}
		return scriptInfo;		
	}

	/**
	 * Stops at the first BAN key, in map order, found inside the value and returns its result even
	 * when null; later BAN keys are not tried. The LDAP login ID is used first, the TXID login ID
	 * second.
	 */
	private static ScriptInfo getLoginFromBAN2LoginIdMap(final String banParamValue,final Request req) {
		Iterator<String> allBANNumbers = ban2loginIdMap.keySet().iterator();
		String banNumber = null;
		ScriptInfo scriptInfo = null;
		String loginData = null;
		while (allBANNumbers.hasNext()) {
			banNumber = allBANNumbers.next();
			if (banNumber != null){
				if (banParamValue.contains(banNumber)) {

					loginData = ban2loginIdMap.get(banNumber);
					if (loginData != null) {
						scriptInfo = loginDataMap.get(loginData);
						
						if (scriptInfo != null) {
							System.out.println("##############  getLoginFromBAN2LoginIdMap_1(String banParamValue)"
									+ "- operation:" + req.getOperation() + "    banParamValue Value:" + banParamValue
									+ "    LoginData:" + loginData + "    scriptInfo:" + scriptInfo);
						}
					}
					if(scriptInfo == null){
						loginData = ban2loginIdMap_Slid.get(banNumber);
						scriptInfo = loginDataMap.get(loginData);
						if (scriptInfo != null) {
							System.out.println("##############  getLoginFromBAN2LoginIdMap_2(String banParamValue)"
									+ "- operation:" + req.getOperation() + "    banParamValue Value:" + banParamValue
									+ "    LoginData:" + loginData + "    scriptInfo:" + scriptInfo);
						}
					}
					return scriptInfo;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the text after "=" from the first EQUALS argument containing "mobile=" that splits
	 * into exactly two parts: "mobile=abc" gives "abc", while "mobile=a=b" is skipped and the scan
	 * goes on.
	 */
	private static String getLoginID(final Request req, final String lsTXIDValue) {
		String loginID = null;
		final ParameterList params = req.getArguments();
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				final Parameter param = params.get(i);
				final Object type = param.getType();
				if (type instanceof ArgumentType) {
					final ArgumentType argType = (ArgumentType) type;
					final ArgumentType.Operator operator = argType.getOperator();
					final String opName = operator.name();
					if (opName.equals("EQUALS")) {
						final String value = param.getValue();
						if(value != null && value.contains("mobile=")){
							String[] loginIdSplit = value.split("=");	
							if(loginIdSplit.length == 2){
								loginID = loginIdSplit[1];
								System.out.println("##############  mapBAN2LoginId ---> getLoginID - loginID:"+loginID);
								break;
							}
						}
					}
				}
			}
			return loginID;
		}
		return loginID;
	}

	/**
	 * Reads only the first recorded response. Its body is split on commas; the first part must
	 * contain the login ID and the second must contain "ou=", and the text after its first "=" is
	 * the BAN. For "uid=abc,ou=123,o=x" and login "abc" the result is "123"; anything else gives
	 * null.
	 */
	private static String getBANNumber(final String loginId,final Transaction tx,final Request request) {
		List<Response> responses = tx.getResponses();
		String BANNumber = null;
		if (responses == null || responses.size() < 1) {
			return null;
		}else{
			Response response = responses.get(0);
			if(response != null){
				String strResponse = response.getBodyAsString();
				String[] splitResponse = strResponse.split(",");	

				if(splitResponse != null && splitResponse.length >=2){
					String resLoginId = splitResponse[0];
					String resBANNumber = splitResponse[1];
					if(resLoginId != null && resLoginId.trim().length() != 0 && resLoginId.contains(loginId)){
						if(resBANNumber != null && resBANNumber.trim().length() != 0 && resBANNumber.contains("ou=")){
							String[] banSplit = resBANNumber.split("=");
							if(banSplit != null && banSplit.length >= 2){								
								BANNumber = banSplit[1];
								System.out.println("##############  mapBAN2LoginId ---> getBANNumber - BANNumber:"+BANNumber);
								return BANNumber;
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	private static void mapBAN2LoginId(final String image, final Request request, final String lsTXIDValue,final Transaction tx) {
		// maps the BAN number from the LDAP search response to the login ID found in the request
		if (image.contains("LDAP") && request.getOperation().equals("LDAPConnection.search")) {
			System.out.println("##############  mapBAN2LoginId - 0:"+lsTXIDValue);
			String loginID = getLoginID(request,lsTXIDValue); 
			// Both the login and the BAN must be non-blank before anything is stored; a later
			// search with the same BAN overwrites the entry.
			if(loginID != null && loginID.trim().length() != 0){
				String banNumber = getBANNumber(loginID,tx,request);
				if(banNumber != null && banNumber.trim().length() != 0){
					System.out.println("###### BAN : "+banNumber +" ######### Login : "+loginID);
					ban2loginIdMap.put(banNumber, loginID);
					updateBan2loginIdMap_Slid(lsTXIDValue,banNumber);
					System.out.println("##############  loginIdFromTXIDNULL mapBAN2LoginId(String image, Request request,String lsTXIDValue,Transaction tx); - banNumber:"+banNumber
									+"    LoginData:"+loginID+"    ID:"+request.getId()+"    TXID:"+lsTXIDValue);

				}
			}
		}											
	}

	/**
	 * Takes the login from the TXID's LOGINID part, the last such part when there are several, and
	 * stores it under the BAN only when it has "_", "@" or "slid" and no "CEF": "LOGINIDabc_d"
	 * stores "abc_d", "LOGINIDabc" stores nothing.
	 */
	private static void updateBan2loginIdMap_Slid(String lsTXIDValue, String banNumber) {
		String[] lsActualTransactionSplit = lsTXIDValue.split("#####");
		String loginIdFromTXID = null;
		for (int i = 0; i < lsActualTransactionSplit.length; i++) {
			final String temp = lsActualTransactionSplit[i];
			if (temp.contains("LOGINID")) {
				loginIdFromTXID = temp.substring(7); 
			}
		}
		if(loginIdFromTXID != null){
			if (loginIdFromTXID.contains("CEF")){
				return;
			}
			if(loginIdFromTXID.contains("_") 
					|| loginIdFromTXID.contains("@")
					|| loginIdFromTXID.contains("slid"))
			{
				System.out.println("updateBan2loginIdMap_Slid:: banNumber={" + banNumber + "} :: loginID{" + loginIdFromTXID + "}");
				ban2loginIdMap_Slid.put(banNumber, loginIdFromTXID);
			}
		}
	}

	/**
	 * Returns a placeholder script for the first EQUALS argument whose value is all digits, longer
	 * than 8 characters and present in olamKeyList; null otherwise. The TXID and backend arguments
	 * play no part in the match.
	 */
	private static ScriptInfo getScriptForOLAMBill(final Request req,final String txid,
			final String BEType,final String BEName) {
		final ParameterList params = req.getArguments();
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				final Parameter param = params.get(i);
				final Object type = param.getType();
				if (type instanceof ArgumentType) {
					final ArgumentType argType = (ArgumentType) type;
					final ArgumentType.Operator operator = argType.getOperator();
					final String opName = operator.name();
					if (opName.equals("EQUALS")) {
						final String value = param.getValue();
						if(value != null && StringUtils.isNumeric(value) && value.length() > 8 && olamKeyList.contains(value)){														
							System.out.println("OLAM Key found for "+ value);
							return getOLAMBillScriptInfo(value);
						}
					}
				}
			}
			return null;
		}
		return null;
	}	
			
	/**
	 * Builds a new placeholder script on each call from fixed OLAM_BILL labels, the configured
	 * release name and the key appended to one label, so different keys give different values in
	 * that label.
	 */
	private static ScriptInfo getOLAMBillScriptInfo(final String loginData){
		return new ScriptInfo("OLAM_BILL_scriptId", "OLAM_BILL_loginData_"+loginData, lsReleaseName, "OLAM_BILL_scriptDesc", "OLAM_BILL_sessionId", null, "", "");
	}

	/**
	 * Second pass for the OLAM bill image; same flow as readImageFileEJB, except that each
	 * transaction with arguments is matched by OLAM key rather than by session or login, and no
	 * session check follows.
	 */
	private static void readImageFileOLAM(String vsiFilePath, final String backendType) {
		// writing to the same file to not to create multiple VSI images
		String lsVSIExtractedFile = vsiFilePath;
		vsiFilePath = moveVSIFile(vsiFilePath);
		String lsTXIDValue = "";
		
		if (checkforFileExists(vsiFilePath)) {
			try {

				ServiceImage si = ServiceImageContext.readServiceImage(vsiFilePath);
				final ServiceImage newSi = new ServiceImage();
				newSi.setName(si.getName());
				newSi.setCreated(new Date());
				newSi.setNotes("This service image generated using Extracted transactions from the " + si.getName() + ":" + si.getId());
				newSi.setLastModified(new Date());
				newSi.setVersion(si.getVersion());
				newSi.setUnknownConversationalRequestResponse(si.getUnknownConversationalRequestResponse());
				newSi.setUnknownStatelessRequestResponse(si.getUnknownStatelessRequestResponse());
				List<TransactionNode> stTxs = si.getStatelessTransactions();
				for (TransactionNode tn : stTxs) {
					List<Transaction> spTxs = tn.getSpecifics();
					CustomTransactionNode newTn = null;
					final Request metaReq = tn.getRequest();
					for (Transaction tx : spTxs) {
						final Request req = tx.getRequest();
						if(req.getArguments().size() == 0){
							System.out.println(":::ZERO Args BEName/OperartionName" + si.getName() + "/" + req.getOperation());
							final Transaction extractedTx = tx.createCopy();
							if (newTn == null) {
								newTn = new CustomTransactionNode();
							}
							extractedTx.setParentTransaction(newTn);
							continue;
						}else{
							// OLAM bill transactions all share one fixed TXID
							lsTXIDValue = "OLAM_BILL_00000000_000000000000_000000_2015/02/26 16:24:26#####SESSIONIDOLAMBILL#####LOGINIDOLAMBILL";
						}
						// Only transactions carrying a key gathered from the earlier images get a
						// script.
						final ScriptInfo passedScriptInfoFromQC = getScriptForOLAMBill(req, lsTXIDValue, "JAVA", si.getName());
						
						if (passedScriptInfoFromQC == null) {							
							continue;
						}
						addScriptInfoToMetaData(lsTXIDValue, si, req, passedScriptInfoFromQC);
						final Transaction extractedTx = tx.createCopy();
						if (newTn == null) {
							newTn = new CustomTransactionNode();
						}
						extractedTx.setParentTransaction(newTn);

						// These rows join transactionMapping and are inserted together with the
						// other rows of the date.
						addTransactionMapping(tx, passedScriptInfoFromQC, lsTXIDValue, backendType, si.getName());
						
						System.out.println("LISA TX ID"+tx.getId()+"/"+req.getOperation());
					}
					if (newTn != null) {
						for (Response response : tn.getResponses()) {
							newTn.addResponse(response.createCopy());
						}
						newTn.setRequest(metaReq);
						newSi.addStatelessTransaction(newTn);
						continue;
					} else {
						/* write at least one request per operation */
						newTn = new CustomTransactionNode();

						for (Iterator iterator = spTxs.iterator(); iterator.hasNext();) {
							Transaction tx = (Transaction) iterator.next();
							final Request req = tx.getRequest();

							final Transaction extractedTx = tx.createCopy();
							extractedTx.setParentTransaction(newTn);
							System.out.println(
									"::: Adding at least one Transaction per NodeBEName/OperartionName/size /lsVSIExtractedFile  "
											+ si.getName() + "/" + req.getOperation() + "/" + req.getArguments().size() + "/"
											+ lsVSIExtractedFile);

							break;
						}
						for (Response response : tn.getResponses()) {
							newTn.addResponse(response.createCopy());
						}
						newTn.setRequest(metaReq);
						newSi.addStatelessTransaction(newTn);
					}

				}
				ServiceImageContext.writeXML(lsVSIExtractedFile, newSi);
			} catch (Exception ex) {
				System.out.println("ERROR occured :" + ex.getMessage());
				ex.printStackTrace();
				// On failure the recording is moved back from Original into the Images folder, so
				// the image keeps its recorded contents.
				moveSingleFile(new File(vsiFilePath), new File(lsVSIExtractedFile).getParentFile());
			}
		}
	}	

}
