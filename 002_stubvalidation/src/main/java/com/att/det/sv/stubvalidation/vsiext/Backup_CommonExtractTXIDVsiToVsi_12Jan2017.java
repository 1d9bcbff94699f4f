/*
 * Rewrites recorded service images so that each keeps only the transactions that can be tied to a
 * test script from the database, and stores one mapping row for each kept transaction. For each
 * process date (from config, from the system date, or from each all-digit folder under VServices)
 * it resets the shared static maps, loads script info keyed by login data and by session ID, and
 * runs ProcessForSingleDate. That method first restores inputs from Images/Original, then scans
 * the .vsi images once through mapSessionIdLoginId to fill the session-to-login and BAN-to-login
 * maps and to detect PP issues. Only if no image of the date had a PP issue are the images
 * rewritten by readImageFileWEB or readImageFileEJB, with the OLAM-BILL image last, because its
 * filter needs the numeric keys collected during those rewrites. The accumulated
 * transactionMapping list is then inserted for the date.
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
 * All state lives in static fields that carry data from the scan pass into the rewrite pass, so
 * one date has to be fully processed before the next date's reset and reload.
 */
public class Backup_CommonExtractTXIDVsiToVsi_12Jan2017 {

	
	private static final String SECTION_GlobalSetting = "GlobalSetting";
	private static final String SECTION_PostProcess = "PostProcess";
	private static final String KEY_projPathTarget = "projPathTarget";
	private static final String KEY_ExtractCompleteProject= "ExtractCompleteProject";
	private static final String KEY_ProcessDate = "ProcessDate";
	private static final String KEY_ProcessEndDate = "ProcessEndDate";
	private static final String KEY_SystemDate = "SystemDate";
	/**
	 * Root of the date folders, <projPathTarget>/VServices, set in procesExtraction.
	 */
	private static String outPutFilePath = "";
	/**
	 * Name of the date folder being processed; it is also the date passed to the database queries
	 * and to the final insert.
	 */
	private static String lsProcessDate = "";
	/**
	 * Optional end of the date range passed with lsProcessDate to the database lookups; it is null
	 * when the system date is used.
	 */
	private static String lsProcessEndDate = "";
	//TRUE: use the system date, otherwise the configured process date
	private static String lsSystemDateFlag = "";
	private static final String KEY_ReleaseName  ="ReleaseName";
	private static String lsReleaseName  ="";
	private static final String imageFolder = "Images";
	private static String lsVServices  = "VServices";
	private static String lsExtractCompleteProject = "";
	/**
	 * When this is YES (any case), TXIDs are judged by isDSSTXId instead of isOLAMTXId.
	 */
	private static String DSS = "";
	private static String pathOfProjectTarget;
	/**
	 * Matches any name that contains at least one non-digit, so a folder counts as a date only
	 * when it does not match, e.g. 123456 passes and 1234_old fails.
	 */
	private static String regEx = ".*[^0-9].*";
	/**
	 * Login data => script info, loaded for each date; transactions are resolved against it both
	 * by exact key and by substring.
	 */
	private static Map<String, ScriptInfo> loginDataMap = new HashMap<String, ScriptInfo>() ;
	/**
	 * Session ID => script info, loaded for each date; getSciprInfo tries it first.
	 */
	private static Map<String, ScriptInfo> scriptInfoBySessionID = new HashMap<String, ScriptInfo>() ;
	
	/**
	 * BAN => login ID, filled from LDAP search responses during the scan pass and read during the
	 * rewrite pass.
	 */
	private static Map<String, String> ban2loginIdMap = new HashMap<String, String>();
	/**
	 * BAN => login ID taken from the TXID, kept only for login IDs containing _, @ or slid;
	 * consulted when the first BAN map yields no script.
	 */
	private static Map<String, String> ban2loginIdMap_Slid = new HashMap<String, String>();
	
	/**
	 * Numeric EQUALS argument values (digits only, longer than 8 chars) seen in kept transactions;
	 * only values listed here let OLAM-BILL transactions be kept.
	 */
	private static List<String> olamKeyList = new ArrayList<String>();
	
	//session ID => login ID
	private static Map<String, String> sessionIdloginIdMap_1 = new HashMap<String, String>() ;
	
	//login ID => script info
	private static Map<String, ScriptInfo> loginIdScriptInfoMap_1 = new HashMap<String, ScriptInfo>() ;

	static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	static DocumentBuilder builder;
	static Document vsiDom;
	/**
	 * One row per kept transaction, built in addTransactionMapping and inserted at the end of each
	 * date.
	 */
	private static List<TransactionMappingData> transactionMapping = new ArrayList<TransactionMappingData>();
	
	/**
	 * Records the path of each image that has a PP issue, written through a file handler attached
	 * in ProcessForSingleDate.
	 */
	private static Logger logger = Logger.getLogger("MyLogger");
	private static FileHandler fh = null;
	
	public static void main(String[] args) {
	   try{ 
		   long executionstartTime =System.currentTimeMillis(); 
		   System.out.println(" Execution of procesExtraction");
	   	   // Per-date failures are caught inside processExtarctionForSingleDay, so this catch only
	   	   // sees errors from configuration or from the database loading done before each date's
	   	   // run.
	   	   procesExtraction(args);
	       long  executionEndTime =System.currentTimeMillis();
	       // Elapsed milliseconds are floored to whole seconds; e.g. 125400 ms gives 125 s,
	       // reported as 2 minutes and 5 seconds.
	       long duration = (executionEndTime - executionstartTime) / 1000;
	       //<Remaining seconds>
	       long durationRemainSecond =  duration % 60;
	       //<Minutes>
	       long durationMinute =  duration / 60;
	       System.out.println(" Execution of procesExtraction completed: Total time taken :" + durationMinute + " minunte " +durationRemainSecond+ " second");
	   }catch(Exception ex){
		   System.out.println(" ERROR occured during execution of   procesExtraction \n Reason: " + ex.getMessage());
		   ex.printStackTrace();
	   }
	     
      }
	 
	public static void procesExtraction(String args[]) {
	   // All settings are read before any folder is touched; the equalsIgnoreCase calls below need
	   // the SystemDate and ExtractCompleteProject keys to return non-null values.
	   pathOfProjectTarget = ConfigReader.getConfigProperty(SECTION_PostProcess, KEY_projPathTarget);
	   DSS = ConfigReader.getConfigProperty(SECTION_GlobalSetting, "DSS");
	   
	   lsSystemDateFlag = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_SystemDate);
	   lsReleaseName = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ReleaseName);
	   outPutFilePath = pathOfProjectTarget+"/"+lsVServices;
	   System.out.println("outPutFilePath" + outPutFilePath);
	   // With SystemDate TRUE the date is today formatted MMddyy, six digits that also name the
	   // date folder, and no end date is passed to the queries.
	   if(lsSystemDateFlag.equalsIgnoreCase("TRUE")){
		   SimpleDateFormat dtFormat = new SimpleDateFormat("MMddyy");
		   lsProcessDate =    dtFormat.format(new java.util.Date());   
		   lsProcessEndDate = null;
		   
	   }else{
		   lsProcessDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ProcessDate);
		   lsProcessEndDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ProcessEndDate);
		   
	   }
	   
	   lsExtractCompleteProject = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ExtractCompleteProject);
	   
	   // YES walks every date folder under VServices; any other value processes only the
	   // configured or system date.
	   if(lsExtractCompleteProject.equalsIgnoreCase("YES")){
		   System.out.println("*****************inside extract project code*****************");
		   File   fileVServices =  new File(outPutFilePath);
		   if(fileVServices.exists()){
			   File[] listSubFolders = fileVServices.listFiles();
			   for (File fileDateWise : listSubFolders) {
				   if(fileDateWise.isDirectory()){
					   // A folder is taken only if its name starts with a digit and, in the next
					   // check, holds nothing but digits; lsProcessDate is overwritten by each
					   // candidate before that check runs.
					   if(Character.isDigit(fileDateWise.getName().charAt(0))){
						   lsProcessDate = fileDateWise.getName();
						   	if(fodlerNameOnlyValidDate(lsProcessDate)){
						   		//Reset All static memory containers
						   		resetStaticState();
						   		// Both maps are reloaded for the folder's date, with the
						   		// configured end date (or null) as the end of the range.
						   		loginDataMap = getScriptInfoMap(lsProcessDate,lsProcessEndDate);
					   			scriptInfoBySessionID = getScriptInfoBySessionID(lsProcessDate,lsProcessEndDate);
								System.out.println("Total TXId :"+ loginDataMap.size());
						   		// A date with no scripts is skipped entirely, so its images are
						   		// not restored, scanned or rewritten.
						   		if( loginDataMap == null || loginDataMap.size() == 0 ){
						   			System.out.println("@@@@@@@@@@@@@@@@@@@" + " NO SCRIPTS AVAILABLE!!!!!!!!PLEASE CHECK THE DATABASE TO MAKE SURE SCRIPTS ARE PRESENT FOR PROCESSING DATE: " + lsProcessDate +"@@@@@@@@@@@@@@@@@@@" );
						   			continue;
						   		}
						   		processExtarctionForSingleDay();
						   	}
					   }
				   }
			   }
		   }
	   }else{
		   System.out.println("*****************inside extract single date code*****************");
		   //Reset All static memory containers
   		   resetStaticState();
   		   loginDataMap = getScriptInfoMap(lsProcessDate,lsProcessEndDate);
		   scriptInfoBySessionID = getScriptInfoBySessionID(lsProcessDate,lsProcessEndDate);
	   	   System.out.println("Total TXId :"+ loginDataMap.size());
	   	   // Returns before processExtarctionForSingleDay, so nothing is read or written for the
	   	   // date.
	   	   if( loginDataMap == null || loginDataMap.size() == 0 ){
	   		System.out.println("@@@@@@@@@@@@@@@@@@@" + " NO SCRIPTS AVAILABLE!!!!!!!!PLEASE CHECK THE DATABASE TO MAKE SURE SCRIPTS ARE PRESENT FOR PROCESSING DATE: " + lsProcessDate +"@@@@@@@@@@@@@@@@@@@" );
	   	    return;
	   	   }
		   processExtarctionForSingleDay();
	   }
	   System.out.println("Process Completed ....");
	}
	private static void processExtarctionForSingleDay(){
	   try{  
		   long executionstartTime =System.currentTimeMillis(); 
		   System.out.println(" #######  Execution of processExtarctionForSingleDay ::::" +lsProcessDate);
		   // Images are expected under <VServices>/<date>/<backend>/Images.
		   String vsiDatePath  = outPutFilePath+"/"+lsProcessDate;
		   ProcessForSingleDate(vsiDatePath,lsProcessDate);
		   // Runs after all images of the date are handled, so the insert receives every mapping
		   // row; when a PP issue blocked the rewrites the list is still empty from the reset.
		   new InsertTXMappingData().insertTXMapping(transactionMapping,lsProcessDate);
		   long executionEndTime =System.currentTimeMillis();
		   long duration = (executionEndTime - executionstartTime) / 1000;
		   //<Remaining seconds>
		   long durationRemainSecond =  duration % 60;
		   //<Minutes>
		   long durationMinute =  duration / 60;
		   System.out.println(" #### Execution of procesExtraction completed:::" +lsProcessDate + " Total time taken :" + durationMinute + " minunte " +durationRemainSecond+ " second");
	   }catch(Exception ex){
		   // The failure is printed and swallowed, so in complete-project mode the loop continues
		   // with the next date folder.
		   System.out.println(" ERROR occured during execution of   DBTask \n Reason: " + ex.getMessage());
		   ex.printStackTrace();
	   }
		  
	}
	 
	/**** This method is to reset all static memory containers before processing a date *****/
	private static void resetStaticState() {
	   // Each of these maps is filled across a whole date, so BAN or session entries left over
	   // from one date would otherwise match transactions of the next.
	   SessionIdMap.resetSessionIdMap();
	   transactionMapping.clear();
	   loginDataMap.clear();
	   scriptInfoBySessionID.clear();
	   ban2loginIdMap.clear();
	   ban2loginIdMap_Slid.clear();
	   olamKeyList.clear();
	   sessionIdloginIdMap_1.clear();
	   loginIdScriptInfoMap_1.clear();
	}
	
	/**** There is no other valid folder except FOLDER name with date*****/
	private static boolean fodlerNameOnlyValidDate(String foderName){
		// e.g. 123456 does not match regEx and returns true, while 12a456 matches and returns
		// false.
		return !foderName.matches(regEx);
		
	}
	
	
	/**
	 * Moves every file from <date>/<backend>/Images/Original up into Images, replacing same-named
	 * files, so those files are picked up as input by the image scan that follows.
	 */
	private static void moveFileFromOriginalFolder(String vsiFilePathDate,String lsProcessDate){
		File dateWisefolder =  new File(vsiFilePathDate);
		if(dateWisefolder.exists() && dateWisefolder.isDirectory()){
		   File[] dateWiseSubfolder = dateWisefolder.listFiles();
		   for (File subfolder : dateWiseSubfolder) {
			   if(subfolder.isDirectory()){
				   String BackEndType =  subfolder.getName();
				   // moveVSIFile parks each input in Original before the rewritten version is
				   // written in Images, so moving it back here replaces earlier output with the
				   // recorded image and lets a date be processed again.
				   File origFiles = new File(dateWisefolder.getPath() + "/" + BackEndType + "/" +imageFolder + "/" + "Original" + "/");
				   if(origFiles.exists()){
					
					   File[] listOfImages =  origFiles.listFiles();
					   File imgFiles = new File(dateWisefolder.getPath() + "/" + BackEndType + "/" +imageFolder + "/");
					   // listFiles also returns subfolders, and each entry is moved whatever its
					   // type.
					   for (File vsiFile : listOfImages) {
						   moveSignleFile(vsiFile,imgFiles);
						}
				   }
			  }
		   }
		
		}
	
	}
	private static void moveSignleFile(File fileFromOriginalFolder ,File copyToImageDir ) {
		String fileName = fileFromOriginalFolder.getName();
		Path originalDirFilenamePath =  fileFromOriginalFolder.toPath();
		File imagesDirFilenameFile = new File(copyToImageDir.getPath() + "/" + fileName);
		Path imagesDirFilenameFilePath =  imagesDirFilenameFile.toPath();
		try{
			// REPLACE_EXISTING overwrites a same-named file in the target folder; a failure is
			// only printed and not rethrown, so callers carry on.
			Files.move(originalDirFilenamePath, imagesDirFilenameFilePath, StandardCopyOption.REPLACE_EXISTING);
		 	System.out.println("DONE:" + fileName);
			} catch (Exception e) {
			e.printStackTrace();
		 }
	}

	private static void makeConnectionPoolReady() {
		// Pool setup runs on its own thread while images are scanned; the thread is never joined,
		// and any exception from DataSource.initialize is discarded.
		Thread t = new Thread() {
			public void run() {
				try {
					DataSource.initialize();
				} catch (Exception e) {
				}
			}
		};
		t.start();

	} 	
	
	private static void  ProcessForSingleDate(String vsiFilePathDate,String lsProcessDate ){
		//kick off new thread that initializes database connection pool
		makeConnectionPoolReady();
		// The restore has to come before the scan so that the scan and the rewrite read recorded
		// images rather than output from an earlier run.
		moveFileFromOriginalFolder(vsiFilePathDate,lsProcessDate);
		// Becomes true once any image of the date has a PP issue and then stays true for the rest
		// of the date.
		boolean ppIssue=false;
	    String lsVSIFiletoRead = "";
	    System.out.println("Stage -1"  + vsiFilePathDate);
	    // Holds the OLAM-BILL image; if several names match, the last one listed is kept.
	    VSIFileInfo OLMA_BILL_VSI = null;
	    File dateWisefolder =  new File(vsiFilePathDate);
	    List<VSIFileInfo> VSIFileInfos = new ArrayList<VSIFileInfo>();
	    if(dateWisefolder.exists() && dateWisefolder.isDirectory()){
		   File[] dateWiseSubfolder = dateWisefolder.listFiles();
		   for (File subfolder : dateWiseSubfolder) {
			   if(subfolder.isDirectory()){
				   String BackEndType =  subfolder.getName();
				   File imgFiles = new File(dateWisefolder.getPath() + "/" + BackEndType + "/" +imageFolder + "/");
				   if(imgFiles.exists()){
					   File[] listOfImages =  imgFiles.listFiles();
					   for (File vsiFile : listOfImages) {
						   // TGUARD images are neither scanned nor rewritten.
						   if(vsiFile.getName() != null && vsiFile.getName().contains("TGUARD"))
								continue;
						   // The OLAM-BILL image is held back from the scan and from
						   // extractVSIFiles and rewritten last, because its filter needs
						   // olamKeyList, which the other rewrites fill.
						   if(vsiFile.getName() != null && vsiFile.getName().contains("OLAM-BILL")){
							   OLMA_BILL_VSI = new  VSIFileInfo(vsiFile.getPath(),"JAVA");
							   continue; 
						   }  
							   
						  // Only regular files with a .vsi extension are scanned and queued.
						  if(vsiFile.isFile() && getFileExtension(vsiFile)){
							   lsVSIFiletoRead = vsiFile.getPath();
							   String backendType  =null;
							   // A folder named WEBSERVICES (any case) selects the web rewrite;
							   // every other backend folder is treated as JAVA.
							   if(BackEndType.equalsIgnoreCase("WEBSERVICES")){
								   backendType = "WEBSERVICES";
							   }else{
								   backendType = "JAVA";
							   }
							   // The current flag is passed on: once a PP issue is known,
							   // mapSessionIdLoginId returns at the first request that is not
							   // itself a PP issue, so later images add no session or BAN
							   // mappings.
							   boolean ppIssuePerImage = mapSessionIdLoginId(lsVSIFiletoRead,ppIssue);
							   if(!ppIssue)
								   ppIssue = ppIssuePerImage;
							   
							   // Each image with a PP issue is logged, and a new FileHandler on
							   // the same log file is added to the shared logger each time.
							   if(ppIssuePerImage){
								   try {
									// This block configure the logger with handler and formatter  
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
								   
								}else{
									// Images are queued only while no PP issue has been seen;
									// after one, the queue stops growing and is not used.
									if(!ppIssue)
										 VSIFileInfos.add(new VSIFileInfo(lsVSIFiletoRead,backendType));
								   
								}
						  }
						}
					   }
			   }
		   }
	    }
	    SessionIdMap.printMap();
	    // A single PP issue anywhere in the date blocks every rewrite for that date, the OLAM-BILL
	    // image included.
	    if(!ppIssue){
	    	extractVSIFiles(VSIFileInfos);
	    	if(OLMA_BILL_VSI != null){
	    		readImageFileOLAM(OLMA_BILL_VSI.getFileName(), OLMA_BILL_VSI.getBackendType());
	    	}
	    	System.out.println(" ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ NO PP ISSIE for : " + VSIFileInfos);
	  	}
	}	
	private static boolean mapSessionIdLoginId(String vsiFilePath,boolean isPPIssue){
		System.out.println(" 1111111111111111111111111  Start - mapSessionIdLoginId ");
		// Returns true only when a request's last argument is a stub validation parameter; every
		// other path, including a read error or a missing file, returns false.
		if(checkforFileExists(vsiFilePath))
        {
       		try
       		{
       			System.out.println("mapSessionIdLoginId vsiFilePath:" + vsiFilePath);
        		ServiceImage si =  ServiceImageContext.readServiceImage(vsiFilePath);
        		List<TransactionNode> stTxs = si.getStatelessTransactions();
        		String imageName = si.getName();
        		for (TransactionNode tn : stTxs)
        		{
        			List<Transaction> spTxs = tn.getSpecifics();
        			for (Transaction tx : spTxs)
        			{
        				Request req = tx.getRequest();
        				// Requests without arguments carry nothing to map and cannot be PP issues.
        				if(req.getArguments().size() == 0)
        					continue;
        				ParameterList metaparamList =  req.getMetaData();
        				String lsTXIDValue = metaparamList.get("STUB_VALIDATION_KEY_TXID");
        				//an image whose last argument is a stub validation parameter has a PP issue
        				if(isPPIsssue(imageName,req)){
        					System.out.println("isPPIsssue(imageName, req): -1::TXID imageName/TX/Req::" + imageName + "/" + tx.getId() + "/" + req.getId() + "::" + lsTXIDValue);
        					return true;
        				}
        				if(isPPIssue){
        					System.out.println("isPPIsssue - 2" + lsTXIDValue);
        					return false;
        				}
        				// Only TXIDs that pass isValidTXId feed the session map and the BAN maps;
        				// e.g. with DSS off, a TXID containing OLAM_ qualifies.
        				if(lsTXIDValue != null && lsTXIDValue.trim().length() != 0 && isValidTXId(lsTXIDValue)){
        					// Both mappings must be complete before any rewrite starts, since
        					// getSciprInfo reads them for requests that have no direct match.
        					updateSessionLoginInfo(lsTXIDValue,vsiFilePath,req.getOperation(),req);
        					mapBAN2LoginId(si.getName(),req,lsTXIDValue,tx);
        				}
        			}
        		}
        		return false;
       		}
       		catch (Exception ex)
       		{
       			System.out.println("ERROR occured :" + ex.getMessage());
       			ex.printStackTrace();
       			return false;
       		}
        }
		return false;
	}
	private static void printCEFCalls(String vsi ,Request req){
		ParameterList metaparamList =  req.getMetaData();
		String lsTXIDValue = metaparamList.get("STUB_VALIDATION_KEY_TXID"); 
		// Only a TXID equal (any case) to the CEF marker with both session and login null is
		// printed.
		if(lsTXIDValue != null && "#####SESSIONID_CEF_NULL#####LOGINID_CEF_NULL".equalsIgnoreCase(lsTXIDValue)){
			StringBuffer cefMethod = new StringBuffer();
			String operationName = req.getOperation();
			cefMethod.append( " ^^^^^^^^^^^ CEF call BE and MethodName :"+operationName);
			ParameterList params = req.getArguments();
			StringBuffer keyParams = new StringBuffer();
			if ( params!=null ) {
		         for ( int index=0; index<params.size(); index++ ) {
		        	 Parameter param = params.get(index);
		        	 String value = param.getValue();
		        	 // Null, blank or __NULL values are left out, and once the buffer reaches 2000
		        	 // chars all later arguments are skipped as well.
		        	 if(value == null || "__NULL".equalsIgnoreCase(value) || value.trim().length() ==0|| keyParams.toString().length() >=2000)
		        		 continue;
		        	 Object type = param.getType();
		        	 boolean  isValidOperator = false;
		        	 // Only arguments matched with the EQUALS operator are listed.
		        	 if(type instanceof  ArgumentType){
		        		 ArgumentType argType = (ArgumentType) type;
		        		 ArgumentType.Operator operator = argType.getOperator();
		        		 String opName = operator.name();
		        		 if(opName.equals(ArgumentType.Operator.EQUALS.name()))
		        			 isValidOperator = true;
		        	 }
		        	 if(isValidOperator){
		        	    keyParams.append(param.getName()+"="+value+" || ");
		        	 }
		         }
			}
			cefMethod.append(keyParams);
			System.out.println(cefMethod);
		}
	}
	
	private static boolean isPPIsssue(String vsi ,Request req){
		 ParameterList params = req.getArguments();
		 // Only the last argument is inspected; e.g. arguments (acct, STUB_VALIDATION_X) give
		 // true, while (STUB_VALIDATION_X, acct) give false.
		 if (params.size() >= 1){
			 Parameter param =  params.get(params.size() -1);
			 if(param != null && param.getName().contains("STUB_VALIDATION")){
				 return true;
			 }
		 }
		 return false;
	}
	
	private static boolean isDSSTXId(String lsTXIDValue) {
		boolean isDSSTXID = false;
		// A plain substring test: a TXID counts if one of these markers appears anywhere in it.
		if(lsTXIDValue.contains("STUB_VALIDATION") 
       		 || lsTXIDValue.contains("COLDAPP_")
			 || lsTXIDValue.contains("_CEF_NULL"))
		{
			isDSSTXID = true;
		}		
		return isDSSTXID;
	}
	private static boolean isValidTXId(String lsTXIDValue){
		 // DSS comes from GlobalSetting; null or any value other than YES selects the OLAM rules.
		 if(DSS != null && "YES".equalsIgnoreCase(DSS) )
			 return isDSSTXId(lsTXIDValue);
		 else
			 return isOLAMTXId(lsTXIDValue); 
	}
	private static boolean isOLAMTXId(String lsTXIDValue) {
		boolean isOLAMTXId = false;
		// Same test as isDSSTXId but accepting OLAM_ and OPSS_ instead of COLDAPP_;
		// STUB_VALIDATION and _CEF_NULL pass in both modes.
		if(lsTXIDValue.contains("STUB_VALIDATION")
	       		 || lsTXIDValue.contains("OLAM_") 
				 || lsTXIDValue.contains("_CEF_NULL")
				 || lsTXIDValue.contains("OPSS_"))
		{
		   isOLAMTXId = true;
		}
		
		return isOLAMTXId;
	}
	private static void addScriptInfoToMetaData(String lsTXIDValue,ServiceImage si ,Request req,ScriptInfo passedScriptInfoFromQC){
		 System.out.println("&&&&&&&&&&&&&&&&&&&&&&&&&&&&& - addScriptInfoToMetaData():lsTXIDValue::"+lsTXIDValue);
		 // A fresh list replaces all existing metadata of the request, so only the TXID and the
		 // script fields remain on it.
		 ParameterList pList = new ParameterList();
         pList.setParameterValue("STUB_VALIDATION_KEY_TXID", lsTXIDValue);
         pList.setParameterValue("SCRIPT_ID", passedScriptInfoFromQC.getScriptId());
         pList.setParameterValue("LOGINDATA", passedScriptInfoFromQC.getLoginData());
         pList.setParameterValue("RELEASE", passedScriptInfoFromQC.getRelease());
         pList.setParameterValue("SCRIPTDESC", passedScriptInfoFromQC.getScriptDesc());
         // Extra scripts that share the login data are added as numbered entries;
         // multipleScriptsCount is the size of that list, e.g. 2 when two other scripts share it.
         if(isMorethanOneScriptHaveSameLoginData(passedScriptInfoFromQC)){
        	 pList.setParameterValue("multipleScriptsExist", "true");
        	 pList.setParameterValue("multipleScriptsCount", String.valueOf((passedScriptInfoFromQC.getSameLoginDataScripts().size())));
        	 addAdditionalScriptInfo(pList,passedScriptInfoFromQC.getSameLoginDataScripts());
         }
       
		 // This is set on the source request before the caller calls createCopy on its
		 // transaction.
		 req.setMetaData(pList);
	}
	
	private static void addAdditionalScriptInfo(ParameterList pList ,List<ScriptInfo> additionalScriptInfos) {
		// Numbering starts at 2 because the primary script uses the unnumbered SCRIPT_ID; e.g. two
		// extra scripts become SCRIPT_ID_2 and SCRIPT_ID_3.
		int index = 2 ;
		for (ScriptInfo eachAdditionalScriptIno : additionalScriptInfos) {
			pList.setParameterValue("SCRIPT_ID_"+index, eachAdditionalScriptIno.getScriptId());
			pList.setParameterValue("SCRIPTDESC_"+index, eachAdditionalScriptIno.getScriptDesc());
			index++;
		}
	}
	private static boolean isMorethanOneScriptHaveSameLoginData(ScriptInfo passedScriptInfoFromQC) {
		boolean isMorethanOneScriptHaveSameLoginData = false;
		// True as soon as one other script is listed; a null list counts as none.
		if(passedScriptInfoFromQC.getSameLoginDataScripts() != null && passedScriptInfoFromQC.getSameLoginDataScripts().size()>= 1)
			isMorethanOneScriptHaveSameLoginData = true;
		return isMorethanOneScriptHaveSameLoginData;
	}
	private static void addParameterValueForOLAMMatch(String paramValue) {
		// Keeps values that are all digits and longer than 8 chars, e.g. a 9-digit number, while
		// an 8-digit one is ignored; a value seen again is appended again.
		if(StringUtils.isNumeric(paramValue) && paramValue.length() > 8){
			System.out.println("OLAM Key added - " + paramValue);
			olamKeyList.add(paramValue);
		}
	}
	
	private static void  addTransactionMapping(Transaction extractedTx,ScriptInfo scriptInfo , String stubValidationKey,String bckendType,String backendName){
		TransactionMappingData mapping =null;
      	String operationName =  extractedTx.getRequest().getOperation();
      	// Collects the request's EQUALS arguments as name=value || pairs; the same values feed
      	// olamKeyList, so OLAM-BILL matching depends on this call having run for the other images
      	// first.
      	StringBuffer keyParams = new StringBuffer();
	    ParameterList params = extractedTx.getRequest().getArguments();
		if ( params!=null ) {
	         for ( int index=0; index<params.size(); index++ ) {
	        	 Parameter param = params.get(index);
	        	 String value = param.getValue();
	        	 // The 2000 check runs before appending, so the buffer can end past 2000; e.g. at
	        	 // 1990 chars a 30-char pair lifts it to 2020.
	        	 if(value == null || "__NULL".equalsIgnoreCase(value) || value.trim().length() ==0|| keyParams.toString().length() >=2000)
	        		 continue;
	        	 Object type = param.getType();
	        	 boolean  isValidOperator = false;
	        	 if(type instanceof  ArgumentType){
	        		 ArgumentType argType = (ArgumentType) type;
	        		 ArgumentType.Operator operator = argType.getOperator();
	        		 String opName = operator.name();
	        		 if(opName.equals(ArgumentType.Operator.EQUALS.name()))
	        			 isValidOperator = true;
	        	 }
	        	 if(isValidOperator){
	        		 keyParams.append(param.getName()+"="+value+" || ");
	        		 addParameterValueForOLAMMatch(value);
	        	 }
	         }
		}
		if(scriptInfo !=null){
			String keyparams = keyParams.toString();
			// An over-long list is cut to its first 1999 chars, e.g. 2020 chars become 1999.
			if(keyparams.length() >2000){
			   keyparams = keyparams.substring(0, 1999); 
			}
			// The last value records how many arguments the request had, skipped blank ones
			// included.
			mapping = new TransactionMappingData(stubValidationKey,scriptInfo.getScriptId(),scriptInfo.getLoginData(),scriptInfo.getRelease(),backendName,operationName,keyparams,bckendType,params.size());
		}else{
		   // Without script info the script ID, login data and release are stored as EMPTY.
		   mapping = new TransactionMappingData(stubValidationKey,"EMPTY","EMPTY","EMPTY",backendName,operationName,keyParams.toString(),bckendType,params.size());
		}
	   transactionMapping.add(mapping);
	}
	
	private static void  extractVSIFiles(List<VSIFileInfo> VSIFileInfos){
      for (VSIFileInfo vsiFileInfo : VSIFileInfos) {
		// An exact, case-sensitive match; ProcessForSingleDate only ever sets WEBSERVICES or JAVA,
		// so JAVA images go to readImageFileEJB.
		if("WEBSERVICES".equals(vsiFileInfo.getBackendType())){
       		readImageFileWEB(vsiFileInfo.getFileName(),vsiFileInfo.getBackendType());
       }
       else
       {
       		readImageFileEJB(vsiFileInfo.getFileName(),vsiFileInfo.getBackendType());
	   }
	  }
	   
	}	
	private static 	boolean checkforFileExists(String checkThisFile) {
		   File myVSIFile =  new File(checkThisFile);
		   boolean isFileExists = false;
		   if(myVSIFile.exists())
		   {
			   isFileExists = true;
		   }
		   return isFileExists;
	}	
	private static boolean getFileExtension(File file) {
	    String fileName = file.getName();
	    // A name without a dot, or whose only dot is its first char such as .vsi, is rejected;
	    // e.g. Foo.VSI and a.b.vsi both return true.
	    if(fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0){
            String extension =  fileName.substring(fileName.lastIndexOf(".")+1);
            if(extension.equalsIgnoreCase("vsi"))
            	return true;
            else
            	return false;
         }else{
            return false;
         }
	}
	
	private static String  moveVSIFile(String vsiFilePathName){
		String newFilePath = "";
		File currentVsiFile = new File(vsiFilePathName);
		// Original sits beside the image inside the Images folder, and moveFileFromOriginalFolder
		// moves its content back before the next scan.
		File vsiOriginalDir = new File(currentVsiFile.getParent()+ "/" + "Original");
		if(!vsiOriginalDir.exists()){
			vsiOriginalDir.mkdirs();
		}
		// On success the moved path is returned, so the caller reads the recorded image from
		// Original and writes its result at the old path; if renameTo fails an empty string is
		// returned.
		if (currentVsiFile.renameTo( new File(vsiOriginalDir, currentVsiFile.getName())))
		{
			currentVsiFile =  new File(vsiOriginalDir.getPath()+"/"+currentVsiFile.getName());
			newFilePath = currentVsiFile.getPath();
		}		
		return newFilePath;
	}
	
	private static void updateSessionLoginInfo(String lsTXIDValue,String vsiName,String operation,Request req){
		String sessionID = null;
		String loginID  = null;
		// Splits the TXID on ##### and strips the 9-char SESSIONID and 7-char LOGINID prefixes;
		// e.g. segments SESSIONIDabc and LOGINIDuser1 give abc and user1.
		String[] lsActualTransactionSplit = lsTXIDValue.split("#####");
		for (int index = 0; index < lsActualTransactionSplit.length; index++  ) 
		{
			String temp = lsActualTransactionSplit[index];
			if(temp.contains("SESSIONID"))
			{
			  sessionID = temp.substring(9);
			}
			if(temp.contains("LOGINID"))
			{
			  loginID =  temp.substring(7);
			}	
	    }
		// Only a TXID with a session segment is recorded, and the login ID stays null when there
		// is no LOGINID segment.
		if(sessionID != null)
			SessionIdMap.setSessionIdLoginId(sessionID,loginID);
		
		if(sessionID == null)
			System.out.println("  **************************** updateSessionLoginInfo lsTXIDValue NULL vsiFilePath:"+vsiName+ "    operation:"+operation+"    size:"+req.getArguments().size());
		
	}	
	private static boolean isCEFCall(String lsTXIDValue) {
		boolean isCefCall = false;
		// True when the CEF marker with null session and null login appears anywhere in the TXID.
		if(lsTXIDValue.contains("#####SESSIONID_CEF_NULL#####LOGINID_CEF_NULL"))
			isCefCall = true;
		
		return isCefCall;
	}	
	private static boolean isValidSessionIdNEW(String lsTXIDValue ,Request req,String BEType,String BEName,ScriptInfo passedScriptInfoFromQC){
    	System.out.println("isValidSessionId loginData- entering inside - 0:logindata/txid"+passedScriptInfoFromQC.getLoginData()+"/"+lsTXIDValue);
    	System.out.println("isValidSessionId loginData- entering inside - 1:logindata/txid"+passedScriptInfoFromQC.getLoginData()+"/"+lsTXIDValue);
    	// Session parsing is the same as in getSciprInfo, including the cut to the first two
    	// !-separated parts.
    	String[] lsActualTransactionSplit = lsTXIDValue.split("#####");
    	String sessionID = null;
        for (int index = 0; index < lsActualTransactionSplit.length; index++  ) 
        {
        	String temp = lsActualTransactionSplit[index];
			if(temp.contains("SESSIONID"))
			{
			 String tempSessionId = temp.substring(9);
			 // e.g. a!b!c becomes a!b, while a!b, which has only two parts, is kept as is.
			 if(tempSessionId.indexOf("!") != -1){
				 String[] tempSessionIDSplit =  tempSessionId.split("!");
				 if(tempSessionIDSplit.length >= 3)
					 tempSessionId = tempSessionIDSplit[0] + "!" + tempSessionIDSplit[1];
			 }	
			  sessionID = tempSessionId;
			}
	    }
      
       // A missing or placeholder session (blank, SESSIONID_NULL, _CEF_NULL, null) cannot be
       // checked and is accepted; e.g. the segment SESSIONID_CEF_NULL leaves _CEF_NULL.
       if(sessionID == null ||  sessionID.trim().length()== 0  || "SESSIONID_NULL".equalsIgnoreCase(sessionID) || "_CEF_NULL".equalsIgnoreCase(sessionID) ||
    	 "null".equalsIgnoreCase(sessionID)){
    	   System.out.println("isValidSessionId loginData- entering inside - 2:- return TRUE LoginData/Operation/TXID :"+passedScriptInfoFromQC.getLoginData()+"/"+req.getOperation()+"/"+lsTXIDValue);
    	   return true;
       }
       // Otherwise the script's stored session text must contain the parsed ID; this is a
       // substring test, not equality.
       if(passedScriptInfoFromQC.getSessionId() != null && passedScriptInfoFromQC.getSessionId().contains(sessionID)){
    	 System.out.println("isValidSessionId loginData- entering inside - 3:- return TRUE LoginData/Operation/TXID :"+passedScriptInfoFromQC.getLoginData()+"/"+req.getOperation()+"/"+lsTXIDValue);
    	 return true;
       }else{
    	 System.out.println("isValidSessionId loginData- entering inside - 4: - return FALSE LoginData/Operation/TXID :"+passedScriptInfoFromQC.getLoginData()+"/"+req.getOperation()+"/"+lsTXIDValue); 
    	 return false;
       }
		
		
	}		
	
	
	private static ScriptInfo getSciprInfo(String lsTXIDValue ,Request req,String BEType,String BEName){
		// Resolves a request to a script in a fixed order: the session map, then, for placeholder
		// sessions only, the login data map, SessionIdMap, the request's arguments and finally the
		// caches filled by BAN matches; an empty or invalid TXID returns null.
		ScriptInfo scriptInfo = null;
		System.out.println("BEType: "+ BEType + " BEName: "+ BEName + " 8888888 TX ID :"+lsTXIDValue);
		if(	lsTXIDValue == null || lsTXIDValue.trim().length() == 0 || !isValidTXId(lsTXIDValue) ){
			return null;
		}
		
		//If the scripted TXID
		if(lsTXIDValue != null)
		{
			String sessionID = null;
			String loginID  = null;
			String[] lsActualTransactionSplit = lsTXIDValue.split("#####");
				
			for (int index = 0; index < lsActualTransactionSplit.length; index++  ) 
			{
				String temp = lsActualTransactionSplit[index];
				if(temp.contains("SESSIONID"))
				{
					  String tempSessionId = temp.substring(9);
					  if(tempSessionId.indexOf("!") != -1){
						  String[] tempSessionIDSplit =  tempSessionId.split("!");
						  if(tempSessionIDSplit.length >= 3)
							  tempSessionId = tempSessionIDSplit[0] + "!" + tempSessionIDSplit[1];
					  }		
					  
					  sessionID =tempSessionId;
				}
				if(temp.contains("LOGINID"))
				{
					  loginID =  temp.substring(7);
					
				}	 
			}	
			// A session that is listed for the date wins outright.
			scriptInfo = scriptInfoBySessionID.get(sessionID);
			if(scriptInfo != null)
			{	
				System.out.println("##### EV TEST 1 :  lsTXIDValue :  " + lsTXIDValue);
				return scriptInfo;
			}
			boolean isValidSessionId = false;
			// A session longer than 30 chars counts as real, so if it is not listed for the date
			// the request gets no script and no login fallback is tried.
			if(sessionID != null && sessionID.trim().length()> 30 )
				isValidSessionId = true;
			if(isValidSessionId)
			{
				//valid session ID but no script info for it
				System.out.println("##### EV TEST 2  :  lsTXIDValue :  " + lsTXIDValue);
				return null;
			}
			boolean isNULLSessionId = false;
			// A session of 30 chars or fewer that is not a placeholder falls through every branch
			// and yields null; e.g. SESSIONIDOLAMBILL gives OLAMBILL, which ends that way.
			if(sessionID == null || sessionID.trim().length() == 0||"SESSIONID_NULL".equalsIgnoreCase(sessionID) || "_CEF_NULL".equalsIgnoreCase(sessionID)||
			   "null".equalsIgnoreCase(sessionID))
				isNULLSessionId = true;
			if(isNULLSessionId)
			{
				 System.out.println("##### EV TEST 3  :  lsTXIDValue :  " + lsTXIDValue);
				//Login id exist
				scriptInfo = loginDataMap.get(loginID);
				if(scriptInfo != null)
				{
					return scriptInfo;
					
				}
				//loginId null
				if(loginID  == null || loginID.trim().length() == 0 || loginID.contains("null") || loginID.contains("NULL")|| loginID.contains("CEF") || loginID.contains("cef"))
				{
					// A missing, null or CEF login ID is replaced by the login that the scan pass
					// recorded for this session.
					loginID = SessionIdMap.getLoginId(sessionID);
					scriptInfo = loginDataMap.get(loginID);
					if(scriptInfo != null)
					{
						return scriptInfo;
						
					}
				}
				
				if(scriptInfo == null){
					// Falls back to matching the request's EQUALS argument values against login
					// data and BAN numbers.
					scriptInfo = getScriptFromLoginId(req,lsTXIDValue,sessionID,loginID);
					if(scriptInfo != null)
						System.out.println("77777777  getScriptFromLoginId(req); - operation:"+req.getOperation()+ "    ID:"+req.getId()+ "    scriptInfo:"+scriptInfo);
				}
				
				// Last resort: the caches that getLoginDataFromBANMapping filled for earlier
				// requests, first by login ID, then through the login ID cached for the same
				// session.
				if(scriptInfo == null ){
					scriptInfo =loginIdScriptInfoMap_1.get(loginID);
					if(scriptInfo != null)
					 {	
						System.out.println("**************  loginIdScriptInfoMap_1.get(loginID)  - operation:" + req.getOperation()+ "    ID:"+req.getId()+ "  loginID:"+loginID +"  sessionID:"+sessionID+ "    scriptInfo:"+scriptInfo);
						return scriptInfo;
					}	
					String mappedLoginID = sessionIdloginIdMap_1.get(sessionID);
					scriptInfo =loginIdScriptInfoMap_1.get(mappedLoginID);
					if(scriptInfo != null)
					{	
						System.out.println("**************  sessionIdloginIdMap_1.get(sessionID); loginIdScriptInfoMap_1.get(loginID)  - operation:" + req.getOperation()+ "    ID:"+req.getId()+ "  loginID:"+loginID +"  mappedLoginID:"+mappedLoginID+ "  sessionID:"+sessionID+ "    scriptInfo:"+scriptInfo);
						return scriptInfo;
					}
				}
					
			}
			
		}
		
		return scriptInfo;
	}	
	
	private static ScriptInfo getLoginDataFromBANMapping(String argumentValue,Request req ,String txID,String sessionID,String loginID) {
		ScriptInfo scriptInfo = null;
		String loginData = null;
		// An exact lookup of the argument value as a BAN; e.g. argument 123456789 mapped to user1
		// resolves when user1 is a login data key.
		loginData = ban2loginIdMap.get(argumentValue);
		if(loginData != null){
			 scriptInfo = loginDataMap.get(loginData);
			 if(scriptInfo != null)
			  {	 
				// Caches the match by session and by login, so later requests of the same session
				// whose arguments carry no BAN can still resolve in getSciprInfo.
				sessionIdloginIdMap_1.put(sessionID,loginData);
				loginIdScriptInfoMap_1.put(loginData, scriptInfo);
				System.out.println("***********************  getLoginDataFromBANMapping()- operation:" + req.getOperation() + "    BAN :" + argumentValue + "    LoginData:" + loginData + "  sessionIdloginIdMap_1.put(sessionID,loginData);"+ sessionID + ":-->:" +loginData+"  loginIdScriptInfoMap_1.put(loginData, scriptInfo);"+ loginData + ":-->:"+ scriptInfo);
			  }
		}
		return scriptInfo;
	}	
	/**
	 * Rewrites a WEBSERVICES image. It keeps transactions that resolve to a script and pass the
	 * session check, and copies all responses of any node that kept one. A node that kept none
	 * still gets one transaction, so every operation survives. On an exception nothing is written
	 * and the input is moved back from Original.
	 */
	private static void readImageFileWEB(String vsiFilePath,String backendType){
		String lsVSIExtractedFile = vsiFilePath;
		// The input is moved into Original first, and the rewritten image is later written at the
		// input's old path, lsVSIExtractedFile.
		vsiFilePath = moveVSIFile(vsiFilePath);
		String lsTXIDValue = "";
		if(checkforFileExists(vsiFilePath))
        {
       		try
       		{
        		ServiceImage si =  ServiceImageContext.readServiceImage(vsiFilePath);	
                ServiceImage newSi = new ServiceImage();
                newSi.setName(si.getName());
                // The new image copies the name, the version and both unknown request responses;
                // its created and modified times are set to now.
                newSi.setCreated(new Date());
                newSi.setNotes("This service image generated using Extracted transactions from the " + si.getName() + ":" + si.getId() + " , based on the stubValidation DB data");
                newSi.setLastModified(new Date());
                newSi.setVersion(si.getVersion()); 
                newSi.setUnknownConversationalRequestResponse(si.getUnknownConversationalRequestResponse());
            	newSi.setUnknownStatelessRequestResponse(si.getUnknownStatelessRequestResponse());
        		List<TransactionNode> stTxs = si.getStatelessTransactions(); 
        		 for (TransactionNode tn : stTxs) 
        		 {
        			Request metaReq = tn.getRequest();
        			// For CSI_ images, nodes whose operation starts with GET, POST, DELETE or PUT
        			// are dropped and do not appear in the new image.
        			if(si.getName().startsWith("CSI_") && (metaReq.getOperation().startsWith("GET") || metaReq.getOperation().startsWith("POST") || metaReq.getOperation().startsWith("DELETE") || metaReq.getOperation().startsWith("PUT")))
        			{
        				 System.out.println("REST Call ignored {" + si.getName() + "} operation{" + metaReq.getOperation() + "}");
        				 continue;
        			}	 
                     List<Transaction> spTxs = tn.getSpecifics();
                     CustomTransactionNode newTn = null;
        			 for (Transaction tx : spTxs) 
                     {   
        				 Request req = tx.getRequest();
                         ParameterList metaparamList =  req.getMetaData();
                         lsTXIDValue = metaparamList.get("STUB_VALIDATION_KEY_TXID"); 
                         ScriptInfo passedScriptInfoFromQC = getSciprInfo(lsTXIDValue,req,"WEB",si.getName());
                         // A transaction is kept only if a script is found and its session passes
                         // isValidSessionIdNEW.
                         if(passedScriptInfoFromQC != null && isValidSessionIdNEW(lsTXIDValue,req,"WEB",si.getName(),passedScriptInfoFromQC)){
                        	 // The metadata is replaced on the source request before createCopy is
                        	 // called.
                        	 addScriptInfoToMetaData(lsTXIDValue,si,req,passedScriptInfoFromQC);
                        	 if (newTn == null)
    		        		{
    		        			newTn = new CustomTransactionNode();
    		        		} 
  	        				 Transaction extractedTx = tx.createCopy();
	        				 // setParentTransaction is the only link made between the copy and
	        				 // newTn; no add call follows.
	        				 extractedTx.setParentTransaction(newTn);
	        				 // The mapping row is built from the source transaction tx, not from
	        				 // the copy.
	        				 addTransactionMapping( tx,passedScriptInfoFromQC,lsTXIDValue,backendType,si.getName()); 
    	        		}
                     }
                     

        			 if (newTn != null)
                     {
        				 // Responses are copied from the source node, so a kept node answers as
        				 // the recorded one did.
        				 for(Response response : tn.getResponses())
                         {
                              newTn.addResponse(response.createCopy());
                         }
        				 // The new node reuses the source node's request object rather than a
        				 // copy.
        				 newTn.setRequest(metaReq);
                         newSi.addStatelessTransaction(newTn);  
		        		continue;
                     }
		        	 
                     //No Transaction for this operation , add at least one Tx to retain the ServiceImagel Structure
		        	 newTn = new CustomTransactionNode();
		        	for (Transaction tx : spTxs)
                    {
                   	    	Request req = tx.getRequest();
		        			Transaction extractedTx = tx.createCopy();
		        			extractedTx.setParentTransaction(newTn);
		        			System.out.println("::: Adding at least one Transaction per NodeBEName/OperartionName/size/lsVSIExtractedFile   " + si.getName() + "/"+req.getOperation() + "/" + req.getArguments().size()+"/"+lsVSIExtractedFile); 
		        			break;
                    }
		        	 for(Response response : tn.getResponses())
                     {
                          newTn.addResponse(response.createCopy());
                     }        			 	
                     newTn.setRequest(metaReq);
                     newSi.addStatelessTransaction(newTn);
        		}
        		 // Written only after every node is processed, so an exception before this point
        		 // leaves no new file at the old path.
        		 ServiceImageContext.writeXML(lsVSIExtractedFile, newSi);
            		
       		  }
       			catch (Exception ex)
       			{
       				System.out.println("ERROR occured :" + ex.getMessage());
       				ex.printStackTrace();
       				// Moves the recorded image back from Original into its Images folder.
       				moveSignleFile(new File(vsiFilePath), new File(lsVSIExtractedFile).getParentFile());
       			}
       }

   	}	
	/**
	 * Same rewrite as readImageFileWEB for JAVA images, with two differences: no node is dropped
	 * for REST-like operations, and transactions without arguments are always kept, with no script
	 * lookup and no mapping row.
	 */
	private static void readImageFileEJB(String vsiFilePath,String backendType){
		String lsVSIExtractedFile = vsiFilePath;
		vsiFilePath = moveVSIFile(vsiFilePath);
		String lsTXIDValue = "";
		if(checkforFileExists(vsiFilePath))
        {
       		try
       		{
        		ServiceImage si =  ServiceImageContext.readServiceImage(vsiFilePath);	
                ServiceImage newSi = new ServiceImage();
                newSi.setName(si.getName());
                newSi.setCreated(new Date());
                newSi.setNotes("This service image generated using Extracted transactions from the " + si.getName() + ":" + si.getId());
                newSi.setLastModified(new Date());
                newSi.setVersion(si.getVersion()); 
                newSi.setUnknownConversationalRequestResponse(si.getUnknownConversationalRequestResponse());
            	newSi.setUnknownStatelessRequestResponse(si.getUnknownStatelessRequestResponse());
            	
        		List<TransactionNode> stTxs = si.getStatelessTransactions(); 
                for (TransactionNode tn : stTxs) 
                { 
                     List<Transaction> spTxs = tn.getSpecifics();
                     CustomTransactionNode newTn = null;
                     Request metaReq = tn.getRequest();
                     for (Transaction tx : spTxs) 
                     { 
                         Request req = tx.getRequest();
                         // A zero-argument transaction is copied into the node without any TXID
                         // check, and that alone makes the node keep all its responses.
                         if(req.getArguments().size() == 0 ){
                        	  System.out.println(":::ZERO Args BEName/OperartionName"  + si.getName() + "/"+req.getOperation()); 
                        	  Transaction extractedTx = tx.createCopy();
                        	  if (newTn == null)
                        	  {
                        		newTn = new CustomTransactionNode();
                        	  } 
                        	  extractedTx.setParentTransaction(newTn);
                        	  continue;
                         }
                         ParameterList metaparamList =  req.getMetaData();
                         lsTXIDValue = metaparamList.get("STUB_VALIDATION_KEY_TXID"); 
                         
                         // Script lookup and session check work as for web images, with JAVA as
                         // the backend label.
                         ScriptInfo passedScriptInfoFromQC = getSciprInfo(lsTXIDValue,req,"JAVA",si.getName());
                         if(passedScriptInfoFromQC != null && isValidSessionIdNEW(lsTXIDValue,req,"JAVA",si.getName(),passedScriptInfoFromQC)){
                        	 addScriptInfoToMetaData(lsTXIDValue,si,req,passedScriptInfoFromQC);
        	        		 Transaction extractedTx = tx.createCopy();
        	        		 if (newTn == null)
        	        		 {
        	        			newTn = new CustomTransactionNode();
        	        		 } 
        	        		 extractedTx.setParentTransaction(newTn);
        	        		 
        	        		 addTransactionMapping( tx,passedScriptInfoFromQC,lsTXIDValue,backendType,si.getName());
        	        		 System.out.println("LISA TX ID"+ tx.getId() + "/" + req.getOperation());
                         }
                      }
                     
        			 if (newTn != null)
                     {
        				for(Response response : tn.getResponses())
                        {
                             newTn.addResponse(response.createCopy());
                        }
        				 newTn.setRequest(metaReq);
                         newSi.addStatelessTransaction(newTn);
		        		continue;
                     }
		        	 // Reached only when no transaction was kept; the first specific transaction
		        	 // is copied so the operation stays in the image.
		        	 newTn = new CustomTransactionNode();
		        	 
             	    for (Transaction tx : spTxs)
                    {
                    	
                   	    	Request req = tx.getRequest();
		        			Transaction extractedTx = tx.createCopy();
		        			extractedTx.setParentTransaction(newTn);
		        			System.out.println("::: Adding at least one Transaction per NodeBEName/OperartionName/size /lsVSIExtractedFile  " + si.getName() + "/"+req.getOperation() + "/" + req.getArguments().size()+"/"+lsVSIExtractedFile); 
		        			break;
                    }
             	    for(Response response : tn.getResponses())
                    {
                         newTn.addResponse(response.createCopy());
                    }        			 	
             	    newTn.setRequest(metaReq);
                    newSi.addStatelessTransaction(newTn);  
        		
        		
        		 }
        		 // Overwrites the file at the input's old path with the filtered image.
        		 ServiceImageContext.writeXML(lsVSIExtractedFile, newSi);
            		
       		  }
       			catch (Exception ex)
       			{
       				System.out.println("ERROR occured :" + ex.getMessage());
       				ex.printStackTrace();
       				// On failure the recorded image is moved from Original back to the Images
       				// folder.
       				moveSignleFile(new File(vsiFilePath), new File(lsVSIExtractedFile).getParentFile());
       			}
       }

   		}	
	private static Map<String, ScriptInfo> getScriptInfoBySessionID(
			String lsProcessDate,
			String recordingEndDate) {
		// Session ID => script info for the date range, read through TestScriptDB.
		Map<String, ScriptInfo> scriptInfoMap = TestScriptDB.getScriptInfoBySessionID(lsProcessDate,recordingEndDate);
		return scriptInfoMap;
	}	 
	private static Map<String, ScriptInfo> getScriptInfoMap(
			String lsProcessDate,
			String recordingEndDate) {
		 // Login data => script info for the date range; an empty result makes procesExtraction
		 // skip the date.
		 Map<String, ScriptInfo> tempMap = TestScriptDB.getScriptInfoFromQC(lsProcessDate,recordingEndDate);
		return tempMap;	  	
	}		
	private static ScriptInfo getScriptFromLoginId(Request req,String txid,String sessionID,String loginID) {
		 // Scans the EQUALS arguments in order and returns the first value that resolves, trying
		 // login data before the BAN lookup for each value; null when no value resolves.
		 ParameterList params = req.getArguments();
		 ScriptInfo returnData =  null;
		 if ( params!=null ) 
		 {
	         for ( int index = 0; index < params.size(); index++ ) 
	         {
	          Parameter param = params.get(index);
		      Object type = param.getType();
		      if(type instanceof  ArgumentType){
		      ArgumentType argType = (ArgumentType) type;
		      ArgumentType.Operator operator = argType.getOperator();
			   String opName = operator.name();
			    	 	if(opName.equals(ArgumentType.Operator.EQUALS.name())){
			    	 		String value = param.getValue();
				    	 	//Matching against the login ID
				    		if(value != null)
				    	 	{
				    			returnData = 	isScriptMapContainsloginData(value,req,txid);	
				    			if(returnData != null)
				    			  return returnData;
				    			returnData = getLoginDataFromBANMapping(value, req,txid, sessionID,loginID);
				    			if(returnData != null)
					    			  return returnData;	
				    		}
				    		
			    	 	}//end if for checking EQUAL Operator
				    		
		      }//end if for checking instanceof  ArgumentType
	        }//end for loop for all parameters
		  }//end if for param != null	
		   return null;
	 }
		
	
	private static ScriptInfo isScriptMapContainsloginData(String value,Request req ,String txID){
		//Matching against the script data
		ScriptInfo scritpInfo = null;
		// An exact key match is tried first.
		if(loginDataMap.keySet().contains(value)){
			 scritpInfo = (ScriptInfo) loginDataMap.get(value); 
		}
		
		if(scritpInfo == null) 
		{
			// Then a substring scan: the value matches if it contains a login data key, e.g.
			// id=user1;x contains user1; when several keys match, the last one in HashMap order
			// wins.
			Iterator<String> allLoginData = loginDataMap.keySet().iterator();
			String loginData = null;
			while(allLoginData.hasNext()){
				loginData = allLoginData.next(); 
				if( loginData != null && value.contains(loginData) ){
					scritpInfo = (ScriptInfo) loginDataMap.get(loginData);
					System.out.println("##############  isScriptMapContainsloginData(String value,Request req); - operation:" + req.getOperation() + "    Argument Value:" + value + "    LoginData:" + loginData + "    ID:"+req.getId()+ "    TXID:"+txID +"    scriptInfo:"+scritpInfo);
				}
			}// End of while loop
			// The BAN map is tried only when no login data key matched.
			if(scritpInfo != null)
				return scritpInfo;
			else
				scritpInfo = getLoginFromBAN2LoginIdMap( value,req);
		}//	scriptInfo 	
		return scritpInfo;
	}	
	//finds the script via the BAN number => login ID mappings
	private static ScriptInfo getLoginFromBAN2LoginIdMap(String banParamValue,Request req) {
		Iterator<String> allBANNumbers = ban2loginIdMap.keySet().iterator();
		String banNumber = null;
		ScriptInfo scriptInfo = null;
		String loginData = null;
		// Stops at the first BAN, in HashMap order, that the value contains, whether or not it
		// yields a script; later BANs are not tried.
		while(allBANNumbers.hasNext()){
			banNumber = allBANNumbers.next(); 
			if( banNumber != null && banParamValue.contains(banNumber) ){
				loginData = ban2loginIdMap.get(banNumber);
				if(loginData != null && scriptInfo == null){
					scriptInfo = loginDataMap.get(loginData);
					if(scriptInfo != null)
					   System.out.println("##############  getLoginFromBAN2LoginIdMap_1(String banParamValue)- operation:" + req.getOperation() + "    banParamValue Value:" + banParamValue + "    LoginData:" + loginData + "    scriptInfo:"+scriptInfo);
				}
				// If the LDAP-derived login ID has no script, the login ID taken from the TXID for
				// the same BAN is tried.
				if(scriptInfo == null){
					loginData = ban2loginIdMap_Slid.get(banNumber);
					scriptInfo = loginDataMap.get(loginData);
					if(scriptInfo != null){
							System.out.println("##############  getLoginFromBAN2LoginIdMap_2(String banParamValue)- operation:" + req.getOperation() + "    banParamValue Value:" + banParamValue + "    LoginData:" + loginData + "    scriptInfo:"+scriptInfo);
					}	
				}	
				break;
			}
		}		
		return scriptInfo;
	}	
	
	//takes the login ID from the first EQUALS argument of the form mobile=<loginId>
	private static String getLoginID(Request req,String lsTXIDValue){
		String loginID = null;
		ParameterList params = req.getArguments();
		 if ( params!=null ) 
		 {
	         for ( int index = 0; index < params.size(); index++ ) 
	         {
	          Parameter param = params.get(index);
		      Object type = param.getType();
		      if(type instanceof  ArgumentType){
		    	  ArgumentType argType = (ArgumentType) type;
		    	  ArgumentType.Operator operator = argType.getOperator();
			      String opName = operator.name();
			      if(opName.equals(ArgumentType.Operator.EQUALS.name())){
				 	  String value = param.getValue();
				 	  if(value != null && value.contains("mobile=")){
						   String [] loginIdSplit = value.split("=");
						   // Exactly one = is required: mobile=user1 gives user1, while mobile=a=b
						   // has three parts and the scan moves on to the next argument.
						   if(loginIdSplit.length == 2){
							  loginID = loginIdSplit[1];
							  System.out.println("##############  mapBAN2LoginId ---> getLoginID - loginID:" + loginID);
							  break;
						   }	 
					 }			    		
			      }
		      }
	        }
		  }   
		 return loginID;
	}	
	//Response body is expected as: loginId,ou=BAN,...
	private static String getBANNumber(String loginId,Transaction tx,Request request){
		String BANNumber = null;
		List<Response> responses = tx.getResponses();
		//Only check for first response. 
		if(responses == null || responses.size() < 1)
			return null;
		Response response = responses.get(0);
		if(response == null)
		{
			return null;
		}
		String strResponse = response.getBodyAsString();
		// e.g. the body uid=user1,ou=123456789,dc=x splits into uid=user1 and ou=123456789, which
		// gives BAN 123456789 for login user1.
		String[] splitRespone = strResponse.split(",");
		if( splitRespone == null || splitRespone.length < 2)
			return null;
		String resLoginId = splitRespone[0];
		String resBANNumber = splitRespone[1];
		// The first field must contain the login ID taken from the request, so responses for
		// another user are ignored.
		if(resLoginId == null || resLoginId.trim().length() == 0 || !resLoginId.contains(loginId))
			return null;
		if(resBANNumber == null || resBANNumber.trim().length() == 0|| !resBANNumber.contains("ou="))
			return null;
		
		// Takes the text after the first =; with ou=a=b the result is a.
		String[] banSplit =  resBANNumber.split("=");
		if( banSplit == null || banSplit.length < 2)
			return null;
		BANNumber = banSplit[1];
		System.out.println("##############  mapBAN2LoginId ---> getBANNumber - BANNumber:" + BANNumber);
		
		return BANNumber;
		
	}
	
	private static void mapBAN2LoginId(String image,Request request,String lsTXIDValue,Transaction tx) {
		// Only LDAP images and their LDAPConnection.search requests give BAN mappings; every other
		// request leaves the maps unchanged.
		if(image.contains("LDAP") && request.getOperation().equals("LDAPConnection.search")){
			System.out.println("##############  mapBAN2LoginId - 0:" + lsTXIDValue);
			String loginID = getLoginID(request,lsTXIDValue);
			if(loginID == null || loginID.trim().length() == 0)
				return;
			String banNumber = getBANNumber(loginID,tx,request);
			if(banNumber == null || banNumber.trim().length() == 0)
				return;
			System.out.println("###### BAN : "+ banNumber + " ######### Login : "+ loginID);
			// A later search for the same BAN overwrites the earlier login ID.
			ban2loginIdMap.put(banNumber, loginID);
			updateBan2loginIdMap_Slid(lsTXIDValue,banNumber);
			System.out.println("##############  loginIdFromTXIDNULL mapBAN2LoginId(String image, Request request,String lsTXIDValue,Transaction tx); - banNumber:" + banNumber + "    LoginData:" + loginID + "    ID:"+request.getId()+ "    TXID:"+lsTXIDValue);
		}	
		
			
		
		
	}
	//maps the BAN number to the login ID found in the TXID
	private  static void updateBan2loginIdMap_Slid(String lsTXIDValue,String banNumber){
		String[] lsActualTransactionSplit = lsTXIDValue.split("#####");
	    String loginIdFromTXID  = null;
	  
		for (int index = 0; index < lsActualTransactionSplit.length; index++  ) 
		{
			String temp = lsActualTransactionSplit[index];
			if(temp.contains("LOGINID"))
			{
			  loginIdFromTXID = temp.substring(7);
			}	 
	    }
		// The TXID login is kept only if it is not a CEF placeholder and contains _, @ or slid;
		// e.g. LOGINIDuser_1 gives user_1, while LOGINID_CEF_NULL gives _CEF_NULL and is rejected.
		if(loginIdFromTXID != null && !loginIdFromTXID.contains("CEF") && (loginIdFromTXID.contains("_") || loginIdFromTXID.contains("@") || loginIdFromTXID.contains("slid")))
		{		
			System.out.println("updateBan2loginIdMap_Slid:: banNumber={"+banNumber+ "} :: loginID{"+loginIdFromTXID+"}");
			ban2loginIdMap_Slid.put(banNumber, loginIdFromTXID);
		}
	   
	}
	
	private static ScriptInfo getScriptForOLAMBill(Request req,String txid,String sessionID,String loginID) {
		 ParameterList params = req.getArguments();
		 if ( params!=null ) 
			 {
		         for ( int index=0; index<params.size(); index++ )
		         {
		        	 //added for OLAM support
		        	 Parameter param = params.get(index);
		        	 Object type = param.getType();
		        	 if(type instanceof  ArgumentType){
		        		 ArgumentType argType = (ArgumentType) type;
		        		 ArgumentType.Operator operator = argType.getOperator();
		        		 String opName = operator.name();
		        		 if(opName.equals(ArgumentType.Operator.EQUALS.name())){
		        			 String value = param.getValue();
		        	    	 // A value qualifies only if it is all digits, longer than 8 chars and
		        	    	 // already in olamKeyList from the web and JAVA rewrites; the first
		        	    	 // such EQUALS argument decides.
		        	    	 if(value != null && StringUtils.isNumeric(value) && value.length() > 8 && olamKeyList.contains(value)){
		        	    		 System.out.println("OLAM Key found for " + value);
		        	    		 return getOLAMBillScriptInfo(value);
		        	    	 }
		        		 }
		        	 }
		        	 //END added for OLAM support
		    	}   
			}
			return null;
    }

	private static ScriptInfo getOLAMBillScriptInfo(String loginData) {
		// Builds a placeholder script from fixed strings with the matched key appended to the
		// login data, e.g. key 123456789 gives OLAM_BILL_loginData_123456789; the release comes
		// from config, and the null list means no multiple-script metadata.
		return new ScriptInfo(
				"OLAM_BILL_scriptId", //String scriptId
				"OLAM_BILL_loginData_"+loginData, //string loginData
				lsReleaseName,//String release
				"OLAM_BILL_scriptDesc",//String scriptDesc
				"OLAM_BILL_sessionId",// String sessionId
				null,//List<ScriptInfo> sameLoginDataScripts
				"",//String siOrLoCode
				"");//String scriptStatus
	}

	/**
	 * Same rewrite as readImageFileEJB, but requests are matched only against olamKeyList, with no
	 * session check; it runs after extractVSIFiles, so the list is complete for the date.
	 */
	private static void readImageFileOLAM(String vsiFilePath,String backendType){
		String lsVSIExtractedFile = vsiFilePath;
		vsiFilePath = moveVSIFile(vsiFilePath);
		String lsTXIDValue = "";
		if(checkforFileExists(vsiFilePath))
        {
       		try
       		{
        		ServiceImage si =  ServiceImageContext.readServiceImage(vsiFilePath);	
                ServiceImage newSi = new ServiceImage();
                newSi.setName(si.getName());
                newSi.setCreated(new Date());
                newSi.setNotes("This service image generated using Extracted transactions from the " + si.getName() + ":" + si.getId());
                newSi.setLastModified(new Date());
                newSi.setVersion(si.getVersion()); 
                newSi.setUnknownConversationalRequestResponse(si.getUnknownConversationalRequestResponse());
            	newSi.setUnknownStatelessRequestResponse(si.getUnknownStatelessRequestResponse());
            	
        		List<TransactionNode> stTxs = si.getStatelessTransactions(); 
                for (TransactionNode tn : stTxs) 
                { 
                     List<Transaction> spTxs = tn.getSpecifics();
                     CustomTransactionNode newTn = null;
                     Request metaReq = tn.getRequest();
                     for (Transaction tx : spTxs) 
                     { 
                         Request req = tx.getRequest();
                         if(req.getArguments().size() == 0 ){
                        	  System.out.println(":::ZERO Args BEName/OperartionName"  + si.getName() + "/"+req.getOperation()); 
                        	  Transaction extractedTx = tx.createCopy();
                        	  if (newTn == null)
                        	  {
                        		newTn = new CustomTransactionNode();
                        	  } 
                        	  extractedTx.setParentTransaction(newTn);
                        	  continue;
                         }
                         // Every OLAM-BILL request gets this fixed TXID, which goes into its
                         // metadata and its mapping row.
                         lsTXIDValue = "OLAM_BILL_00000000_000000000000_000000_2015/02/26 16:24:26#####SESSIONIDOLAMBILL#####LOGINIDOLAMBILL";
                         
                         // Only the request's arguments decide the match; the other values passed
                         // here are not read by getScriptForOLAMBill.
                         ScriptInfo passedScriptInfoFromQC = getScriptForOLAMBill(req,lsTXIDValue,"JAVA",si.getName());
                         if(passedScriptInfoFromQC != null ){
                        	 addScriptInfoToMetaData(lsTXIDValue,si,req,passedScriptInfoFromQC);
        	        		 Transaction extractedTx = tx.createCopy();
        	        		 if (newTn == null)
        	        		 {
        	        			newTn = new CustomTransactionNode();
        	        		 } 
        	        		 extractedTx.setParentTransaction(newTn);
        	        		 
        	        		 addTransactionMapping( tx,passedScriptInfoFromQC,lsTXIDValue,backendType,si.getName());
        	        		 System.out.println("LISA TX ID"+ tx.getId() + "/" + req.getOperation());
                         }
                      }
                     
        			 if (newTn != null)
                     {
        				for(Response response : tn.getResponses())
                        {
                             newTn.addResponse(response.createCopy());
                        }
        				 newTn.setRequest(metaReq);
                         newSi.addStatelessTransaction(newTn);
		        		continue;
                     }
		        	 // As in the other rewrites, an operation with no matched transaction keeps
		        	 // one copied transaction and all its responses.
		        	 newTn = new CustomTransactionNode();
		        	 
             	    for (Transaction tx : spTxs)
                    {
                    	
                   	    	Request req = tx.getRequest();
		        			Transaction extractedTx = tx.createCopy();
		        			extractedTx.setParentTransaction(newTn);
		        			System.out.println("::: Adding at least one Transaction per NodeBEName/OperartionName/size /lsVSIExtractedFile  " + si.getName() + "/"+req.getOperation() + "/" + req.getArguments().size()+"/"+lsVSIExtractedFile); 
		        			break;
                    }
             	    for(Response response : tn.getResponses())
                    {
                         newTn.addResponse(response.createCopy());
                    }        			 	
             	    newTn.setRequest(metaReq);
                    newSi.addStatelessTransaction(newTn);  
        		
        		
        		 }
        		 ServiceImageContext.writeXML(lsVSIExtractedFile, newSi);
            		
       		  }
       			catch (Exception ex)
       			{
       				System.out.println("ERROR occured :" + ex.getMessage());
       				ex.printStackTrace();
       				// On failure the recorded OLAM-BILL image is moved from Original back to its
       				// Images folder.
       				moveSignleFile(new File(vsiFilePath), new File(lsVSIExtractedFile).getParentFile());
       			}
       }

   	}	
}
