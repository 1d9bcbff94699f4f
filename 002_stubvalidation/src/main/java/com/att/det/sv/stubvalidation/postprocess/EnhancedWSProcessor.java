/*
 * Merges recorded raw-traffic XML files per backend and date into one file, then runs an external
 * image-manager executable on it to build a .vsi image and a .vsm model. main loads settings from
 * a fixed properties file into static fields. process then walks the source tree and, through
 * addFileToProcess, groups matching traffic files into per-date lists, creating one Processor per
 * list. processAll runs those Processors on a fixed thread pool and waits for all of them. Each
 * Processor writes a merged file, runs the executable, then clears the allow-duplicate flag in the
 * image it produced.
 */
package com.att.det.sv.stubvalidation.postprocess;

import com.google.common.io.Files;
import com.itko.lisa.vse.stateful.model.Response;
import com.itko.lisa.vse.stateful.model.ServiceImage;
import com.itko.lisa.vse.stateful.model.Transaction;
import com.itko.lisa.vse.stateful.model.TransactionNode;
import com.itko.lisa.vse.stateful.model.xml.RawTrafficContext;
import com.itko.lisa.vse.stateful.model.xml.ServiceImageContext;
import com.itko.lisa.vse.stateful.recorder.TrafficMerger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * This class will help to merge and generate file
 */
public class EnhancedWSProcessor {

    /**
     * Read once at startup; if it cannot be opened, loadProperties prints the IOException and
     * every field keeps its initial value.
     */
    private static final String PROPERTY_FILE = "C:\\Lisa7.5\\att_properties\\itko.properties";
    /**
     * Every key is looked up as this prefix followed by one of the key constants below.
     */
    private static final String BASE_PROPERTY_PREFIX ="com.att.myworld.sl.";

    /* keys in the property file */
    private static final String PROJECT_PATH_SRC = "project.path.src";
    private static final String PROJECT_PATH_TARGET = "project.path.target";
    private static final String VRS_PATH = "vrs.path";
    private static final String GENERATE_MERGE_VSI = "generate.merge.vsi";
    private static final String PROCESS_ALL_FILE = "process.all.file";
    private static final String SCRIPT_NAME = "script.name";

    private static String pathOfProjectSrc;
    private static String pathOfProjectTarget;
    /**
     * These are initial values; once the property file loads, basePathSrc and basePathTarget are
     * rebuilt from the project paths with "\VServices" appended.
     */
    private static String basePathSrc = "C:\\sltest\\trunk\\IST_Stubbing_1211\\VServices";
    private static String basePathTarget = "C:\\sltest\\trunk\\IST_Stubbing_1211\\VServices";
	private static String pathOfVrs = "C:\\sltest\\trunk\\IST_Stubbing_1211\\RecordingSessionFiles";
	private static boolean generateVsi = true;
	private static boolean processAll = false;
	/**
	 * Filled from the SCRIPT_NAME key. It names the day folder under basePathSrc, and it is the
	 * text a traffic file name must contain when processAll is false.
	 */
	private static String fileDate = "121011";

	private static final String SERVER_NAME = "server";
    /**
     * Stays "01" only if the property file fails to load; a loaded file without the server key
     * gives "server".
     */
    private static String servername = "01";
    
    /**
     * Pool size used by processAll, so at most three Processors run at once.
     */
    private static int MAXTHREAD = 3; // Maximum thread allowed
    /**
     * Maps a backend name to a date, and the date to the traffic files queued for it.
     */
    private static Map<String, Map<String, List<File>>> dateFileMap = new HashMap<String, Map<String, List<File>>>();
    /**
     * Holds one Processor per backend and date, in the order the files were found; only processAll
     * runs them.
     */
    private static List<Runnable> processes = new ArrayList<Runnable>();

    /**
     * Updated by the worker threads and read by main after processAll returns.
     */
    private static int total = 0;
    private static int completed = 0;
    private static List<String> incomplete = new ArrayList<String>();
    
    private static void loadProperties() {
        try {
                Properties properties = new Properties();
                InputStream fStream= null;
                fStream = new BufferedInputStream (new FileInputStream(PROPERTY_FILE));

                properties.load(fStream);
                pathOfProjectSrc = getStringProperty(properties,
                                BASE_PROPERTY_PREFIX+PROJECT_PATH_SRC, 
                                pathOfProjectSrc);

                pathOfProjectTarget = getStringProperty(properties,
                                BASE_PROPERTY_PREFIX+PROJECT_PATH_TARGET, 
                                pathOfProjectTarget);

                servername = getStringProperty(properties,
                		BASE_PROPERTY_PREFIX+SERVER_NAME, 
                		"server");

                basePathSrc = pathOfProjectSrc + "\\VServices";
                basePathTarget = pathOfProjectTarget + "\\VServices";


                pathOfVrs = getStringProperty(properties,
                                BASE_PROPERTY_PREFIX+VRS_PATH, 
                                pathOfVrs);
                
                fileDate = getStringProperty(properties,
                		BASE_PROPERTY_PREFIX+SCRIPT_NAME, 
                		fileDate);
                
                // Boolean.parseBoolean returns true only for "true" in any case, so "yes" or "1"
                // reads as false.
                processAll = getBooleanProperty(properties,
                        BASE_PROPERTY_PREFIX+PROCESS_ALL_FILE, "FALSE");
                generateVsi = getBooleanProperty(properties,
                        BASE_PROPERTY_PREFIX+GENERATE_MERGE_VSI, "TRUE");

        } catch (IOException ioEx) {
                ioEx.printStackTrace();
        }
}

    private static boolean getBooleanProperty(Properties properties,
            String propertyName, String defaultVal) {
		// With a non-null default, as in both callers, valStr is never null here and the false
		// branch is not reached.
		String valStr = properties.getProperty(propertyName, defaultVal);
		if (valStr != null) {
			return Boolean.parseBoolean(valStr.trim());
		}
		return false;
	}

	/**
	 * Returns the trimmed value; it reaches defaultVal only when both the key and the default are
	 * absent, and then returns null.
	 */
	private static String getStringProperty(Properties properties, String propertyName, String defaultVal) {
        String valStr = properties.getProperty(propertyName, defaultVal);
        if(valStr != null)
        {
                return valStr.trim();
        }
        return defaultVal;
}

    public static void main(String[] args) throws Exception {
        System.out.println("Processing Started");
    	
        loadProperties();
    	// The same setting names the day folder that is scanned and filters the file names in
    	// process.
    	String dayOfRecording = fileDate;
    	long i = System.currentTimeMillis();
    	EnhancedWSProcessor ep = new EnhancedWSProcessor();
        // process must run first, because it fills the processes list that processAll then
        // executes.
        ep.process(dayOfRecording);
        ep.processAll();
        long j = System.currentTimeMillis();
        // Milliseconds become whole seconds, then minutes and remaining seconds; 125000 ms gives
        // 125 s, so 2 minutes and 5 seconds.
        i = (j-i)/1000;
        j = (i%60);
        i = i/60;
        System.out.println("Processing Done, total time taken " + i + " minunte " + j + " second");
        if(incomplete.size()>0){
            System.out.println("Following vsi not generated:");
            for (String incompleteName : incomplete) {
                System.out.println(incompleteName);
            }
        }
    }

    /**
     * Scans basePathSrc\<day>\WEBSERVICES\<backend>\rawTraffic; entries without a rawTraffic
     * directory (plain files, the Images folder) are skipped.
     */
    private void process(String dayOfRecording) {
            // The day folder must exist: otherwise listFiles returns null and the loop throws
            // NullPointerException out of main.
            File project = new File(basePathSrc+"\\"+dayOfRecording+"\\WEBSERVICES");
            
            File[] backendList = project.listFiles();
            for (File backendDir : backendList) {
                    String rawFile = backendDir.getAbsolutePath() + "\\rawTraffic";
                    Map<String,List<File>> dateFile = new HashMap<String, List<File>>();
                    // The map is registered for every entry, including those skipped just below.
                    dateFileMap.put(backendDir.getName(), dateFile);
                    File rawFileDir = new File(rawFile);
                    if(!rawFileDir.isDirectory()) {
                    	continue;
                    }
                    System.out.println("Verifying: "+backendDir.getName());
                    for(File rawTraffic:rawFileDir.listFiles()){
                        // With processAll set, every file is offered; otherwise the name must
                        // contain fileDate anywhere, not only in its date part.
                        if(processAll) {
                        	addFileToProcess(backendDir, dateFile, rawFileDir, rawTraffic);
                        } else if(rawTraffic.getName().contains(fileDate)) {
                        	addFileToProcess(backendDir, dateFile, rawFileDir, rawTraffic);
                        }
                    }
            }
    }

    /* Moves traffic files without any transaction, and their vsi and vsm, to the delete folder */
	private void removeRedundantFiles(File dir) {
		try {
			File rawTrafficDir = new File(dir, "rawTraffic");
			if(rawTrafficDir.exists()) {
				for(File trafficFile : rawTrafficDir.listFiles()) {
					removeFiles(dir, trafficFile);
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private void removeFiles(File basePath, File trafficFile) {
		if(checkNoTransactionFile(trafficFile)) {
			String fileName = trafficFile.getName().split("[.]")[0];
			File vsi = new File(basePath + "\\Images\\" + fileName + ".vsi");
			File vsm = new File(basePath, fileName + ".vsm");
			removeFile(fileName, "xml", trafficFile);
			removeFile(fileName, "vsi", vsi);
			removeFile(fileName, "vsm", vsm);
		}
	}

	private void removeFile(String fileName, String fileType, File fileToDelete) {
		if(fileToDelete.exists()) {
			File deleteDir = new File("C:\\delete");
			if(!deleteDir.exists()) {
				deleteDir.mkdir();
			}
			SimpleDateFormat dateFormatter = new SimpleDateFormat("ddHHmm");
			String deleteTime = dateFormatter.format(new Date());
			fileToDelete.renameTo(new File("C:\\delete\\" + fileName + "_" + deleteTime + "." + fileType));
		}
	}

	private boolean checkNoTransactionFile(File trafficFile) {
		try {
			FileReader fr = new FileReader(trafficFile);
			BufferedReader br = new BufferedReader(fr);
			String line;
			while((line = br.readLine()) != null) {
				if(line.contains("</transaction>")) {
					br.close();
					fr.close();
					return false;
				}
			}
			br.close();
			fr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private void addFileToProcess(File backendDir,
			Map<String, List<File>> dateFile, File rawFileDir, File rawTraffic) {
		// Names starting with an underscore are never queued.
		if(rawTraffic.getName().startsWith("_")) {
			return;
		}
		List<File> listOfFile;
		// "Billing_01_D_1.xml" splits into Billing, 01, D, 1, xml: part 1 is the server, part 2
		// the date; names with fewer parts carry no date and are skipped.
		String[] strs = rawTraffic.getName().split("[_.]");
		String date;
		// For "Billing_01_D_merged.xml" the date part is also D. Once that merged file exists,
		// every file of date D returns here, the merged file included.
		if(strs.length>3) {
			date = strs[2];
			String mergeTrafficName = rawTraffic.getParent() + "\\" + backendDir.getName() + "_" + servername + "_" + date + "_merged.xml";
			// Once this backend's merged file of the date exists in the folder, no more files of
			// that date are queued from it.
			if(new File(mergeTrafficName).exists()) {
				return;
			}
		} else {
			return;
		}
		// The first file of a date creates the list and its Processor. The Processor keeps a
		// reference to this same list, so files added later still reach it.
		listOfFile = dateFile.get(date);
		if(listOfFile==null) {
			listOfFile = new ArrayList<File>();
			dateFile.put(date,listOfFile);
			processes.add(new Processor(backendDir.getName(),rawFileDir,date, listOfFile));
		}
		// Only files whose server part equals servername, ignoring case, are added. If the first
		// file of a date comes from another server, the Processor still exists and may keep an
		// empty list.
		if(strs[1]!=null && strs[1].equalsIgnoreCase(servername)) {
			listOfFile.add(rawTraffic);
		}
	}
    
    /**
     * Submits every queued Processor, then shutdown lets them all finish while accepting no more;
     * the loop polls until the last one ends.
     */
    private void processAll() {
        total = processes.size();
        ExecutorService executor = Executors.newFixedThreadPool(MAXTHREAD);
        for(Runnable runnable: processes) {
                executor.execute(runnable);
        }
        System.out.println("Total file to be processed is: "+ total);
        executor.shutdown();

        while(!executor.isTerminated()) {

        }
    }
    
    class Processor implements Runnable {

        private String backend;
        private String date;
        private List<File> listOfFile;
        private File rawTrafficDir;
        private String rawTraffic;
        
        /**
         * rawTraffic is left unset here; run or mergeTraffic assigns it before generateWsVsi
         * builds its command.
         */
        Processor(String backend, File rawTrafficDir, String date, List<File> listOfFile) {
                this.backend = backend;
                this.date = date;
                this.rawTrafficDir = rawTrafficDir;
                this.listOfFile = listOfFile;
        }
        @Override
        public void run() {
            try {
                boolean generated = false;
                
                long i = System.currentTimeMillis();
                
                // A single file is merged unless it already is the merged file. An existing image
                // counts as completed without a run; otherwise the image is generated even when
                // generateVsi is false.
                if(listOfFile.size() == 1) {
                        String vsi = basePathTarget + "\\" + date + "\\WEBSERVICES\\Images\\" + backend + "_" + date;
                        File file = new File(vsi + ".vsi");
                        File rawFile = listOfFile.get(0);
                        rawTraffic = rawFile.getAbsolutePath();
                        /* If the file being processed is not a merged file then it is merged first */
                        if(!rawFile.getName().equals(backend + "_" + servername + "_" + date +"_merged.xml")) {
                        	mergeTraffic();
                        }
                        if(file.exists()) {
                                completed++;
                                //No need to generate vsi for this file
                                return;
                        }
                        generated = generateWsVsi();
                } else if(listOfFile.size() > 1){
                        generated = mergeAndGenerateFiles();
                }
                long j = System.currentTimeMillis();
                i = (j-i)/1000;
                j = (i%60);
                i = i/60;
                if(generated) {
                	completed++;
                	System.out.println("Generation of VSI completed from: " + rawTraffic);
                	System.out.println("Completed "+ completed +" out of" + total);
                	System.out.println("Total time taken " + i + " minunte " + j + " second");
                } else if(generateVsi){
                	System.out.println("Generation of VSI failed from: " + rawTraffic);
                	incomplete.add(backend + "_" + date);
                }
            } catch (Exception ex) {
            	ex.printStackTrace();
            }
    }

    void renameFiles(){
    }  

    /**
     * Always writes the merged file; the image is built only when generateVsi is true, and false
     * is returned otherwise.
     */
    boolean mergeAndGenerateFiles() throws Exception{

            mergeTraffic();
            boolean generated = false;
            if(generateVsi){
                generated = generateWsVsi();
            }
            return generated;
    }

    /**
     * Overwrites the merged file in rawTrafficDir and points rawTraffic at it, so generateWsVsi
     * reads the merged path. The finally block closes the root element and the writer even if
     * merging throws, so whatever was written stays a complete document.
     */
    private void mergeTraffic() throws Exception {
            System.out.println("Merging of: "+ backend + "_" + date+" started");
            System.out.println("List of files to be merged is: "+ listOfFile);
            rawTraffic = rawTrafficDir.getAbsolutePath()+"\\"+backend+"_"+servername+"_"+date+"_merged.xml";
            // Guava's Files.newWriter opens the file for UTF-8 writing and truncates any earlier
            // content.
            PrintWriter out = new PrintWriter(Files.newWriter(new File(rawTraffic), Charset.forName("UTF-8")));
            out.write("<?xml version=\"1.0\" ?>\n");
            out.write("<rawTraffic>\n");
            try {
                    for(File rawTrafficPath: listOfFile) {
                            String rawTrafficFile = rawTrafficPath.getPath();
                            mergeRawTraffic(rawTrafficFile, out);
                    }
            } finally {
                    out.write("</rawTraffic>");
                    out.flush();
                    out.close();
            }
            System.out.println("Merging of: "+ backend + "_" + date+" completed");
    }

    private void mergeRawTraffic(String rawTrafficFile, PrintWriter out){
            try{
                	// All transactions are read into listTxn before any is written. A parse
                	// failure partway through therefore leaves nothing of this file in the output,
                	// and the line-based fallback copies it instead.
                	RawTrafficContext rtc = new RawTrafficContext(rawTrafficFile);
                	TrafficMerger.TransactionIterator txns = rtc.getIterator();
                	rtc.startParsing();
                	Transaction txn;
                	List <Transaction> listTxn = new ArrayList<Transaction>();
                	while (txns.hasNext()) {
                		txn = (Transaction) txns.next();
                		// Each merged transaction allows duplicate specifics;
                		// unsetAllowDupSpecific clears the flag again in the finished image.
                		txn.setAllowDupSpecifics(true);
                		if(txn != null) {
                			if(txn.getResponses()!=null){
                				for(Response res : txn.getResponses()) {
                					res.ensureBodyIsPresent();
                				}
                			}
                		}
                		listTxn.add(txn);
                	}
                	for(Transaction tx : listTxn) {
                		RawTrafficContext.writeXML(out, tx);
                	}
            }  catch (Exception ex) {
                    // Unparsable file: copy its complete transactions line by line
                    writeXmlFromBrokenFile(rawTrafficFile, out);
            }
    }
    /* This method will help to find the broken transaction and neglect them*/
	private void writeXmlFromBrokenFile(String rawTrafficFile, PrintWriter out) {
		// Lines from one containing "<transaction>" through the next one containing
		// "</transaction>" are buffered. They are written only when the closing tag arrives, so a
		// transaction cut off at the end of the file is dropped.
		StringBuffer buffer = new StringBuffer();
		try {
			FileReader fr = new FileReader(rawTrafficFile);
			BufferedReader br = new BufferedReader(fr);
			String line;
			boolean transactionStarted = false;
			while((line = br.readLine()) != null) {
				if(line.contains("</transaction>")) {
					// The closing line is framed by newlines, so the next transaction starts on
					// its own line.
					buffer.append("\n"+ line +"\n");
					out.write(buffer.toString());
					buffer.setLength(0);
					transactionStarted = false;
				} else if (line.contains("<transaction>") || transactionStarted){
					// Continuation lines are joined with a newline, while the opening line starts
					// the buffer with none.
					if(transactionStarted) {
						buffer.append("\n");
					}
					buffer.append(line);
					transactionStarted = true;
				}
			}
			br.close();
			fr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Success is judged only by the .vsi file existing after the executable exits.
     * prepareCommandToExecute deletes any old one first, so a leftover file cannot count.
     */
    private boolean generateWsVsi() throws Exception {
            System.out.println("VsiGeneration of: "+ backend + "_" + date+" started");
            String command = prepareCommandToExecute();
            String dateDir = basePathTarget + "\\" + date+"\\WEBSERVICES\\Images";
            File f = new File(dateDir);
            if(!f.exists()){
                    f.mkdirs();
            }
            // The process output is echoed until end of stream, and only then does waitFor begin.
            Process proc = Runtime.getRuntime().exec(command);
            BufferedReader input = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            String line;

            while ((line=input.readLine()) != null)
            {
                    System.out.println(line);
            }

            input.close();
            proc.waitFor();
            String vsi = dateDir+"\\"+backend+"_"+date+".vsi";
            File file = new File(vsi);
            if(file.exists()) {
            	System.out.println("Unsetting Allow Dup Specific flag in VSI: " + vsi);
            	unsetAllowDupSpecific(vsi);
            	return true;
            } else {
            	return false;
            }
    }

	@SuppressWarnings("unchecked")
	private void unsetAllowDupSpecific(String vsi) {
		
		// Reads the image, clears the flag on each stateless transaction and writes the image back
		// to the same path.
		ServiceImage si = ServiceImageContext.readServiceImage(vsi);
		List<TransactionNode> st = si.getStatelessTransactions();
		for(TransactionNode t : st) {
			t.setAllowDupSpecifics(false);
		}
		PrintWriter out;
		try {
			out = new PrintWriter(new FileWriter(vsi));
			ServiceImageContext.writeXML(out, si);
			out.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	private String prepareCommandToExecute() {
            // One .vrs file per backend, named after it, is expected under pathOfVrs.
            String vrs = pathOfVrs+"\\"+backend;
            String vsi = basePathTarget+"\\"+date+"\\WEBSERVICES\\Images\\"+backend+"_"+date;
            File file = new File(vsi+".vsi");
            if(file.exists()) {
                    file.delete();
            }
            String vsm = basePathTarget+"\\"+date+"\\WEBSERVICES\\"+backend+"_"+date;
            // cmd.exe /C start /wait opens the executable in a separate window titled with the
            // backend and blocks until it ends. -i takes the merged or single traffic file, -s the
            // image to write and -m the model to write.
            String command = "cmd.exe /C start /wait \""+backend+"\" C:\\Lisa7.5\\bin\\ServiceImageManager.exe " +
                            " --vrs=" + vrs+".vrs" +
                            " -i " + rawTraffic +
                            " -s " + vsi+".vsi"+
                            " -m " + vsm+".vsm";
            System.out.println(command);
            return command;
    }
}
}
