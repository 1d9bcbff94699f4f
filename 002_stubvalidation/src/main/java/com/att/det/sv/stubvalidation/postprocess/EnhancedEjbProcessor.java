package com.att.det.sv.stubvalidation.postprocess;

import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.google.common.io.Files;
import com.itko.lisa.vse.stateful.model.Response;
import com.itko.lisa.vse.stateful.model.ServiceImage;
import com.itko.lisa.vse.stateful.model.Transaction;
import com.itko.lisa.vse.stateful.model.TransactionNode;
import com.itko.lisa.vse.stateful.model.xml.RawTrafficContext;
import com.itko.lisa.vse.stateful.model.xml.ServiceImageContext;
import com.itko.lisa.vse.stateful.recorder.TrafficMerger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;

/**
 * EnhancedEjbProcessor class seperate the rawTraffic.xml files
 * present in VServices/<date>/JAVA/rawTraffic directory on the basis of backends
 * and invoke the generateVsi process
 *
 */
public class EnhancedEjbProcessor {

    /**
     * Property keys are this prefix plus a name, so the server key is "com.att.myworld.sl.server".
     */
    private static final String BASE_PROPERTY_PREFIX 	      = "com.att.myworld.sl.";  
    private static final String GENERATE_MERGE_VSI		      = "generate.merge.vsi";
    private static final String AGENT_NAME			      	  = "agent.name";
    private static final String PROCESS_ALL_FILE		      = "process.all.file";
    private static final String SERVER_NAME               	  = "server";
    
    private static String lisaHome = "";
	
    private static String pathOfProjectSrc;
    private static String pathOfProjectTarget;
    private static String pathOfVrs;
    private static String generateVsi;
    private static String agent;
    private static String processAll;
    private static String fileDate;

	private static String servername = "02";
	
	//It contains Backend vs Folder Name as key value pair
	private static Map<String, String> folder = new HashMap <String, String> ();
	
	//It contains Backend vs list of all Class Name as key value pair
	private static Map<String, String> classes = new HashMap <String, String> ();
	
	//It contains Date vs list of all rawTrafficFile Name as key value pair
	private static Map<String, List<File>> dateFileMap;
	
	private Map<String, List<Runnable>>  processes;
	
	private static int MAX_THREAD = 1;
	//Total number of VSI to be generated
	private static int total;
	//The list containing the VSI name which have failed to generate
	private static List<String> incomplete = new ArrayList<String>();
	//The list containing the merge VSI commands
	private static List<String> mergeCommand = new ArrayList<String>();
	//This is a flag to print the merge VSI command
	private static boolean printCommand = false;
    private static int completed = 0;
    private static int totalVsi = 0;
    /**
     * Replaced in main by fileDate before any processing.
     */
    private static String dateOfRecording = "0115";
	
    //Global Section Key
    private static final String SECTION_PostProcess = "PostProcess";
    private static final String SECTION_GlobalSetting = "GlobalSetting";
    private static final String KEY_projPath = "projPath";
    private static final String KEY_SystemDate = "SystemDate";
    private static final String KEY_ProcessDate = "ProcessDate";
    private static final String TrafficSeperatorFile="AllExcelFiles\\TrafficSeperator.xls";
 	private static String pathVrsFolder 		= "RecordingSessionFiles";
 	private static String pathOfVServices 	= "VServices";
 	private static String pathOfVServicesValidation = "VServices_Validation";
 	
 	private static String blnIsSystemDate = "";
 	private static String lsDateOfRecording="";
 	
	private static final String KEY_lisaHome = "lisaHome";
 	
 	/**
 	 * Synchronised method that replaces the TargetAgents element of the
 	 * backend's vrs file with the configured agent
 	 * @param backend
 	 */
	public static synchronized void fileModify(String backend){
	   	StringBuffer sb = new StringBuffer (); 
	   	fileRead(pathOfVrs + "\\"+ backend + ".vrs", sb);
	   	// Both tags must be present. If either is missing indexOf gives -1 and replace throws.
	   	// fileRead leaves the buffer empty when the file cannot be read.
	   	int i = sb.indexOf("<TargetAgents>");
	   	int j = sb.indexOf("</TargetAgents>");
	   	sb.replace(i,j+"</TargetAgents>".length(),"<TargetAgents>" + agent + "</TargetAgents>");
	   	fileWrite(pathOfVrs + "\\"+ backend + ".vrs", sb.toString());
	}
    public static void main(String[] args) throws Exception {

    	System.out.println("Processing Started");
    	long i= System.currentTimeMillis();
    	loadINI(); 
    	readExcelSheet ();
    	
    	dateOfRecording = fileDate;
    	new EnhancedEjbProcessor().writeTxns( dateOfRecording);
    	long j= System.currentTimeMillis();
        // Milliseconds become whole seconds, then minutes and remaining seconds, so 125000 ms
        // prints 2 minutes 5 seconds.
        i = (j-i)/1000;
        j = i/60;
        i = i%60;
        System.out.println("Processing Done, total time taken " +j+ " minunte "+ i + " second");
        if (incomplete.size() > 0){
        	System.out.println("Following vsi not generated:");
        	for (String str : incomplete)
        	{
        		System.out.println(str);
        	}
        }
        if (printCommand && mergeCommand.size() > 0){
        	System.out.println("Following are the merge command:");
        	for (String str : mergeCommand)
        	{
        		System.out.println(str);
        	}
        }
        	
    }
    
    private static void loadINI(){
		lisaHome 			= ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_lisaHome);
		pathOfProjectSrc 	= ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_projPath);
    	// Source and target project paths are the same.
    	pathOfProjectTarget = pathOfProjectSrc;
    	pathOfVrs					= pathOfProjectSrc + "\\"+ pathOfVServicesValidation + "\\"+ pathVrsFolder;
    	
    	servername = ConfigReader.getConfigProperty(SECTION_PostProcess, BASE_PROPERTY_PREFIX + SERVER_NAME);
    	blnIsSystemDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_SystemDate);
    	
    	// Gives six digits, month, day and two-digit year, matching the date part of raw traffic
    	// file names.
    	SimpleDateFormat ft =new SimpleDateFormat ("MMddyy");
    	System.out.println("blnIsSystemDate="+blnIsSystemDate);
    	
		fileDate = ft.format(new Date());
    	// Only "false", in any case, switches to ProcessDate. Any other value keeps today's date.
    	// SystemDate must not be null here.
    	if (blnIsSystemDate.equalsIgnoreCase("false"))
    		fileDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ProcessDate);
    	
    	generateVsi = ConfigReader.getConfigProperty(SECTION_PostProcess, BASE_PROPERTY_PREFIX + GENERATE_MERGE_VSI);
    	agent	= ConfigReader.getConfigProperty(SECTION_PostProcess, BASE_PROPERTY_PREFIX + AGENT_NAME); 
    	processAll = ConfigReader.getConfigProperty(SECTION_PostProcess, BASE_PROPERTY_PREFIX + PROCESS_ALL_FILE);
    	System.out.println("pathOfProjectSrc " +pathOfProjectSrc);	
    	System.out.println("pathOfProjectSrc " +pathOfProjectTarget);
    	System.out.println("pathOfProjectSrc " +pathOfVrs);	
    	System.out.println("pathOfProjectSrc " +servername);
    	System.out.println("pathOfProjectSrc " +fileDate);
    	System.out.println("pathOfProjectSrc " +generateVsi);
    	System.out.println("pathOfProjectSrc " +agent);
    }
    /**
     * This method retrieve the column details of excel sheet and initializing folder 
     * and classes Map, mainly
     * @throws Exception
     */
    private static void readExcelSheet () throws Exception {
    	
    	FileInputStream fileIn = new FileInputStream(pathOfProjectSrc + "\\"+ pathOfVServicesValidation + "\\" + TrafficSeperatorFile);
    	HSSFWorkbook wb = new HSSFWorkbook(fileIn);
    	HSSFSheet sheet = wb.getSheetAt(0);
    	
    	Iterator<Row> rows = null;
    	HSSFRow row = null;
    	HSSFCell folderCell = null;
    	HSSFCell keyCell = null;
    	HSSFCell classesCell = null;
    	
    	String folderName = null;
    	String key = null; 

	    rows = sheet.rowIterator();
	    
	    // Rows are read until the first one whose first cell is blank. Cells 0 to 2 must exist on
	    // every row before it. A repeated key keeps the later row's folder and classes.
	    while (rows.hasNext()) 
	    {
	    	row = (HSSFRow) rows.next();
	    	folderCell = row.getCell(0);
	    	keyCell = row.getCell(1);
	    	classesCell = row.getCell(2);
	    	folderName = folderCell.getStringCellValue();
	    	if (folderName.trim().isEmpty())
	    		break;
	    	key = keyCell.getStringCellValue();
	    	folder.put(key, folderName);
	    	classes.put(key, classesCell.getStringCellValue());
	    }

    }
    
    /**
     * This method triggers the seperation and generation of VSI
     * @param dateOfRecording which is actually date set in system
     * @throws Exception
     */
    private void writeTxns(String dateOfRecording) throws Exception
    {
		File file = new File (pathOfProjectSrc + "\\"+ pathOfVServices + "\\"+ dateOfRecording + "\\JAVA\\rawTraffic");
    	// The rawTraffic directory for the date must exist, since listFiles gives null otherwise.
    	File[] files = file.listFiles();
    	
    	String rawTrafficFile = null;
    	
    	//outMap is a map containing print writer object based on backend
    	Map<String, PrintWriter> outMap = new HashMap<String, PrintWriter>(); 

    	processes  = new HashMap<String, List<Runnable>> ();
    	dateFileMap = new HashMap<String, List<File>> ();
    	
    	/*
    	 * In this loop it add rawTraffic file corresponding to recording date
    	 */
    	for (File rawTrafficPath : files){
 
    		System.out.println(rawTrafficPath.getPath());
        	rawTrafficFile = rawTrafficPath.getPath();
        	
        	// The name is split on '_' and '.', so "A_S_D.xml" gives ["A","S","D","xml"]. Only
        	// names with at least four parts whose second part equals the configured server are
        	// taken, and the third part is the date key.
        	String[] strs = rawTrafficPath.getName().split("[_.]");
        	String date = strs.length > 2 ? strs[2] : null;
        	String server = servername;
        	if( strs != null && strs.length >3 && strs[1].equals(server)){
        		
        		if (processAll.equalsIgnoreCase("true"))
	    		{
        			System.out.println("processAll True ="+processAll);
	    			addFileToProcess (rawTrafficFile, rawTrafficPath, date);
	    		}
	    		else
	    		{
	    			System.out.println("processAll False ="+processAll);
	    			System.out.println("fileDate ="+fileDate);
	    			System.out.println("date ="+date);
	    			
	    			// Unless process.all.file is "true", only files whose date part equals
	    			// fileDate are kept, so dateFileMap then holds at most one date.
	    			if(strs[2].equals(fileDate))
	    				addFileToProcess (rawTrafficFile, rawTrafficPath, date);
	    		}
        	}
    	}
    	/*
    	 * This loop retrieve one rawTraffic file based on the date at a time and further call to method to seperate the rawTraffic file
    	 * then generate the VSI.
    	 */
    	for (Map.Entry <String, List<File>> entryNew : dateFileMap.entrySet()){
			// When this TLG file exists for a date, the separated files are taken as already
			// written. Only the first raw file of the date is passed on, no writer is opened, and
			// the loop below queues nothing for that date.
			String xml = pathOfProjectSrc + "\\"+ pathOfVServices + "\\"+"\\JAVA\\TLG\\rawTraffic"+"\\TLG" + "_"+ entryNew.getKey()+ ".xml";
			File fl = new File(xml);
			boolean fileExist = fl.exists();
    		//processing duplicate file and create VSI
			for (File rawTrafficPath : entryNew.getValue()){
	    		rawTrafficFile = rawTrafficPath.getPath();
				seperateRawTraffic(rawTrafficFile, outMap, entryNew.getKey(), fileExist);
				if (fileExist == true)
					break;
			}
			PrintWriter out = null;
			Runnable runnable = null;
			
	        for (Map.Entry <String, PrintWriter> entry : outMap.entrySet()){
	        	
	        	out = entry.getValue();
	        	// Each writer is closed with the root end tag before its generator is queued. The
	        	// generator reads the file named backend_server_date.xml, the same name written in
	        	// writeTransactions.
	        	out.write("</rawTraffic>");
     			out.flush();
     			out.close();	
     			runnable = new VsiGenerator(folder.get(entry.getKey()), entry.getKey(), entryNew.getKey());
     			
     			List <Runnable> backProcess  = processes.get(entry.getKey());
     			if (backProcess == null){
     				backProcess = new ArrayList<Runnable>();	}
     			backProcess.add(runnable);
     			processes.put(entry.getKey(), backProcess);
	        }
	        //Reset the print writer to hold the next files
	        outMap.clear();
	    }
    	dateFileMap = null; 
    	if (generateVsi.equalsIgnoreCase("true"))
    		processAll ();
    	
	}
    
    /**
     * 
     * @param rawTrafficFile
     * @param rawTrafficPath
     * @param date
     * This method add dateFileMap contains the files of corresponding dates
     */
    private void  addFileToProcess (String rawTrafficFile, File rawTrafficPath, String date){
		List <File> listOfFile = dateFileMap.get(date);
		if (listOfFile == null){
			listOfFile = new ArrayList<File> ();
			dateFileMap.put (date, listOfFile);
		}
		listOfFile.add(rawTrafficPath);
	}
    
    /**
     * This method will separate the rawTraffic files of the
     * agents and calls the Generate VSI method to generate the VSI.
     * 
     * @param rawTrafficFile rawTraffic File needs to be separated
     * @param outMap Contains Print writer object for every backend
     * @param date The date of VSI which will be generated finally
     * @param fileExist whether the separated rawTraffic files already exist for the date
     * @throws Exception
     */
    private void seperateRawTraffic (
            String rawTrafficFile, Map<String, PrintWriter> outMap, String date, boolean fileExist) 
    throws Exception {
    	
    	
    	// Separation is skipped. A generator is queued for each backend whose separated file
    	// exists and whose target vsi is not yet present, and totalVsi counts every existing
    	// separated file.
    	if (fileExist){
    		Runnable runnable = null;
    		String xml = null;
    		for (Map.Entry <String,String> entry : folder.entrySet()){
    			xml = pathOfProjectSrc + "\\"+ pathOfVServices +"\\JAVA\\"+ folder.get(entry.getKey()) +"\\rawTraffic\\" + entry.getKey() + "_"+ servername+ "_"+ date+ ".xml";
    			File fl = new File(xml);
    			if (!fl.exists()){
    				continue;
    			}
    			totalVsi++;
    			
    			String vsi =  pathOfProjectTarget+ "\\"+ pathOfVServicesValidation + "\\"+ date +"\\JAVA\\Images\\" + entry.getKey() + "_"+ date + ".vsi";
    			File vsiFile = new File(vsi);
    			if (!vsiFile.exists()){
    				runnable = new VsiGenerator(folder.get(entry.getKey()), entry.getKey(), date);
        			List <Runnable> backProcess  = processes.get(entry.getKey());
        			if (backProcess == null){
        				backProcess = new ArrayList<Runnable>();	}
        			backProcess.add(runnable);
        			processes.put(entry.getKey(), backProcess);
    			}
    			
    		}
    		return;
    	}
    	System.out.println("Execution of: " + rawTrafficFile + " started");

    	RawTrafficContext rtc = new RawTrafficContext(rawTrafficFile);
        TrafficMerger.TransactionIterator txns = rtc.getIterator();
        try{
        	rtc.startParsing();
        	// Every transaction is collected before any is written, so an error raised while
        	// iterating leaves nothing written and the text fallback below starts from an empty
        	// output.
        	List<Transaction> listTxn = new ArrayList<Transaction>();
        	while (txns.hasNext()) {
        		Transaction txn = (Transaction) txns.next();
        		listTxn.add (txn);
        	}
        	for (Transaction tx : listTxn){
            	// Duplicate specifics are allowed while separating and unset again in the
            	// generated image by unsetAllowDupSpecific.
            	tx.setAllowDupSpecifics(true);
        		String operation = tx.getRequest().getOperation();
        		// Create, ensureInitialized and remove calls are never copied into the backend
        		// traffic.
        		if (operation.equalsIgnoreCase("create") || operation.contains("ensureInitialized") || operation.contains("remove"))
            		continue;
        		if (tx != null && tx.getResponses() != null)
        		{
        			for (Response res : tx.getResponses())
        			{
        				res.ensureBodyIsPresent();
        			}
        		}
        		
        		// The class name is the text before the first '.', so "Acct.get" gives "Acct". An
        		// operation without a '.' names no class and is not copied.
        		if (operation.indexOf(".") < 0)
        			continue;
        		String className = operation.substring(0, operation.indexOf("."));
        		writeTransactions (date, className, tx, outMap, null);
        	}
        }catch (Exception ex)
        {
        	// Fall back to splitting the raw file text into transactions line by line
        	StringBuffer buffer = new StringBuffer();
        	try{
        		FileReader fr= new FileReader(rawTrafficFile);
        		BufferedReader br = new BufferedReader(fr);
        		String str;
        		boolean transactionStarted = false;
        		while((str = br.readLine()) != null)
        		{
        			if (str.contains("</transaction>"))
        			{
        				buffer.append("\n"+str+"\n");
        				
        				// The class name is taken from the first double quote to the next '.', so
        				// a buffer holding "Acct.get" gives "Acct". Lines outside a transaction
        				// block are dropped.
        				int i = buffer.indexOf("\"");
        				int j = buffer.indexOf(".", i);
        				String className = buffer.substring(i+1, j);
        				writeTransactions (date, className, null, outMap, buffer.toString());
        				buffer.setLength(0);
        				transactionStarted = false;
        			}
        			else if (str.contains("<transaction>") || transactionStarted)
        			{
        				if (transactionStarted)
        					buffer.append("\n");
        				buffer.append(str);
        				transactionStarted = true;
        				continue;
        			}
        		}
        		br.close();
        		fr.close();
        		
           }catch (Exception e)
           {
        	   e.printStackTrace();
           }
        }
	}
    
    /**
     * This method creates the ExecutorService object for
     * processing the n number of VSI parallel
     */
    private void processAll ()
    {
        // With MAX_THREAD at 1 the generators run one at a time. completed and incomplete are
        // updated without locking, so this relies on a single worker.
        ExecutorService executor = Executors.newFixedThreadPool(MAX_THREAD);
        for (List <Runnable> backProcess : processes.values())
        {
        	// total grows as each list is submitted, so progress lines from tasks already running
        	// may show a smaller total.
        	total += backProcess.size();
        	for (Runnable runnable : backProcess)
	        	executor.execute(runnable);
        }
        System.out.println("Total count of VSI is: " + totalVsi);
        System.out.println("Total count of VSI to be generated is: " + total);
        executor.shutdown();
        processes = null;
        // Spins until every generator has returned, so main prints its summary only after all of
        // them.
        while (!executor.isTerminated()) {}
    }
    
    /**
     * This method inspect the classname for all the backends
     * and write the corresponding transaction to Print writer 
     * object concern to the backend.
     * In this argument of it, it takes the Transaction object
     * and if unable to parse rawTrafficFile then it takes
     * transaction in String format
     * 
     * @param date
     * @param className
     * @param txn
     * @param outMap
     * @param txnString
     * @throws Exception
     */
	private void writeTransactions (String date, String className, Transaction txn, Map<String, PrintWriter> outMap, String txnString) 
			throws Exception{
		
		String classesToKeep = null;
		PrintWriter out = null;
		for (Map.Entry <String,String> entry : classes.entrySet()){
        	classesToKeep = entry.getValue();
        	// The match is by substring, so a class goes to every backend whose class list
        	// contains its name, including as part of a longer name.
        	if (classesToKeep.contains(className)){
        		out = outMap.get(entry.getKey());
	    		// One writer per backend is opened on its first matching transaction and keeps
	    		// writing until writeTxns closes it for the date.
	    		if (out == null){
	    			File dir = new File (pathOfProjectSrc + "\\"+ pathOfVServices + "\\JAVA\\"+ folder.get(entry.getKey()) +"\\rawTraffic");
	    			if (!dir.exists())
	    				dir.mkdirs();
	    			File file = new File(dir, entry.getKey()+"_"+ servername+ "_"+ date + ".xml");
	     		
	    			out = new PrintWriter(Files.newWriter(file, Charset.forName("UTF-8")));
	    			out.write("<?xml version=\"1.0\" ?>\n");
	    			out.write("<rawTraffic>\n");
	    			outMap.put(entry.getKey(), out);
	   		}
	   		if (txn != null)
	   			RawTrafficContext.writeXML(out, txn);
	   		else
	   			out.write(txnString);
        	}
        }
		
	}

	public static List<String> getListProperty (Properties properties, String propertyName) 
	{
		String valStr = properties.getProperty(propertyName);
		// A missing property gives an empty list. Tokens are trimmed and empty ones skipped, so
		// "a,,b" gives [a, b].
		if (valStr != null) 
			return parse_String(valStr, ",");
		return new ArrayList<String>();
	}
	
	protected static List<String> parse_String(String argList, String delim) {
		List<String> retList = new ArrayList<String>();
		StringTokenizer st =  new StringTokenizer(argList, delim);
		while (st.hasMoreTokens()) {
			retList.add(st.nextToken().trim());
		}
		return retList;
	} 
	
	private static void fileRead (String fileToRead, StringBuffer sb)
	{
		try {
			FileReader file = new FileReader(fileToRead);
			BufferedReader br = new BufferedReader(file);
			int ch;
			// Reads the whole file character by character with the platform default charset.
			while ((ch = br.read()) != -1){
				char c = (char) ch;
				sb.append(c);
			}
			br.close();
			file.close();
		}catch(Exception e) {
			e.printStackTrace();
		}

	}
	
	private static void fileWrite (String fileToWrite, String contentToWrite)
	{
		try {
			FileWriter fstream = new FileWriter(fileToWrite);
			BufferedWriter outobj = new BufferedWriter(fstream);
			outobj.write(contentToWrite);
			outobj.close();
			fstream.close();
		}catch (Exception e){
			System.err.println("Error: " + e.getMessage());
		}
	}
 
 	
 	/**
 	 * Generates one backend's image for one date from its separated traffic, merges the patch
 	 * image when present, then unsets duplicate specifics.
 	 */
 	class VsiGenerator implements Runnable
 	{
 		private String folder;
 		private String backend;
 		private String date;
 	
 	 	VsiGenerator (String folder, String backend, String date){
 			this.folder = folder;
 			this.backend = backend;
 			this.date = date;
 		}
 		public void run(){
 			// These backends are counted as completed without generating anything.
 			if (backend.equals("SMBIS1") || backend.equals("TLG1") || backend.equals("CAAM1") || backend.equals("BDM1") || backend.equals("PAMBIS1")){
 				completed++;
 				System.out.println(completed +" out of " + total + " completed");
 				return;
 			}
 			long i= System.currentTimeMillis();
 			boolean flag = generateVsi();
 			long j= System.currentTimeMillis();
 			i = (j-i)/1000;
 			j = i/60;
 			i = i%60;
 			if (flag == true)
 				System.out.println("Total time taken " +j+ " minunte "+ i + " second");
 			else
 				incomplete.add(backend + "_" + date);
 		}
 		
 		private boolean generateVsi(){
 		
	    	String patchVsi = pathOfProjectSrc + "\\VServices\\PATCH\\Images\\" + folder+".vsi";
	    	String dateDir = pathOfProjectTarget+ "\\"+ pathOfVServicesValidation+ "\\"+ date +"\\JAVA\\Images";
	    	String targetVsi =  dateDir+ "\\"+ backend + "_"+ date + ".vsi";

	    	// An existing target image counts as success and is not regenerated or merged.
	    	if (new File(targetVsi).exists()){
	    		System.out.println(backend + "_" + date + " vsi already exist");
	    		completed++;
	    		System.out.println(completed +" out of " + total + " completed");
	    		return true;
	    	}
	    	
	    	
	    	File dateDirFile = new File (dateDir);
	    	if (!dateDirFile.exists())
	    		dateDirFile.mkdirs();
	    	
 			System.out.println(backend + "_" + date + " vsi generation started");
         	String commandToGenerateVsi = prepareCommandToGenerateVsi ();
         	String commandToMergeVsi = prepareCommandToMergeVsi (patchVsi, targetVsi);
         	
         	try{
         		Process proc = Runtime.getRuntime().exec(commandToGenerateVsi);
         		
         		BufferedReader input = new BufferedReader(new InputStreamReader(proc.getInputStream()));
        		String line;
        		while((line=input.readLine()) != null) {
        			System.out.println(line);
        		}
        		
        		input.close();
        		
        		File targetFile = new File (targetVsi);
        		File patchFile = new File (patchVsi);
        		if (targetFile.exists())
         		{
         			// The merge runs only when both the new image and the patch image named after
         			// the folder exist.
         			if (patchFile.exists())
                 	{
                 		proc = Runtime.getRuntime().exec(commandToMergeVsi);
                 		input = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                		while((line=input.readLine()) != null) {
                			System.out.println(line);
                		}
                		
                		input.close();
                 	}
         			System.out.println(backend + "_" + date + " vsi generation completed");
         			completed++;
            		System.out.println(completed +" out of " + total + " completed");
            		System.out.println("Unsetting Allow Dup Specific flag in VSI: " + targetVsi);
            		
            		unsetAllowDupSpecific(targetVsi);
         		}
         		else
         		{
         			System.out.println(backend + "_" + date + " vsi generation failed");
         			return false;
         		}
         	} catch (IOException e)
         	{
         		e.printStackTrace();
         		return false;
         	}
         	return true;
 		}
 		
 		/**
 		 * This method unsets the allow duplicate specifics flag on every
 		 * stateless transaction of the VSI and writes it back
 		 * 
 		 * @param vsi
 		 */
 		private void unsetAllowDupSpecific (String vsi)
 		{
 			ServiceImage si = ServiceImageContext.readServiceImage(vsi);
 			List<TransactionNode> st = si.getStatelessTransactions();
 			for (TransactionNode t : st)
 			{
 				t.setAllowDupSpecifics(false);
 			}
 			
 			try{
 				// The image is rewritten in place with the platform default charset, unlike the
 				// UTF-8 separated traffic files.
 				PrintWriter out = new PrintWriter(new FileWriter(vsi));
 				ServiceImageContext.writeXML(out, si);;
 				out.close();
 			}catch(IOException ex)
 			{
 				ex.printStackTrace();
 			}
 		}
 		
 		/**
 		 * This method prepare the merging VSI command
 		 * @param patchVsi
 		 * @param targetVsi
 		 * @return
 		 */
 		private String prepareCommandToMergeVsi (String patchVsi, String targetVsi)
 		{
 			String command1 = "C:\\Lisa7.5\\bin\\ServiceImageManager.exe  -c "+ targetVsi +" "+ patchVsi +" -f target";
 		   	// The first quoted argument of start is the window title, so the title is quoted ahead
 		   	// of the command; /wait keeps cmd until the tool has ended.
 		   	String command = "cmd.exe /C start \"M_"+backend +"_"+ date+"\" /wait " + command1;
 		   	// The bare command, without the cmd wrapper, is kept for main to print when
 		   	// printCommand is set.
 		   	mergeCommand.add(command1);
 			return command;
 		}
 		
 		/**
 		 * This method prepares the command that generates the VSI file
 		 * @return
 		 */
 		private String prepareCommandToGenerateVsi (){
 			// The .vrs extension is appended when the command is built.
 			String vrs = pathOfVrs + "\\"+ backend;
 			String vsi =  pathOfProjectTarget+ "\\"+ pathOfVServicesValidation + "\\"+ date +"\\JAVA\\Images\\" + backend + "_"+ date;
 			String vsm =  pathOfProjectTarget+ "\\"+ pathOfVServicesValidation + "\\"+ date + "\\JAVA\\" + backend + "_"+ date;
 			// Create the command with above directory to generate VSI
 		   	String command1 = "C:\\Lisa7.5\\bin\\ServiceImageManager.exe  --vrs="+ vrs+".vrs -i "+ pathOfProjectSrc+ "\\VServices\\JAVA\\"+ folder +"\\rawTraffic\\"+backend + "_"
 		   		+ servername+"_" + date+ ".xml -s "+ vsi +".vsi -m "+ vsm +".vsm";
 		   	String command = "cmd.exe /C start \""+backend +"_"+ date+"\" /wait " + command1;
 			return command;
 		}
 	}
}
