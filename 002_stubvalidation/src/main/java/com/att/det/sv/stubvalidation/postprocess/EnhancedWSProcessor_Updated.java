/*
 * Builds service image (.vsi) files from recorded web-service traffic stored in a project folder
 * tree. main reads settings from a fixed properties file into static fields. process then scans
 * each backend's rawTraffic folder for the recording day and groups file names by date, creating
 * one Processor task per backend and date. processAll runs those tasks on a pool of three threads.
 * Each task joins its traffic files into one merged XML file, runs ServiceImageManager.exe on it,
 * and clears the allow-duplicate-specifics flag in the image it produces. Tasks share the static
 * completed counter and incomplete list, and settings must be loaded before process builds the
 * task list.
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
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class EnhancedWSProcessor_Updated {

    /** Name of the property file */
    private static final String PROPERTY_FILE = "C:\\Lisa7.5\\att_properties\\itko.properties";

    /** Base prefix for stubing automation properties */
    private static final String BASE_PROPERTY_PREFIX = "com.att.myworld.sl.";

    /** Name of the property <code>project.path.src</code> */
    private static final String PROJECT_PATH_SRC = "project.path.src"; 

    /** Name of the property <code>project.path.target</code> */
    private static final String PROJECT_PATH_TARGET = "project.path.target"; 

    /** Name of the property <code>vrs.path</code> */
    private static final String VRS_PATH = "vrs.path";

    /** Name of the property <code>generate.merge.vsi</code> */
    private static final String GENERATE_MERGE_VSI = "generate.merge.vsi";

    /** Name of the property <code>process.all.file</code> */
    private static final String PROCESS_ALL_FILE = "process.all.file";

    /** Name of the property <code>script.name</code> */
    private static final String SCRIPT_NAME = "script.name";

    /**
     * Project root read from project.path.src. It starts null; loadProperties derives basePathSrc
     * from it by appending \VServices, and it also prefixes each generator log path.
     */
    private static String pathOfProjectSrc;

    /**
     * Project root read from project.path.target; loadProperties derives basePathTarget from it by
     * appending \VServices.
     */
    private static String pathOfProjectTarget;

    /**
     * One unit of work for a single backend and recording date. As an inner class it reads the
     * outer static settings and updates the shared counters. listOfFile is the same list that
     * addFileToProcess keeps filling, so it holds every matching file by the time processAll runs
     * the task. rawTraffic is the traffic file passed to the generator; after a merge it points at
     * the merged file.
     */
    class Processor implements Callable<String>{
        private String backend;
        private String date;
        private List<File> listOfFile;
        private File rawTrafficDir;
        private String rawTraffic;

        Processor (String backend, File rawTrafficDir, String date, List<File> listOfFile){
            this.backend = backend;
            this.date = date;
            this.rawTrafficDir = rawTrafficDir;
            this.listOfFile = listOfFile;
        }
        /* (non-Javadoc)
         * @see java.util.concurrent.Callable#call()
         */
        public String call() throws Exception {
            // Returns Success both after generation and after a skip, and returns the exception
            // message if anything throws; processAll only prints either value. An empty list,
            // which occurs when no file of this date matched the server name, generates nothing.
            try{
                boolean generated = false;
                long i = System.currentTimeMillis();
                // With exactly one file the generator runs without checking generateVsi; with
                // several files, mergeAndGenerateFiles checks generateVsi before generating.
                if (listOfFile.size() == 1){
                    String vsi = basePathTarget+"\\"+date+"\\WEBSERVICES\\Images\\"+backend+"_"+date;
                    File file = new File(vsi+".vsi");
                    File rawFile = listOfFile.get(0);
                    rawTraffic = rawFile.getAbsolutePath();
                    // The lone file is copied into the merged name unless it already is the merged
                    // file; mergeTraffic also points rawTraffic at that merged copy, which becomes
                    // the generator input.
                    if (!rawFile.getName().equals(backend+"_"+servername+"_"+date+"_merged.xml"))
                        mergeTraffic();
                    // An image that already exists counts as completed and the external tool is
                    // not run again for it.
                    if (file.exists()){
                        completed++;
                        return "Success";
                    }
                    generated = generateWsVsi();
                } else if (listOfFile.size() > 1){
                    generated = mergeAndGenerateFiles();
                } 
                long j = System.currentTimeMillis();
                // i becomes the whole elapsed seconds, j the leftover seconds, and then i the
                // whole minutes; for example, 125 seconds prints as 2 minute 5 second.
                i = (j - i)/1000;
                j = i%60;
                i = i/60;
                if (generated){
                    completed++;
                    System.out.println("Generation of VSI completed from: "+ rawTraffic);
                    System.out.println("Completed "+ completed+" out of" + total);
                    System.out.println("Total time taken "+i+" minunte "+j+" second");

                } else if (generateVsi) {
                    System.out.println("Generation of VSI failed from: "+ rawTraffic);
                    incomplete.add(backend+"_"+date);
                }
                return "Success";
            } catch (Exception ex){
                ex.printStackTrace();
                return ex.getMessage();
            }
        }

        void renameFiles(){
        }

        /**
         * The merge always runs, and the merged file remains even when generateVsi is false. In
         * that case false is returned, and call records no failure because it also checks
         * generateVsi.
         */
        boolean mergeAndGenerateFiles() throws Exception{
            mergeTraffic();
            boolean generated = false;
            if (generateVsi){
                generated = generateWsVsi();
            }
            return generated;
        }
        /**
         * Writes backend_server_date_merged.xml into the rawTraffic directory as UTF-8, with one
         * rawTraffic root element holding the transactions of the listed files in list order. The
         * closing tag and close run in finally, so the file is still closed if a source file
         * throws.
         */
        private void mergeTraffic() throws Exception {
            System.out.println("Merging of: "+ backend +"_"+date+" started");
            System.out.println("List of files to be merged is: "+listOfFile);
            rawTraffic = rawTrafficDir.getAbsolutePath()+"\\"+backend+"_"+servername+"_"+date+"_merged.xml";
            PrintWriter out = new PrintWriter(Files.newWriter(new File(rawTraffic), Charset.forName("UTF-8")));
            out.write("<?xml version=\"1.0\" ?>\n");
            out.write("<rawTraffic>\n");
            try{
                for (File rawTrafficPath : listOfFile){
                    String rawTrafficFile = rawTrafficPath.getPath();
                    mergeRawTraffic(rawTrafficFile, out);
                }
            } finally {
                out.write("</rawTraffic>");
                out.flush();
                out.close();
            }
            System.out.println("Merging of: "+ backend +"_"+date+" completed");
        }
        /**
         * Every transaction is parsed into listTxn before any is written, so a parse error partway
         * through leaves nothing from this file in the output and the fallback copy does not
         * repeat transactions. Each transaction is marked to allow duplicate specifics and has its
         * response bodies ensured before RawTrafficContext.writeXML writes it.
         */
        private void mergeRawTraffic(String rawTrafficFile, PrintWriter out) throws Exception{
            try{
                RawTrafficContext rtc = new RawTrafficContext(rawTrafficFile);
                TrafficMerger.TransactionIterator txns = rtc.getIterator();
                rtc.startParsing();
                List<Transaction> listTxn = new ArrayList<Transaction>();
                while(txns.hasNext() ){

                    Transaction txn = (Transaction) txns.next();
                    txn.setAllowDupSpecifics(true);
                    if(txn != null){
                        if(txn.getResponses() != null){
                            for(Response res :txn.getResponses() ){
                                res.ensureBodyIsPresent();
                            }
                        }
                    }
                    listTxn.add(txn);

                }
                for (Transaction tx : listTxn){
                    RawTrafficContext.writeXML(out, tx);
                }
            } catch (Exception ex){
                // Any exception, whether from parsing or from writing, switches to the line-based
                // copy of the same file.
                writeXmlFromBrokenFile(rawTrafficFile, out);
            }
        }

        // Copies only the complete <transaction> blocks of a file that could not be parsed
        private void writeXmlFromBrokenFile(String rawTrafficFile, PrintWriter out)
        throws Exception {
            StringBuffer buffer = new StringBuffer();
            FileReader fr = new FileReader(rawTrafficFile);
            BufferedReader br = new BufferedReader(fr);
            String str;
            boolean transactionStarted = false;
            // A block starts at a line containing <transaction> and ends at a line containing
            // </transaction>. Lines outside blocks are dropped, and a block still open at end of
            // file is never written. For example, the lines <transaction>, <a/>, </transaction>
            // buffer <transaction>, a newline and <a/>, then append the closing line between
            // newlines and write the whole block. A line holding both tags is written alone,
            // because the closing test comes first.
            while ((str = br.readLine()) != null) {
                if (str.contains("</transaction>")){
                    buffer.append("\n"+str+"\n");
                    out.write(buffer.toString());
                    buffer.setLength(0);
                    transactionStarted = false;
                }else if(str.contains("<transaction>") || transactionStarted ){
                    if(transactionStarted){
                        buffer.append("\n");
                    }
                    buffer.append(str); 
                    transactionStarted = true;
                }
            }
            br.close();
            fr.close();
        }

        /**
         * Returns true only if the image file exists after the external tool exits.
         * prepareCommandToExecute deletes any older image first, so a file left by an earlier run
         * cannot count as success. The Images folder is created because the -s target path lies
         * inside it.
         */
        private boolean generateWsVsi() throws Exception{
            System.out.println("VsiGeneration of: "+ backend +"_"+date+" started");
            String command = prepareCommandToExecute();

            String dateDir = basePathTarget+"\\"+date+"\\WEBSERVICES\\Images";
            File dateDirFile = new File(dateDir);
            if (!dateDirFile.exists()){
                dateDirFile.mkdirs();
            }
            Process proc = Runtime.getRuntime().exec( command );

            BufferedReader input = new BufferedReader( new InputStreamReader(proc.getInputStream()) );
            String line = null; 

            // Standard output is read to its end before waitFor, so the child process cannot stall
            // on a full output pipe.
            while((line=input.readLine()) != null) { 
                System.out.println("Alex : "+ line);
            } 
            input.close();
            proc.waitFor();

            String vsi = dateDir+"\\"+backend+"_"+date+".vsi";
            File file = new File(vsi);
            // The allow-duplicate flag that mergeRawTraffic set on the traffic is cleared again in
            // the finished image.
            if (file.exists()){
                System.out.println("Alex111 ---- Unsetting Allow Dup Specific flag in VSI: "+vsi);
                unsetAllowDupSpecific(vsi);
                return true;
            } else {
                return false;
            }
       }

        @SuppressWarnings("unchecked")
        private void unsetAllowDupSpecific(String vsi){
            ServiceImage si = ServiceImageContext.readServiceImage(vsi);
            List<TransactionNode> st = si.getStatelessTransactions();
            for (TransactionNode t : st){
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

        /**
         * Builds the ServiceImageManager command line and, as a side effect, deletes the existing
         * image. For backend B and date D it uses pathOfVrs\B.vrs, input rawTraffic, image
         * basePathTarget\D\WEBSERVICES\Images\B_D.vsi, model basePathTarget\D\WEBSERVICES\B_D.vsm
         * and log pathOfProjectSrc\VServices\D\WEBSERVICES\B_D.log. With start /wait, the quoted
         * first argument is the window title and cmd.exe waits for the tool to finish; the >
         * redirection is interpreted by cmd.exe, not by Java.
         */
        private String prepareCommandToExecute(){
            String vrs = pathOfVrs+"\\"+backend;
            String vsi = basePathTarget+"\\"+date+"\\WEBSERVICES\\Images\\"+backend+"_"+date;
            File file = new File(vsi+".vsi");
            if (file.exists()){
                file.delete();
            }
            String vsm = basePathTarget+"\\"+date+"\\WEBSERVICES\\"+backend+"_"+date;
            String log = pathOfProjectSrc+"\\VServices\\"+date+"\\WEBSERVICES\\"+backend+"_"+date+".log";
            System.out.println("************/n*****************/n************* pathOfProjectSrc "+pathOfProjectSrc);
            String command  = "cmd.exe /C start /wait \""+backend+"\" C:\\Lisa7.5\\bin\\ServiceImageManager.exe "
            + " --vrs="+vrs + ".vrs -i "+ rawTraffic + " -s "+vsi+ ".vsi -m "+ vsm+".vsm > "+log;
       
            System.out.println("I am here : "+command);
            return command;
        }

    }

    /**
     * These defaults hold only until loadProperties succeeds, which rebuilds both base paths from
     * the project paths.
     */
    private static String basePathSrc = "C:\\sltest\\trunk\\IST_Stubbing_1211\\VServices";

    private static String basePathTarget = "C:\\sltest\\trunk\\IST_Stubbing_1211\\VServices";

    private static String pathOfVrs = "C:\\sltest\\trunk\\IST_Stubbing_1211\\RecordingSessionFiles";

    /**
     * Read from generate.merge.vsi, default true; when false, groups of several files are only
     * merged.
     */
    private static boolean generateVsi = true;

    /**
     * Read from process.all.file; when true, every file in rawTraffic is taken, otherwise only
     * names containing fileDate.
     */
    private static boolean processAll = false;

    /**
     * Read from script.name; it names the recording-day folder under basePathSrc and also filters
     * file names.
     */
    private static String fileDate = "121011";

    private static final String SERVER_NAME = "server";
    /**
     * Server token expected as the second underscore part of each traffic file name, compared
     * ignoring case. loadProperties replaces the default 01 with the server property or, when that
     * key is absent, the text server.
     */
    private static String servername = "01";
    /**
     * Size of the thread pool in processAll, so at most three tasks run their merge or generator
     * at once.
     */
    private static int MAXTHREAD = 3;

    /**
     * Maps each backend folder name to its date-to-files map, including folders later skipped for
     * lacking a rawTraffic directory.
     */
    private static Map<String, Map<String, List<File>>> dateFileMap = new HashMap<String,Map<String, List<File>>>();

    /**
     * One Processor per backend and date, in discovery order; processAll submits them in this
     * order.
     */
    private static List<Callable> processes = new ArrayList<Callable>();

    private static int total;

    /**
     * Incremented by task threads as images finish or are found already present.
     */
    private static int completed;

    /**
     * Receives backend_date keys from task threads whose generation failed while enabled.
     */
    private static List<String> incomplete = new ArrayList<String>();

    /**
     * Keys absent from the file fall back to the current field value or to the literal default
     * given. basePathSrc and basePathTarget are rebuilt even when the project path keys are
     * absent.
     */
    private static void loadProperties(){
        try{
            Properties properties = new Properties();
            InputStream fStream = null;
            fStream = new BufferedInputStream(new FileInputStream(PROPERTY_FILE));
            properties.load(fStream);

            pathOfProjectSrc = getStringProperty(properties, BASE_PROPERTY_PREFIX + PROJECT_PATH_SRC,
                    pathOfProjectSrc);

            pathOfProjectTarget = getStringProperty(properties, BASE_PROPERTY_PREFIX + PROJECT_PATH_TARGET,
                    pathOfProjectTarget);

            // get server name
            servername = getStringProperty(properties, BASE_PROPERTY_PREFIX + SERVER_NAME, "server");

            // Add VServices string to path
            basePathSrc = new StringBuilder(String.valueOf(pathOfProjectSrc)).append("\\VServices").toString();
            basePathTarget = new StringBuilder(String.valueOf(pathOfProjectTarget)).append("\\VServices").toString();

            pathOfVrs = getStringProperty(properties, BASE_PROPERTY_PREFIX + VRS_PATH, pathOfVrs);

            fileDate = getStringProperty(properties, BASE_PROPERTY_PREFIX + SCRIPT_NAME, fileDate);

            processAll = getBooleanProperty(properties, BASE_PROPERTY_PREFIX + PROCESS_ALL_FILE, "FALSE");

            generateVsi = getBooleanProperty(properties, BASE_PROPERTY_PREFIX + GENERATE_MERGE_VSI, "TRUE");
        } catch (IOException ioEx){
            ioEx.printStackTrace();
        }
    }

    private static boolean getBooleanProperty(Properties properties, String propertyName, String defaultVal) {
        // After trimming, only the text true in any letter case gives true; any other value, such
        // as yes, reads as false.
        String valStr = properties.getProperty(propertyName, defaultVal);
        if (valStr != null) {
            return Boolean.parseBoolean(valStr.trim());
        }
        return false;
    }

    /**
     * Get's the string value of a property from the property file
     * 
     * @param properties
     * @param propertyName
     * @param defaultVal
     * @return
     */
    private static String getStringProperty(Properties properties, String propertyName, String defaultVal) {
        // A missing key returns the trimmed default; null comes back only when the default itself
        // is null.
        String valStr = properties.getProperty(propertyName, defaultVal);
        if (valStr != null) {
            return valStr.trim();
        }
        return defaultVal;
    }

    /**
     * Settings are loaded first, process then collects the tasks, and processAll runs them and
     * blocks until all finish. After that, incomplete holds every backend_date whose generation
     * failed.
     */
    public static void main(String args[]) throws Exception{
        System.out.println("Processing Started");
        loadProperties();
        String dayOfRecording = fileDate;
        long i = System.currentTimeMillis();
        EnhancedWSProcessor_Updated ep = new EnhancedWSProcessor_Updated();
        ep.process(dayOfRecording);
        ep.processAll();
        long j = System.currentTimeMillis();
        i = (j - i)/1000;
        j = i%60;
        i = i/60;
        System.out.println("Processing Done, total time taken "+i+" minunte "+j+" second");
        if (incomplete.size() > 0){
            System.out.println("Following vsi not generated:");
            for (String str : incomplete){
                System.out.println(str);
            }
        }
    }

    /**
     * Scans basePathSrc\day\WEBSERVICES, treating each subfolder as a backend whose rawTraffic
     * folder holds the traffic files. This step only registers files; nothing is merged or
     * generated here.
     */
    private void process(String dayOfRecording){
        File project = new File(basePathSrc+"\\"+dayOfRecording+"\\WEBSERVICES");
        File[] backendList  = project.listFiles();
        for (File backendDir : backendList){
            String rawFile  = backendDir.getAbsolutePath()+"\\rawTraffic";
            Map<String, List<File>> dateFile = new HashMap<String, List<File>>();
            dateFileMap.put(backendDir.getName(), dateFile);
            File rawFileDir = new File(rawFile);
            // Entries without a rawTraffic directory (plain files, the Images folder) are skipped.
            if (!rawFileDir.isDirectory()){
                continue;
            }
            System.out.println("Verifying: " + backendDir.getName());
            //for each backend : start processing raw traffic file
            //Arrange files by date
            for (File rawTraffic : rawFileDir.listFiles()){
                if (processAll)
                    addFileToProcess( backendDir, dateFile, rawFileDir, rawTraffic);
                else if (rawTraffic.getName().contains(fileDate)){
                    addFileToProcess( backendDir, dateFile, rawFileDir, rawTraffic);
                }
            }
        }
    }
    
    /**
     * For each file in dir\rawTraffic, removeFiles moves it away together with its image and model
     * when the file holds no complete transaction. The first error is printed and ends the scan.
     */
    private void removeRedundantFiles(File dir){
        try{
        File rawTrafficDir = new File(dir, "rawTraffic");
        if (rawTrafficDir.exists()){
            File[] rawTrafficFiles = rawTrafficDir.listFiles();
            for (File trafficFile : rawTrafficFiles){
                removeFiles(dir, trafficFile);
            }
        }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
    private void removeFiles(File basePath, File trafficFile) {
        if (checkNoTransactionFile(trafficFile)){
            // The base name is the text before the first dot, so B_01_D.xml pairs with
            // Images\B_01_D.vsi and with B_01_D.vsm, both under basePath.
            String fileName = trafficFile.getName().split(("[.]"))[0];
            File vsi = new File(basePath+"\\Images\\"+fileName+".vsi");
            File vsm = new File(basePath, fileName+".vsm");
             removeFile(fileName, "xml", trafficFile);
             removeFile(fileName, "vsi", vsi);
             removeFile(fileName, "vsm", vsm);
        }
    }
    /**
     * Moves the file rather than deleting it, renaming it into C:\delete as name_ddHHmm.type. For
     * example, B_01_D.xml moved on day 5 at 14:30 becomes B_01_D_051430.xml.
     */
    private void removeFile(String fileName, String fileType, File fileToDelete) {
        if (fileToDelete.exists()){
            File deleteDir = new File("C:\\delete"); 
            if(!deleteDir.exists())
                deleteDir.mkdir();
            SimpleDateFormat dateFormatter = new SimpleDateFormat("ddHHmm"); 
            String deleteTime = dateFormatter.format(new Date());
            fileToDelete.renameTo(new File("C:\\delete\\"+fileName+"_"+deleteTime+"."+fileType));

        }
    }
    /**
     * Returns true when no line contains </transaction>, and also when the file cannot be read.
     */
    private boolean checkNoTransactionFile(File trafficFile) {
        try{
            FileReader fr = new FileReader(trafficFile);
            BufferedReader br = new BufferedReader(fr);
            String str;
            while ((str = br.readLine()) != null) {
                if(str.contains("</transaction>")){
                    br.close();
                    fr.close();
                    return false;
                }
            }
            br.close();
            fr.close();
            return true;
        } catch (Exception e){
            e.printStackTrace();
        } 
        return true;
    }

    private void addFileToProcess(File backendDir,
            Map<String, List<File>> dateFile, File rawFileDir, File rawTraffic) {
        // Names starting with an underscore are ignored.
        if (rawTraffic.getName().startsWith("_")){
            return;
        }
        // For example, B_01_D.xml splits into B, 01, D and xml.
        String[] strs = rawTraffic.getName().split("[_.]");
        String date;
        // A name like B_S_D.xml splits into four parts, and D is used as the date. Once
        // B_S_D_merged.xml exists in the directory, names of that date are skipped, including the
        // merged file itself. Names with fewer parts carry no date and are skipped.
        if (strs.length > 3){
            date = strs[2];
            String mergeTrafficName = rawTraffic.getParent()+"\\"+backendDir.getName()+"_"+servername+"_"+date+"_merged.xml";
            File mergeTrafficFile = new File(mergeTrafficName);
            if (mergeTrafficFile.exists())
                return;
        } else {
            return;
        }
        // The first file seen for a date creates the list and its Processor even when that file's
        // server part does not match, so a task may run with an empty list.
        List<File> listOfFile = dateFile.get(date);
        if (listOfFile == null){
            listOfFile = new ArrayList<File>();
            dateFile.put(date, listOfFile);
            processes.add(new Processor(backendDir.getName(), rawFileDir, date, listOfFile));
        }
        // Only files whose second part equals servername, ignoring case, enter the list.
        if (strs[1] != null && strs[1].equalsIgnoreCase(servername)){
            listOfFile.add(rawTraffic);
        }
    }    

    /**
     * Sets total, then submits every task to a pool of MAXTHREAD threads.
     */
    private void processAll(){
        total = processes.size();
        ExecutorService executor = Executors.newFixedThreadPool(MAXTHREAD);
        List<Future<String>> resultList = new ArrayList<Future<String>>();

        for (Callable<String> callable : processes) {
            Future<String> result = executor.submit(callable);
            resultList.add(result);
        }

         // future.get blocks in submission order, so this loop ends only after every task has
         // finished. call already turns its own exceptions into a return string, so the catch here
         // sees only throwables that call lets through, or interruption.
         for (Future<String>future : resultList){
             try{
                 System.out.println("**************************\n*******************");
                 System.out.println("Future result is -  - "+future.get() + "; And Task done is "+ future.isDone());
             } catch (Exception e ){
                 e.printStackTrace();
             }
         }

        System.out.println("Total file to be processed is: "+total);

        executor.shutdown();
        // Every task has finished by this point, so after shutdown this spin loop ends once the
        // pool threads stop.
        while (!executor.isTerminated()) {   }
    }
}
