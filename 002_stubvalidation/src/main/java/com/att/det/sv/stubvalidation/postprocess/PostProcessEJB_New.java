/*
 * Splits recorded Java traffic into one raw-traffic XML file per backend and then, if enabled,
 * builds a service image for each backend by running the ServiceImageManager command-line tool.
 * main runs loadINI, then readExcelSheet, then writeTxns, then processAll, and the order matters
 * because each step reads static fields the one before it filled. The static maps folder and
 * classes come from the spreadsheet and decide which backend each transaction goes to. writeTxns
 * queues one VsiGenerator task per backend and date in processes. processAll runs those tasks on a
 * thread pool, and each task rewrites the backend's VRS agent, generates the image, merges a patch
 * image and clears the allow-dup-specifics flag.
 */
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
import java.io.FilenameFilter;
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

public class PostProcessEJB_New {
    /**
     * Property keys are looked up as this prefix joined to a suffix, for example
     * BASE_PROPERTY_PREFIX + AGENT_NAME.
     */
    private static final String BASE_PROPERTY_PREFIX = "com.att.myworld.sl.";
    private static final String GENERATE_MERGE_VSI = "generate.merge.vsi";
    private static final String AGENT_NAME = "agent.name";
    private static final String PROCESS_ALL_FILE = "process.all.file";
    private static final String SERVER_NAME = "server";

    /**
     * Root under which the recordings, the VRS folder, the spreadsheet and the per-backend
     * raw-traffic files are read and written.
     */
    private static String pathOfProjectSrc;
    /**
     * Root under which generated .vsi and .vsm files are written, in VServices/<date>/JAVA.
     */
    private static String pathOfProjectTarget;
    private static String pathOfVrs;
    private static String generateVsi;
    private static String agent;
    private static String processAll;
    private static String fileDate;
    /**
     * loadINI overwrites this default; the value filters recording file names and is embedded in
     * each per-backend raw-traffic file name.
     */
    private static String servername = "02";

    private static String lisaHome = "";

    private static Boolean isWindowOS;

    /**
     * Backend key (spreadsheet column B) mapped to its folder name (column A); a repeated key
     * keeps the last row's values.
     */
    private static Map<String, String> folder = new HashMap<String, String>();
    /**
     * Backend key mapped to the column C text; writeTransactions matches class names against it by
     * substring.
     */
    private static Map<String, String> classes = new HashMap<String, String>();
    /**
     * Date token mapped to the recording files for that date; built and released inside writeTxns.
     */
    private static Map<String, List<File>> dateFileMap;
    /**
     * Backend key mapped to its pending VsiGenerator tasks; emptied into the executor and set to
     * null by processAll.
     */
    private Map<String, List<Runnable>> processes;
    /**
     * With one worker thread, the queued generators run one after another in submission order.
     */
    private static int MAX_THREAD = 1;
    /**
     * Entries of the form backend_date whose image was not produced; main prints them at the end.
     */
    private static List<String> incomplete = new ArrayList<String>();
    /**
     * Unwrapped merge commands collected by prepareCommandToMergeVsi; main prints them only when
     * printCommand is true.
     */
    private static List<String> mergeCommand = new ArrayList<String>();
    private static boolean printCommand = false;
    /**
     * completed counts finished or skipped tasks; total is the number of tasks queued, and
     * processAll adds it up before the tasks start.
     */
    private static int completed = 0;
    private static int total;
    /**
     * Counts per-backend raw-traffic files found during a rerun, whether or not their image still
     * needs building.
     */
    private static int totalVsi = 0;
    /**
     * main replaces this with fileDate before it is used.
     */
    private static String dateOfRecording = "0227";

    private static final String SECTION_PostProcess = "PostProcess";
    private static final String SECTION_GlobalSetting ="GlobalSetting";
    private static final String KEY_projPath = "projPath";
    private static final String KEY_SystemDate="SystemDate";
    private static final String KEY_ProcessDate="ProcessDate";
    private static final String KEY_projPathTarget = "projPathTarget";
    /**
     * Resolved against pathOfProjectSrc/VServices_Validation by readExcelSheet.
     */
    private static final String TrafficSeperatorFile = "AllExcelFiles/TrafficSeperator.xls";

    private static String pathVrsFolder = "RecordingSessionFiles";
    private static String pathOfVServices = "VServices";
    private static String pathOfVServicesValidation = "VServices_Validation";
    private static String blnIsSystemDate="";

    private static String lsDateOfRecording = "";
    private static final String KEY_lisaHome = "lisaHome";
    private static final String FILE_TEXT_EXT = ".xml";

    /**
     * Replaces the whole TargetAgents element of <backend>.vrs with one that holds the configured
     * agent, so '<TargetAgents>old</TargetAgents>' becomes '<TargetAgents>' + agent +
     * '</TargetAgents>'. It is static synchronized, so calls from different threads cannot
     * interleave the read and the write.
     */
    public static synchronized void fileModify(String backend){
    	StringBuffer sb = new StringBuffer();
    	// fileRead prints and swallows read errors, so sb holds only what was read before a
    	// failure.
    	fileRead(pathOfVrs + "/" + backend + ".vrs", sb);

    	int i = sb.indexOf("<TargetAgents>");
    	int j = sb.indexOf("</TargetAgents>");
    	// The end index j + the length of the closing tag places the cut just past
    	// '</TargetAgents>'. If the opening tag is absent, i is -1 and replace throws, which ends
    	// the calling task.
    	sb.replace(i, j + "</TargetAgents>".length(), "<TargetAgents>" + agent + "</TargetAgents>");
    	fileWrite(pathOfVrs + "/" + backend + ".vrs", sb.toString());
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Processing Started");

        long i = System.currentTimeMillis();
        
        // The OS check decides whether the VsiGenerator commands are wrapped in 'cmd.exe /C start
        // /wait' or in 'nohup'.
        String OS = System.getProperty("os.name").toLowerCase();
		if (OS.indexOf("win") >= 0) {// For Windows
			isWindowOS = true;
		} else
			isWindowOS = false;

        // Must run first, because the spreadsheet path and every later path are built from
        // pathOfProjectSrc.
        loadINI();
        readExcelSheet();
        
        // The configured or current date chooses which VServices/<date>/JAVA/RawTraffic folder is
        // scanned.
        dateOfRecording = fileDate;
        new PostProcessEJB_New().writeTxns(dateOfRecording);
        long j = System.currentTimeMillis();
        // Converts milliseconds into minutes and seconds: 125000 ms gives 125 s, then j = 5 and i
        // = 2.
        i = (j - i) / 1000;
        j = i % 60;
        i = i / 60;
        System.out.println("Processing Done, total time taken " + i + " minunte "
                + j + " second");
        if (incomplete.size() > 0) {
            System.out.println("Following vsi not generated:");
            for (String str : incomplete) {
                System.out.println(str);
            }
        }

        if (printCommand && mergeCommand.size() > 0) {
            System.out.println("Following are the merge command:");
            for (String str : mergeCommand) {
                System.out.println(str);
            }
        }
        // Runs only after every image task has finished, because processAll waits for the executor
        // to terminate.
        postprocessEqualToAny.JAVA();
        
    }

    /**
     * Reads every path and flag from ConfigReader into static fields. Later steps assume none of
     * them is null.
     */
    private static void loadINI() {
    	
    	lisaHome = ConfigReader.getConfigProperty(SECTION_GlobalSetting,KEY_lisaHome); 	
    	pathOfProjectSrc = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_projPath);
        pathOfProjectTarget = ConfigReader.getConfigProperty(SECTION_PostProcess, KEY_projPathTarget);
        pathOfVrs = pathOfProjectSrc + "/" + pathVrsFolder;
        servername = ConfigReader.getConfigProperty(SECTION_PostProcess, BASE_PROPERTY_PREFIX + SERVER_NAME);
        blnIsSystemDate=ConfigReader.getConfigProperty(SECTION_GlobalSetting,KEY_SystemDate);
        
        // fileDate defaults to today's date formatted as two-digit month, day and year. Only a
        // SystemDate value of 'false', in any case, replaces it with the configured ProcessDate.
        SimpleDateFormat sdf = new SimpleDateFormat("MMddyy");
        System.out.println("blnIsSystemDate="+blnIsSystemDate);
		fileDate = sdf.format(new Date());
        if(blnIsSystemDate.equalsIgnoreCase("false"))        	
        	fileDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ProcessDate);
                
        generateVsi = ConfigReader.getConfigProperty(SECTION_PostProcess, BASE_PROPERTY_PREFIX + GENERATE_MERGE_VSI);
        agent = ConfigReader.getConfigProperty(SECTION_PostProcess, BASE_PROPERTY_PREFIX + AGENT_NAME);
        processAll = ConfigReader.getConfigProperty(SECTION_PostProcess,
                BASE_PROPERTY_PREFIX + PROCESS_ALL_FILE);
        
        // Every label reads 'pathOfProjectSrc'. The values are, in order: source root, target
        // root, VRS folder, server, date, generate flag and agent.
        System.out.println("pathOfProjectSrc " + pathOfProjectSrc);
        System.out.println("pathOfProjectSrc " + pathOfProjectTarget);
        System.out.println("pathOfProjectSrc " + pathOfVrs);
        System.out.println("pathOfProjectSrc " + servername);
        System.out.println("pathOfProjectSrc " + fileDate);
        System.out.println("pathOfProjectSrc " + generateVsi);
        System.out.println("pathOfProjectSrc " + agent);
    }

    /**
     * Reads the first sheet row by row: column A is the folder, column B the backend key and
     * column C the class list. The first row whose column A is blank after trimming ends the read,
     * so rows after a blank are ignored.
     */
    private static void readExcelSheet() throws Exception {
    	FileInputStream fileIn = new FileInputStream(pathOfProjectSrc + "/"
    			+ pathOfVServicesValidation + "/" + TrafficSeperatorFile);
        HSSFWorkbook wb = new HSSFWorkbook(fileIn);
        HSSFSheet sheet = wb.getSheetAt(0);
        Iterator<Row> rows = null;
        HSSFRow row = null;
        HSSFCell cell = null;
        HSSFCell cell1 = null;
        HSSFCell cell2 = null;
        String str = null;
        String key = null;

        rows = sheet.rowIterator();
        while (rows.hasNext()) {
            row = (HSSFRow) rows.next();
            cell = row.getCell(0);
            cell1 = row.getCell(1);
            cell2 = row.getCell(2);
            str = cell.getStringCellValue();
            if (str.trim().isEmpty()) {
                break;
            }

            key = cell1.getStringCellValue();
            folder.put(key, str);
            classes.put(key, cell2.getStringCellValue());
        }
    }

    /**
     * Collects the .xml recordings of the chosen date folder, groups the matching ones by date,
     * splits each group into per-backend files and queues an image task for each backend written.
     */
    private void writeTxns(String dateOfRecording) throws Exception {
        GenericExtFilter filter = new GenericExtFilter(FILE_TEXT_EXT);
        File file = new File(pathOfProjectSrc + "/" + pathOfVServices
                + "/" + dateOfRecording + "/JAVA/RawTraffic");
        File[] files = file.listFiles(filter);
        String rawTrafficFile = null;
        Map<String, PrintWriter> outMap = new HashMap<String, PrintWriter>();

        processes = new HashMap<String, List<Runnable>>();
        dateFileMap = new HashMap<String, List<File>>();
        for (File rawTrafficPath : files) {
            System.out.println(rawTrafficPath.getPath());
            rawTrafficFile = rawTrafficPath.getPath();
            // Splitting on '_' and '.' makes 'abc_S1_D1_1.xml' into abc, S1, D1, 1 and xml. Index
            // 1 must equal servername, index 2 is the date key, and more than three parts are
            // required.
            String[] strs=rawTrafficPath.getName().split("[_.]");
            String date=strs[2];
            if (strs != null && strs.length > 3 && strs[1].equals(servername)) {
                // With process.all.file set to 'true', every date is accepted; otherwise only
                // files whose date part equals fileDate are accepted.
                if (processAll.equalsIgnoreCase("true") ) {
                	 System.out.println("processAll True ="+processAll);
                    addFileToProcess(rawTrafficFile, rawTrafficPath, date);
                }
                else{
                	System.out.println("processAll False ="+processAll);
                	System.out.println("fileDate ="+fileDate);
                	System.out.println("date ="+date);
                	if (strs[2].equals(fileDate)){
                		addFileToProcess(rawTrafficFile, rawTrafficPath, date);
                	}
                }
            }
        	
        }

        	for (Map.Entry<String, List<File>> entryNew : dateFileMap.entrySet()) {
            // If TLG_<date>.xml already exists under JAVA/TLG/rawTraffic, that date is treated as
            // already split. separateRawTraffic then only queues tasks for backend files that
            // exist, and one call covers every backend, hence the break.
            String xml = pathOfProjectSrc + "/" + pathOfVServices + "/" + 
                    "/JAVA/TLG/rawTraffic/TLG_"
                    + entryNew.getKey() + ".xml";
            boolean fileExist = new File(xml).exists();
            for (File rawTrafficPath : entryNew.getValue()) {
                rawTrafficFile = rawTrafficPath.getPath();
                separateRawTraffic(rawTrafficFile, outMap, entryNew.getKey(), fileExist);
                if (fileExist) {
                    // Generate vsi for this date based on recording to be validated
                    break;
                }
            }

            PrintWriter out = null;
            Runnable runnable = null;

            // Each writer opened for this date gets its closing root tag and is closed before its
            // task is queued. This order lets the generator read a complete file.
            for (Map.Entry<String, PrintWriter> entry : outMap.entrySet()) {
                out = entry.getValue();
                out.write("</rawTraffic>");
                out.flush();
                out.close();
                runnable = new VsiGenerator(folder.get(entry.getKey()), entry.getKey(), entryNew.getKey());
                List<Runnable> backProcess = processes.get(entry.getKey());
                if (backProcess == null) {
                    backProcess = new ArrayList<Runnable>();
                }
                backProcess.add(runnable);
                processes.put(entry.getKey(), backProcess);
            }
            // Cleared so the next date opens fresh writers instead of appending to closed ones.
            outMap.clear();
       
        }
        dateFileMap=null;
        // Only the text 'true', in any case, starts image generation; otherwise the split files
        // are left as they are.
        if (generateVsi.equalsIgnoreCase("true")) {
            processAll();
        }
    }

    /**
     * Appends the file to its date's list and creates the list on first use, so files keep their
     * listing order within each date.
     */
    private void addFileToProcess(String rawTrafficFile, File rawTrafficPath,
            String date) {
        List<File> listOfFile = dateFileMap.get(date);
        if (listOfFile == null) {
            listOfFile = new ArrayList<File>();
            dateFileMap.put(date, listOfFile);
        }
        listOfFile.add(rawTrafficPath);
    }

    /**
     * Works in one of two modes. When the date is already split, it queues generators for backend
     * files whose target image is missing. Otherwise it parses the recording and routes each
     * transaction to the backends whose class list names the operation's class.
     */
    private void separateRawTraffic(String rawTrafficFile, Map<String, PrintWriter> outMap,
            String date, boolean fileExist) throws Exception {
        if (fileExist) {
            Runnable runnable = null;
            String vsi;
            String xml = null;
            for (Map.Entry<String, String> entry : folder.entrySet()) {
                xml = pathOfProjectSrc + "/" + pathOfVServices + 
                        "/JAVA/" + folder.get(entry.getKey()) + "/rawTraffic/"
                        + entry.getKey() + "_" + servername + "_" + date + ".xml";
                // Each existing backend file adds to totalVsi, but a task is queued only when the
                // matching target .vsi does not exist yet.
                if (new File(xml).exists()) {
                    totalVsi++;
                    vsi = pathOfProjectTarget + "/" + pathOfVServices + "/" + date + "/JAVA/Images/"
                            + entry.getKey() + "_" + date + ".vsi";
                    if (!new File(vsi).exists()) {
                        runnable = new VsiGenerator(folder.get(entry.getKey()),
                                entry.getKey(), date);
                        List<Runnable> backProcess = processes.get(entry.getKey());
                        if (backProcess == null) {
                            backProcess = new ArrayList<Runnable>();
                        }
                        backProcess.add(runnable);
                        processes.put(entry.getKey(), backProcess);
                    }
                }
            }
        } else {
            System.out.println("Execution of: " + rawTrafficFile
                    + " started");
            RawTrafficContext rtc = new RawTrafficContext(rawTrafficFile);
            TrafficMerger.TransactionIterator txns = rtc.getIterator();
            // Any exception thrown in this block, including one raised while writing, sends
            // control to the line-based reading in the catch below.
            try {
                rtc.startParsing();
                List<Transaction> listTxn = new ArrayList<Transaction>();

                try {

                    // Transactions are read fully before any is written. An error part-way keeps
                    // those already read and is only printed.
                    while (txns.hasNext()) {
                        Transaction txn = (Transaction) txns.next();
                        listTxn.add(txn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (Transaction tx: listTxn){
                	// Duplicates are allowed while the raw traffic is written;
                	// unsetAllowDupSpecific turns the flag off again on the finished image.
                	tx.setAllowDupSpecifics(true);
                	String operation = tx.getRequest().getOperation();
                	// Skips operations equal to 'create' in any case, and those containing
                	// 'ensureInitialized' or 'remove', which are matched case-sensitively.
                	if (!operation.equalsIgnoreCase("create") && !operation.contains("ensureInitialized") && !operation.contains("remove")){
                		if (tx != null && tx.getResponses() != null) {//setting body
                            for (Response res : tx.getResponses()) {
                                res.ensureBodyIsPresent();
                            }
                        }
                		// Operations are expected as "Class.method". The class is the text before
                		// the first dot; an operation without a dot names no class and is not copied.
                		if (operation.indexOf(".") < 0) {
                			continue;
                		}
                		// 'Foo.getBar' yields the class 'Foo', which writeTransactions then looks
                		// for in each backend's class list.
                		String className = operation.substring(0, operation.indexOf("."));

                        writeTransactions(date, className, tx, outMap, null);
                	}
                }
            } catch (Exception ex) {
            	// Parsing failed: fall back to splitting the raw file line by line into transactions
            	StringBuffer buffer=new StringBuffer();
            	
            	// Treats the file as text. Lines outside a <transaction> ... </transaction> block
            	// are dropped, and each complete block is written as raw text with a newline
            	// before its closing line.
            	try{
            		FileReader fr= new FileReader(rawTrafficFile);
            		BufferedReader br=new BufferedReader(fr);
            		boolean transactionStarted=false;
            		           		
            		String str;
            		while ((str=br.readLine())!=null){
            			
            			if(str.contains("</transaction>")){
            				buffer.append("\n"+str+"\n");
            				
            				// The class is the text between the first double quote in the block
            				// and the next dot, so a first quoted value of "Foo.bar" gives Foo.
            				int i = buffer.indexOf("\"");
            				int j = buffer.indexOf(".",i);
            				String className = buffer.substring(i + 1, j);
            				
            				writeTransactions(date, className, null, outMap, buffer.toString());
            				// Resetting the buffer and the flag means the next block starts only
            				// at the next line containing <transaction>.
            				buffer.setLength(0);
            				transactionStarted=false;
            			}
            			else{
            				
            				if(str.contains("<transaction>") || transactionStarted){
            					if(transactionStarted){
            						buffer.append("\n");
            					}
            					buffer.append(str);
            					transactionStarted=true;
            				}            				
            			}
            			
            		}
            		
            		br.close();
            		fr.close();
            		
            	}
            	catch(Exception e){
            		e.printStackTrace();
            	}

            }
        }
    }

    /**
     * Submits every queued task, records their number in total for the progress messages, then
     * shuts the pool down and loops until all tasks have finished.
     */
    private void processAll() {
        ExecutorService executor = Executors.newFixedThreadPool(MAX_THREAD);

        for (List<Runnable> backProcess : processes.values()) {
            total += backProcess.size();
            for (Runnable runnable : backProcess) {
                executor.execute(runnable);
            }
        }
        System.out.println("Total count of VSI is: " + totalVsi);
        System.out.println("Total count of VSI to be generated is: " + total);
        executor.shutdown();
        // Released once submitted; later writeTxns calls start a new map.
        processes = null;
        while (!executor.isTerminated()) {
        }
    }

    /**
     * Writes one transaction to every backend whose class list contains className as a substring,
     * so 'Foo' matches both 'Foo,Bar' and 'FooBar', and one transaction can go to several
     * backends.
     */
    private void writeTransactions(String date, String className, Transaction txn,
            Map<String, PrintWriter> outMap, String txnString) throws Exception {
        String classesToKeep = null;
        PrintWriter out = null;
        for (Map.Entry<String, String> entry : classes.entrySet()) {
            classesToKeep = entry.getValue();
            if (classesToKeep.contains(className)) {
                out = outMap.get(entry.getKey());
                // A backend's file is opened lazily, on the first transaction routed to it for
                // this date. It is named <backend>_<server>_<date>.xml, is UTF-8, and begins with
                // the XML header and the <rawTraffic> root; writeTxns writes the closing tag.
                if (out == null) {
                    File dir = new File(pathOfProjectSrc + "/" + pathOfVServices + 
                            "/JAVA/" + folder.get(entry.getKey()) + "/rawTraffic");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File file = new File(dir, entry.getKey() + "_" + servername + "_" + date + ".xml");
                    out = new PrintWriter(Files.newWriter(file, Charset.forName("UTF-8")));
                    out.write("<?xml version=\"1.0\" ?>\n");
                    out.write("<rawTraffic>\n");
                    outMap.put(entry.getKey(), out);
                }               
                // A parsed transaction is serialized through RawTrafficContext; the fallback path
                // passes null here and supplies the text block instead.
                if (txn != null)
                    RawTrafficContext.writeXML(out, txn);
                else
                	out.write(txnString);
            }
        }
    }

    /**
     * Boolean.parseBoolean gives true only for 'true' in any case, so 'yes' or '1' read as false.
     * A missing key with a null default also gives false.
     */
    private static boolean getBooleanProperty(Properties properties, String propertyName,
            String defaultVal) {
        String valStr = properties.getProperty(propertyName, defaultVal);
        if (valStr != null) {
            return Boolean.parseBoolean(valStr.trim());
        }
        return false;
    }

    /**
     * Returns the trimmed value, or defaultVal when both the property and the default are absent.
     */
    private static String getStringProperty(Properties properties, String propertyName,
            String defaultVal) {
        String valStr = properties.getProperty(propertyName, defaultVal);
        if (valStr != null) {
            return valStr.trim();
        }
        return defaultVal;
    }

    /**
     * Splits a comma-separated value into trimmed items, and a missing key gives an empty list.
     */
    public static List<String> getListProperty(Properties properties, String propertyName) {
        String valStr = properties.getProperty(propertyName);
        if (valStr != null) {
            return parse_String(valStr, ",");
        }
        return new ArrayList<String>();
    }

    /**
     * StringTokenizer skips empty tokens, so 'a, b,,c' with delimiter ',' yields a, b and c.
     */
    protected static List<String> parse_String(String argList, String delim) {
        List<String> retList = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(argList, delim);
        while (st.hasMoreTokens()) {
            retList.add(st.nextToken().trim());
        }
        return retList;
    }

    /**
     * Inner class, so each task reads the enclosing class's static paths, server name and counters
     * directly.
     */
    class VsiGenerator implements Runnable {

        private String folder;
        private String backend;
        private String date;

        VsiGenerator(String folder, String backend, String date) {
            this.folder = folder;
            this.backend = backend;
            this.date = date;
        }

        @Override
        public void run() {
        	// These backend keys are never generated: they only count as completed and return.
        	if (backend.equals("SMBIS1")||backend.equals("TLG1")||backend.equals("CAAM1")||backend.equals("BDM1")
        			||backend.equals("PAMBIS1")){
        		completed++;
                System.out.println(completed + " out of " + total + " completed");
        		return;
        	}
            long i = System.currentTimeMillis();
            
                // The VRS is updated with the configured agent before the command that reads it is
                // built and run.
                fileModify(backend);
                boolean generated = generateVsi();
                long j = System.currentTimeMillis();
                i = (j - i) / 1000;
                j = i % 60;
                i = i / 60;
                if (generated) {
                    System.out.println("Total time taken " + i + " minunte "
                            + j + " second");
                } else {
                    // Only a false result records the task as incomplete. An exception thrown from
                    // fileModify ends the task without an entry here.
                    incomplete.add(backend +"_"+ date);
                }

        }

        /**
         * Returns true when the target image exists, either from an earlier run or after the
         * generate command. Only then is the patch image merged, if present, and the dup flag
         * cleared.
         */
        private boolean generateVsi() {
                        
            // The patch image is looked up by the backend's folder name, not by its key, under
            // VServices/PATCH/Images.
            String patchVsi = pathOfProjectSrc + "/" + "VServices" + "/" + "PATCH" + "/Images/" + this.folder + ".vsi";
            String dateDir = pathOfProjectTarget + "/" + pathOfVServices + "/" + this.date + "/JAVA/Images";
            String targetVsi = dateDir + "/" + this.backend + "_" + this.date + ".vsi";
            
            System.out.println("targetVsi ::::::::::::::::::::::::"+targetVsi);
            // An image already present counts as done without running the tool, so reruns only
            // fill in the missing images.
            if(new File(targetVsi).exists()) {
                System.out.println(backend + "_" + date + " vsi already exist");
                completed++;
                System.out.println(completed + " out of " + total + " completed");
                return true;
            }
            File dateDirFile = new File(dateDir);
                        
            if(!dateDirFile.exists()) {
                dateDirFile.mkdirs();
            }
            
            System.out.println(backend + "_" + date + " vsi generation started");
            String commandToGenerateVsi = prepareCommandToGenerateVsi();
            String commandToMergeVsi = prepareCommandToMergeVsi(patchVsi, targetVsi);
                        
            try {
                // Only standard output is read, and reading until it ends makes this thread wait
                // for the tool to finish. On Windows, start /wait keeps cmd open until the started
                // window exits.
                Process proc = Runtime.getRuntime().exec(commandToGenerateVsi);
                BufferedReader input = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                String line;
                while ((line = input.readLine()) != null) {
                    System.out.println(line);
                }
                input.close();
                
                File targetFile = new File(targetVsi);
                File patchFile = new File(patchVsi);
                
                // Success is judged by whether the output file exists, not by the process exit
                // code.
                if(targetFile.exists()) {
                    if(patchFile.exists()) {
                        proc = Runtime.getRuntime().exec(commandToMergeVsi);
                        input = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                        while ((line = input.readLine()) != null) {
                            System.out.println(line);
                        }
                        input.close();
                    }
                    
                    System.out.println(backend + "_" + date + " vsi generation completed");
                    completed++;
                    System.out.println(completed + " out of " + total + " completed");
                    System.out.println("Unsetting Allow Dup Specific flag in VSI: " + targetVsi);
                    unsetAllowDupSpecific(targetVsi);
                    return true;
                }
                else {
                    System.out.println(backend + "_" + date + " vsi generation failed");
                    return false;
                }
                
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Loads the image, sets allowDupSpecifics to false on every stateless transaction node,
         * and overwrites the same file. A write error is printed and the file may be left partly
         * written.
         */
        private void unsetAllowDupSpecific(String vsi) {
            ServiceImage si = ServiceImageContext.readServiceImage(vsi);
            List<TransactionNode>st=si.getStatelessTransactions();
            for (TransactionNode t:st){
                t.setAllowDupSpecifics(false);
            }
            // Write file back to the specific folder
            try {
                PrintWriter out = new PrintWriter(new FileWriter(vsi));
                ServiceImageContext.writeXML(out, si);
                out.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }

        /**
         * The quoted first argument to start is the window title, prefixed with M_ to set merge
         * windows apart. The unwrapped command is recorded in mergeCommand whether or not a merge
         * later runs.
         */
        private String prepareCommandToMergeVsi(String patchVsi, String targetVsi) {

            String command1 = "";
            String command = "";
            if (isWindowOS){
                command1 = lisaHome + "/bin/ServiceImageManager.exe  -c " + targetVsi + " " + patchVsi + " -f target";
                command = "cmd.exe /C start /wait \"M_" + this.backend + "_" + this.date + "\" " + command1;
            } else {
                command1 = lisaHome + "/bin/ServiceImageManager  -c " + targetVsi + " " + patchVsi + " -f target";
                command = "nohup  " + command1;
            }
            System.out.println(command);
            mergeCommand.add(command1);
            return command;
        }

        /**
         * The -i input path follows the same <folder>/rawTraffic/<backend>_<server>_<date>.xml
         * naming that writeTransactions uses when it creates the file. The .vsi and .vsm outputs
         * are both named <backend>_<date> under the target date folder.
         */
        private String prepareCommandToGenerateVsi() {
            String vrs = pathOfVrs + "/" + this.backend;
            String vsi = pathOfProjectTarget + "/" + pathOfVServices + "/" + this.date + "/JAVA/Images/"
                    + this.backend + "_" + this.date;
            String vsm = pathOfProjectTarget + "/" + pathOfVServices + "/" + this.date + "/JAVA/" + 
                    this.backend + "_" + this.date;

            String command1 = "";
            String command = "";
            if (isWindowOS){
                command1 = lisaHome + "/bin/ServiceImageManager.exe  --vrs=" + vrs + ".vrs -i " + pathOfProjectSrc + 
                    "/" + pathOfVServices + "/JAVA/" + this.folder + "/rawTraffic/" + this.backend 
                    + "_" + servername + "_" + this.date + ".xml -s " + vsi + ".vsi -m " + vsm + ".vsm";
                command = "cmd.exe /C start /wait \"" + this.backend + "_" + this.date + "\" " + command1;
            } else {
                command1 = lisaHome + "/bin/ServiceImageManager  --vrs=" + vrs + ".vrs -i " + pathOfProjectSrc + 
                    "/" + pathOfVServices + "/JAVA/" + this.folder + "/rawTraffic/" + this.backend 
                    + "_" + servername + "_" + this.date + ".xml -s " + vsi + ".vsi -m " + vsm + ".vsm";
                command = "nohup " + command1;
            }           
            System.out.println(command);

            return command;
        }
    }

    /**
     * Keeps files whose names end with the given text, case-sensitively, so 'a.XML' is rejected
     * when the extension is '.xml'.
     */
    public class GenericExtFilter implements FilenameFilter {

        private String ext;

        public GenericExtFilter(String ext) {
            this.ext = ext;
        }

        @Override
        public boolean accept(File dir, String name) {
            return (name.endsWith(ext));
        }
    }
    
    /**
     * Appends the file to sb one character at a time, using the platform default charset. On an
     * error the stack trace is printed and the content read so far stays in sb.
     */
    private static void fileRead(String fileToRead, StringBuffer sb) {
        try {
            FileReader file = new FileReader(fileToRead);
            
            BufferedReader br = new BufferedReader(file);
            int k;
            char c;
            while ((k = br.read()) != -1) {
                c = (char) k;
                sb.append(c);
            }
            br.close();
            file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * Replaces the whole file with the given text. A failure is only reported on standard error,
	 * so the caller goes on as if the write had worked.
	 */
	private static void fileWrite(String fileToWrite, String contentToWrite) {
		try {
			FileWriter fstream = new FileWriter(fileToWrite);
			BufferedWriter outobj = new BufferedWriter(fstream);
			outobj.write(contentToWrite);

			outobj.close();
			fstream.close();
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		}
	}
}
