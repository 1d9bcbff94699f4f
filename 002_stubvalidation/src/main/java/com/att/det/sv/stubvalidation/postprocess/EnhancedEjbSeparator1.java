/*
 * Splits recorded raw traffic XML files into one file per backend, using the class name in each
 * transaction's operation, and then runs an external image tool to build a vsi and vsm for each
 * backend and date, merging in a patch image when one exists. main loads settings from a fixed
 * properties file, then reads the backend-to-folder and backend-to-classes table from a
 * spreadsheet into the static folder and classes maps. writeTxns validates every raw file, groups
 * the matching ones by date, and streams transactions through writeTransactions into per-backend
 * writers kept in outMap. When a date is done, those writers are closed and a VsiGenerator task is
 * queued per backend in processes. processAll then runs the queued tasks on a thread pool, and the
 * tasks update the shared static counters and the incomplete list.
 */
package com.att.det.sv.stubvalidation.postprocess;

import com.att.det.sv.stubvalidation.util.XMLValidator;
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
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;

/**
 * All configuration and lookup tables are static and are filled by main before an instance is
 * created; the instance only owns the queued generation tasks.
 */
public class EnhancedEjbSeparator1 {
	/**
	 * loadProperties reads this absolute path; if it cannot be opened, the stack trace is printed
	 * and every setting keeps its initial value, so the paths stay null and servername stays "02".
	 */
	private static final String PROPERTY_FILE = "C:\\Lisa7.5\\att_properties\\itko.properties";
	/**
	 * Each setting key is this prefix plus one of the suffixes below, e.g. the prefix followed by
	 * "vrs.path".
	 */
	private static final String BASE_PROPERTY_PREFIX = "com.att.myworld.sl.";
	private static final String PROJECT_PATH_SRC = "project.path.src";
	private static final String PROJECT_PATH_TARGET = "project.path.target";
	private static final String VRS_PATH = "vrs.path";
	private static final String GENERATE_MERGE_VSI = "generate.merge.vsi";
	private static final String AGENT_NAME = "agent.name";
	private static final String PROCESS_ALL_FILE = "process.all.file";
	private static final String SCRIPT_NAME = "script.name";
	private static final String SERVER_NAME = "server";
	
	// project directory holding the raw traffic and patch images under VServices
	private static String pathOfProjectSrc;
	// project directory where the generated vsi and vsm files are written
	private static String pathOfProjectTarget;
	// directory holding the VRS files
	private static String pathOfVrs;

	/**
	 * When false, writeTxns still writes the split files but never submits the queued generation
	 * tasks; the property defaults to "TRUE" when absent.
	 */
	private static boolean generateVsi = true;
	/**
	 * Replaces the whole TargetAgents element in a backend's vrs file when fileModify runs.
	 */
	private static String agent;
	/**
	 * When true, every raw file for the configured server is split whatever its date; otherwise
	 * only files whose third name token equals fileDate.
	 */
	private static boolean processAll = false;
	
	/**
	 * Taken from the script.name property; main copies it into dateOfRecording, so it names the
	 * RawTraffic directory and also acts as the date filter.
	 */
	private static String fileDate;

	/**
	 * loadProperties overwrites this default: with the server property, or with the literal
	 * "server" when that property is absent.
	 */
	private static String servername = "02";
	/**
	 * Backend name to folder name, from spreadsheet column 1 to column 0; a repeated backend keeps
	 * its last row.
	 */
	private static Map<String, String> folder = new HashMap();
	/**
	 * Backend name to its class text from column 2; a transaction goes to every backend whose text
	 * contains its class name.
	 */
	private static Map<String, String> classes = new HashMap();
	/**
	 * Date token to the raw files for that date, in listing order; rebuilt by each writeTxns call
	 * and set to null when it ends.
	 */
	private static Map<String, List<File>> dateFileMap;
	/**
	 * Backend name to the generation tasks queued for it, one per date; set to null once
	 * processAll has submitted them.
	 */
	private Map<String, List<Runnable>> processes;

	/**
	 * Pool size for processAll; with 1, tasks run one after another in submission order.
	 */
	private static int MAX_THREAD = 1;
	/**
	 * Entries of the form backend_date whose target vsi was still missing after the tool ran; main
	 * prints them at the end.
	 */
	private static List<String> incomplete = new ArrayList();
	/**
	 * Bare merge command lines, without the cmd wrapper; main prints them only when printCommand
	 * is true.
	 */
	private static List<String> mergeCommand = new ArrayList();

	private static boolean printCommand = false;

	/**
	 * Progress counters: completed grows as tasks finish or are skipped, total is summed while
	 * tasks are submitted, totalVsi counts split files already present when the TLG file exists.
	 */
	private static int completed = 0;
	private static int total;
	private static int totalVsi = 0;
	private static String dateOfRecording = "0115";

	public class GenericExtFilter {
	}

	/**
	 * Reads the vrs file into a buffer, replaces everything from the opening TargetAgents tag to
	 * the end of the closing tag, and writes the file back. For example,
	 * "<TargetAgents>old</TargetAgents>" becomes "<TargetAgents>A1</TargetAgents>" when agent is
	 * "A1". If either tag is missing, indexOf returns -1 and StringBuffer.replace throws.
	 */
	public static synchronized void fileModify(String backend) {
		final StringBuffer sb = new StringBuffer();
		fileRead(pathOfVrs + "\\" + backend + ".vrs", sb);
		final int i = sb.indexOf("<TargetAgents>");
		final int j = sb.indexOf("</TargetAgents>");
		sb.replace(i, j + "</TargetAgents>".length(), "<TargetAgents>" + agent + "</TargetAgents>");
		fileWrite(pathOfVrs + "\\" + backend + ".vrs", sb.toString());
	}

	public static void main(String[] args) {
		try {
			System.out.println("Processing Started");
			long i = System.currentTimeMillis();
			loadProperties();
			readExcelSheet();
			// The raw traffic directory and the date filter both use this one value.
			dateOfRecording=fileDate;
			new EnhancedEjbSeparator1().writeTxns(dateOfRecording);
			long j = System.currentTimeMillis();
			// Milliseconds become seconds, then minutes and remaining seconds: 125000 ms gives 125
			// s, printed as 2 minunte 5 second.
			i = (j - i) / 1000;
			j = i % 60;
			i = i / 60;
			System.out.println("Processing Done, total time taken " + i + " minunte " + j + " second");
			if (incomplete.size() > 0) {
				System.out.println("Following vsi not generated:");
				for (final String str : incomplete) {
					System.out.println(str);
				}
			}
			if (printCommand && mergeCommand.size() > 0) {
				System.out.println("Following are the merge command:");
				for (final String str : mergeCommand) {
					System.out.println(str);
				}
				return;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private static void loadProperties() {
		try {
			final Properties properties = new Properties();
			InputStream fStream = null;
			fStream = new BufferedInputStream(new FileInputStream(PROPERTY_FILE));
			properties.load(fStream);
			pathOfProjectSrc = getStringProperty(properties, BASE_PROPERTY_PREFIX + PROJECT_PATH_SRC, pathOfProjectSrc);
			pathOfProjectTarget = getStringProperty(properties, BASE_PROPERTY_PREFIX + PROJECT_PATH_TARGET,pathOfProjectTarget);
			pathOfVrs = getStringProperty(properties, BASE_PROPERTY_PREFIX + VRS_PATH, pathOfVrs);
			// The default here is the literal "server", not the earlier "02".
			servername = getStringProperty(properties, BASE_PROPERTY_PREFIX + SERVER_NAME, "server");
			fileDate = getStringProperty(properties, BASE_PROPERTY_PREFIX + SCRIPT_NAME, fileDate);
			// Only a value equal to "true", ignoring case, turns this on; "yes" gives false.
			generateVsi = getBooleanProperty(properties, BASE_PROPERTY_PREFIX + GENERATE_MERGE_VSI, "TRUE");
			agent = getStringProperty(properties, BASE_PROPERTY_PREFIX + AGENT_NAME, agent);
			processAll = getBooleanProperty(properties, BASE_PROPERTY_PREFIX + PROCESS_ALL_FILE, "FALSE");

			System.out.println(pathOfProjectSrc);
			System.out.println(pathOfProjectTarget);
			System.out.println(pathOfVrs);
			System.out.println(servername);
			System.out.println(fileDate);
			System.out.println(generateVsi);
			System.out.println(agent);
		} catch (final IOException ioEx) {
			ioEx.printStackTrace();
		}
	}

	/**
	 * Reads the first sheet of a workbook at a path relative to the working directory; each row
	 * gives folder, backend and class text in its first three columns.
	 */
	private static void readExcelSheet() throws Exception {
		// creating Workbook instance that refers to .xls file
		final FileInputStream fileIn = new FileInputStream("properties\\TrafficSeperator.xls");
		final HSSFWorkbook wb = new HSSFWorkbook(fileIn);
		final HSSFSheet sheet = wb.getSheetAt(0);
		Iterator<Row> rows = null; // store rows
		HSSFRow row = null;
		// storing each cell in a row
		HSSFCell folderCell = null;
		HSSFCell backendCell = null;
		HSSFCell classesCell = null;
		String folderName = null;
		String backendName = null;
		// iterating over each row
		rows = sheet.rowIterator();
		while (rows.hasNext()) {
			row = (HSSFRow) rows.next();
			folderCell = row.getCell(0);
			backendCell = row.getCell(1);
			classesCell = row.getCell(2);

			folderName = folderCell.getStringCellValue();
			// Reading stops at the first row with a blank folder name, so any rows after it are
			// ignored even when filled.
			if (folderName.trim().isEmpty()) {
				break;
			}
			backendName = backendCell.getStringCellValue();

			folder.put(backendName, folderName);
			classes.put(backendName, classesCell.getStringCellValue());
			// printing all elements of the classes map
			Set<String> folderset = classes.keySet();
			Iterator iter = folderset.iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				System.out.println("key---------->" + key + "            " + "value-------------->" + classes.get(key));
			}
		}
	}

	private void writeTxns(String dateOfRecording) throws Exception {
		File file = new File(pathOfProjectSrc + "\\VServices\\" + dateOfRecording + "\\JAVA\\RawTraffic");
		// listFiles returns null when the directory does not exist, and the loop below then throws
		// a NullPointerException.
		File[] files = file.listFiles();
		String rawTrafficFile = null;
		final Map<String, PrintWriter> outMap = new HashMap();
		processes = new HashMap();
		dateFileMap = new HashMap();
		boolean errorFlag = false;
		// Every file is validated before any splitting starts; the loop does not stop at the first
		// failure, so all bad files are reported before the exception is thrown.
		for (final File rawTrafficPath : files) {
			try {
				XMLValidator.parsingCheck(rawTrafficPath);
			} catch (Exception e) {
				errorFlag = true;
				System.out.println("*******************ERROR******************");
				System.out.println("FileName : "+rawTrafficPath.getName()+", Error Msg : "+e.getMessage());
				e.printStackTrace();
				System.out.println("*******************ERROR******************");
			}
		}
		if (errorFlag) {
			throw new Exception("All Raw XML files are not correct.....");
		}
		for (final File rawTrafficPath : files) {
			System.out.println(rawTrafficPath.getPath());
			rawTrafficFile = rawTrafficPath.getPath();
			// A name such as "X_02_0115_1.xml" splits into X, 02, 0115, 1, xml, so the server
			// token is "02" and the date is "0115".
			final String[] strs = rawTrafficPath.getName().split("[_.]");
			final String date = strs.length > 2 ? strs[2] : null;
			String server = servername;
			if (strs != null && strs.length > 3 && strs[1].equals(server)) {
				if (processAll) {
					System.out.println("processAll True =" + processAll);
					addFileToProcess(rawTrafficFile, rawTrafficPath, date);
				} else {
					System.out.println("processAll False =" + processAll);
					System.out.println("fileDate =" + fileDate);
					System.out.println("date =" + date);
					if (strs[2].equals(fileDate)) {
						addFileToProcess(rawTrafficFile, rawTrafficPath, date);
					}
				}
			}
		}
		// For each date, if the TLG file for that date already exists, only the first raw file is
		// passed, with fileExist true; that call queues tasks for existing split files, and the
		// break skips the rest.
		for (final Map.Entry<String,List<File>> entryNew : dateFileMap.entrySet()) {
			String xml = pathOfProjectSrc + "\\VServices\\" + "\\JAVA\\TLG\\rawTraffic\\TLG_"+entryNew.getKey()+ ".xml";
			boolean fileExist = new File(xml).exists();
			for (final File rawTrafficPath : entryNew.getValue()) {
				rawTrafficFile = rawTrafficPath.getPath();
				
				seperateRawTraffic(rawTrafficFile, outMap, entryNew.getKey(),fileExist);
				if (fileExist)
					break;
			}
			PrintWriter out=null;
			Runnable runnable=null;
			// After all files of a date are split, each writer gets its closing root tag and is
			// closed, and one task is queued for that backend and date; in the fileExist case
			// outMap is empty, so nothing is queued here.
			for (final Map.Entry<String, PrintWriter> entry : outMap.entrySet()) {
				out=entry.getValue();
				out.write("</rawTraffic>");
				out.flush();
				out.close();
				runnable = new VsiGenerator(folder.get(entry.getKey()), entry.getKey(), entryNew.getKey());
				List<Runnable> backProcess = processes.get(entry.getKey());
				if (backProcess == null) {
					backProcess = new ArrayList();
				}
				backProcess.add(runnable);
				processes.put(entry.getKey(), backProcess);
			}
			// Clearing makes the next date open fresh writers; file names carry the date, so each
			// date writes separate files.
			outMap.clear();
		}
		dateFileMap = null;
		if (generateVsi) {
			processAll();
		}
	}

	private void addFileToProcess(String rawTrafficFile, File rawTrafficPath, String date) {
		// Groups files by their date token, creating the list the first time a date is seen.
		List<File> listOfFile = dateFileMap.get(date);
		if (listOfFile == null) {
			listOfFile = new ArrayList();
			dateFileMap.put(date, listOfFile);
		}
		listOfFile.add(rawTrafficPath);
	}

	/**
	 * Splits one raw traffic file into the per-backend writers in outMap, or, when fileExist is
	 * true, only queues generation for split files that already exist.
	 */
	private void seperateRawTraffic(String rawTrafficFile, Map<String, PrintWriter> outMap, String date, boolean fileExist) throws Exception {
		if (fileExist) {
			Runnable runnable=null;
			String xml = null;
			for (final Map.Entry<String, String> entry : folder.entrySet()) {
				xml = pathOfProjectSrc + "\\VServices\\JAVA\\" + folder.get(entry.getKey())
						+ "\\rawTraffic\\" + entry.getKey() + "_" + servername + "_" + date + ".xml";
				// A backend counts only if its split file for this date exists, and it is queued
				// only if its target vsi does not exist yet.
				if (new File(xml).exists()) {
					totalVsi++;
					String vsi = pathOfProjectTarget + "\\VServices\\" + date + "\\JAVA\\Images\\"+entry.getKey() + "_" + date + ".vsi";
					if (!new File(vsi).exists()) {
						runnable = new VsiGenerator(folder.get(entry.getKey()), entry.getKey(), date);
						List<Runnable> backProcess = processes.get(entry.getKey());
						if (backProcess == null) {
							backProcess = new ArrayList();
						}
						backProcess.add(runnable);
						processes.put(entry.getKey(), backProcess);
					}
				}
			}
			return;
		}
		System.out.println("Execution of: "+rawTrafficFile+" started");
		// All transactions are read into a list before any is written.
		final RawTrafficContext rtc = new RawTrafficContext(rawTrafficFile);
		final TrafficMerger.TransactionIterator txns = rtc.getIterator();
		try {
			rtc.startParsing();
			final List<Transaction> listTxn = new ArrayList();
			Transaction txn;
			while (txns.hasNext()) {
				txn = (Transaction) txns.next();
				listTxn.add(txn);
			}
			for (final Transaction tx : listTxn) {
				// The flag is set here and cleared again in the finished image by
				// unsetAllowDupSpecific.
				tx.setAllowDupSpecifics(true);
				final String operation = tx.getRequest().getOperation();
				// create matches ignoring case, while the other two are case-sensitive substring
				// tests, so "Cart.removeItem" is also skipped.
				if (operation.equalsIgnoreCase("create") || operation.contains("ensureInitialized") || operation.contains
						("remove")) {
					continue;
				}
				if (tx != null && tx.getResponses() != null) {
					for (final Response res : tx.getResponses()) {
						res.ensureBodyIsPresent();
					}
				}
				// The class name is the operation text before its first dot, e.g. "Order.get"
				// gives "Order". An operation without a dot names no class and is not copied.
				if (operation.indexOf(".") < 0) {
					continue;
				}
				String className = operation.substring(0, operation.indexOf("."));
				writeTransactions(date, className, tx,outMap,null);
			}
		} catch (Exception ex) {
			// parsing failed, split the raw file line by line into transactions instead
			StringBuffer buffer = new StringBuffer();
			try {
				FileReader fr = new FileReader(rawTrafficFile);
				BufferedReader br = new BufferedReader(fr);
				String str;
				boolean transactionStarted=false;
				while ((str = br.readLine()) != null) {
					if(!str.contains("</transaction>")){
						if(str.contains("<transaction>") || transactionStarted){
							if(transactionStarted){
								buffer.append("\n");
							}
							buffer.append(str);
							transactionStarted=true;
							// The id is printed only when "+>" comes after "id:" on the same line.
							if (str.contains("id:") && str.indexOf("+>") > str.indexOf("id:")) {
								System.out.println("tansactionId--------------->"+str.substring(str.indexOf("id:"), str.indexOf("+>")));
							}
						}
						continue;
					}
					buffer.append("\n"+str+"\n");
					int i=buffer.indexOf("\"");
					int j=buffer.indexOf(".", i);
					String className = buffer.substring(i+1, j);
					writeTransactions(date, className, null,outMap,buffer.toString());
					// The buffer is reset after each transaction so the next one starts empty.
					buffer.setLength(0);
					transactionStarted=false;
				}
				br.close();
				fr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Submits every queued task to the pool, then shutdown lets the queued work finish, and the
	 * loop spins until all tasks have ended, so this returns only after generation is over.
	 */
	private void processAll() {
		final ExecutorService executor = Executors.newFixedThreadPool(MAX_THREAD);
		for (final List<Runnable> backProcess : processes.values()) {
			total+=backProcess.size();
			for (final Runnable runnable : backProcess) {
				executor.execute(runnable);
			}
		}
		System.out.println("Total count of VSI is: "+totalVsi);
		System.out.println("Total count of VSI to be generated is: "+total);
		executor.shutdown();
		// The tasks carry their own backend, folder and date, so the map is no longer needed.
		processes = null;
		while (!executor.isTerminated()) {
		}
	}

	/**
	 * Writes one transaction, either as a parsed object or as raw text, to every backend whose
	 * class text contains className, so a transaction can go to several files.
	 */
	private void writeTransactions(String date, String className,  Transaction txn,Map<String, PrintWriter> outMap,String txnString)
			throws Exception {
		System.out.println("txnString--------------->"+txnString+ " | txn="+(txn != null ? txn.getId() : null));
		String classesToKeep=null;
		PrintWriter out;
		for (final Map.Entry<String, String> entry : classes.entrySet()) {
			classesToKeep = entry.getValue();
			// This is a substring test: the class text "OrderItem" also takes class "Order".
			if (classesToKeep.contains(className)) {
				out = outMap.get(entry.getKey());
				// The writer is opened lazily on the first match: it creates the rawTraffic
				// directory, writes backend_server_date.xml in UTF-8 with the XML declaration and
				// the opening root tag, and writeTxns later writes the closing tag.
				if (out == null) {
					File dir = new File(pathOfProjectSrc + "\\VServices\\JAVA\\" + folder.get(entry.getKey()) + "\\rawTraffic");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File file = new File(dir, entry.getKey() + "_" + servername + "_" + date + ".xml");
					out = new PrintWriter(Files.newWriter(file, Charset.forName("UTF-8")));
					out.write("<?xml version=\"1.0\" ?>\n");
					out.write("<rawTraffic>\n");
					outMap.put(entry.getKey(), out);
				}
				if (txn != null) {
					RawTrafficContext.writeXML(out, txn);
				}else{
					out.write(txnString);
				}
			}
		}
	}

	// ********************************property utilities ***************
	private static boolean getBooleanProperty(final Properties properties, final String propertyName, final String defaultVal) {
		// The default string is used when the key is absent; only "true", ignoring case after
		// trimming, gives true.
		String valStr = properties.getProperty(propertyName, defaultVal);
		if (valStr != null) {
			return Boolean.parseBoolean(valStr.trim());
		}
		return false;
	}

	private static String getStringProperty(final Properties properties, final String propertyName, final String defaultVal) {
		// The value is trimmed, so " 0115 " becomes "0115"; when the key is absent and the default
		// is null, null is returned.
		String valStr = properties.getProperty(propertyName, defaultVal);
		if (valStr != null) {
			return valStr.trim();
		}
		return defaultVal;
	}

	public static List<String> getListProperty(final Properties properties, final String propertyName) {
		// A comma-separated value becomes a list of trimmed tokens, e.g. "a, b,,c" gives a, b, c;
		// a missing key gives an empty list.
		String valStr = properties.getProperty(propertyName);
		if (valStr != null) {
			return parse_String(valStr, ",");
		}
		return new ArrayList();
	}

	protected static List<String> parse_String(final String argList, final String delim) {
		// StringTokenizer skips empty tokens between adjacent delimiters.
		final List<String> retList = new ArrayList();
		final StringTokenizer st = new StringTokenizer(argList, delim);
		while (st.hasMoreTokens()) {
			retList.add(st.nextToken().trim());
		}
		return retList;
	}

	/**
	 * Appends the file to sb one character at a time using the platform default charset; on
	 * failure the trace is printed and sb holds whatever was read.
	 */
	private static void fileRead(final String fileToRead, StringBuffer sb) {
		try {
			FileReader file = new FileReader(fileToRead);
			BufferedReader br = new BufferedReader(file);
			int k;
			while ((k = br.read()) != -1) {
				char c = (char) k;
				sb.append(c);
			}
			br.close();
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the whole file content; errors only print a message to standard error.
	 */
	private static void fileWrite(final String fileToWrite, final String contentToWrite) {
		try {
			FileWriter fstream = new FileWriter(fileToWrite);
			BufferedWriter outobj = new BufferedWriter(fstream);
			outobj.write(contentToWrite);
			// Close the output stream
			outobj.close();
			fstream.close();
		} catch (Exception e) {// Catch exception if any
			System.err.println("Error: " + e.getMessage());
		}
	}

	/**
	 * Task that builds and finishes the image for one backend and date, reading paths and counters
	 * from the enclosing class's static fields.
	 */
	class VsiGenerator implements Runnable {
		private String folder;
		private String backend;
		private String date;

		VsiGenerator(final String folder, final String backend, String date) {
			this.folder = folder;
			this.backend = backend;
			this.date = date;
		}

		@Override
		public void run() {
			// These five backends are counted as completed without running the tool.
			if (backend.equals("SMBIS1") || backend.equals("TLG1") || backend.equals("CAAM1") ||
					backend.equals("BDM1") || backend.equals("PAMBIS1")) {
				completed++;
				System.out.println(completed+" out of "+total+" completed");
				return;
			}
			long i = System.currentTimeMillis();
			boolean flag = generateVsi();
			long j = System.currentTimeMillis();
			i = (j - i) / 1000;
			j = i % 60;
			i = i / 60;
			if (flag) {
				System.out.println("Total time taken " + i + " minunte " + j + " second");
			} else {
				// A false result means the target vsi was not there after the tool ran, or that
				// running it failed.
				incomplete.add(backend + "_" + date);
			}
		}

		/**
		 * An existing target vsi is counted as done without running anything. Otherwise the date
		 * directory is created, the generation tool is run and its output is echoed. Success is
		 * judged only by the target vsi existing afterwards, and the patch image for the folder is
		 * merged in when present.
		 */
		private boolean generateVsi() {
			String patchVsi = pathOfProjectSrc + "\\VServices\\PATCH\\Images\\" + folder + ".vsi";
			String dateDir=pathOfProjectTarget + "\\VServices\\" + date + "\\JAVA\\Images";
			String targetVsi=dateDir+"\\" + backend + "_" + date + ".vsi";
			if (new File(targetVsi).exists()) {
				System.out.println(backend + "_" + date + " vsi already exist");
				completed++;
				System.out.println(completed+" out of "+total+" completed");
				return true;
			}
			File dateDirFile=new File(dateDir);
			if(!dateDirFile.exists()){
			dateDirFile.mkdirs();
			}
			System.out.println(backend + "_" + date + " vsi generation started");
			String commandToGenerateVsi = prepareCommandToGenerateVsi();
			String commandToMergeVsi = prepareCommandToMergeVsi(patchVsi, targetVsi);
			Process proc;
			try {
				// With start /wait, cmd stays until the tool ends, so reading to end of output
				// also waits for generation.
				proc = Runtime.getRuntime().exec(commandToGenerateVsi);
				BufferedReader input = new BufferedReader(new InputStreamReader(proc.getInputStream()));

				String line = null;
				while ((line = input.readLine()) != null) {
					System.out.println(line);
				}
				input.close();
				File targetFile = new File(targetVsi);
				File patchFile = new File(patchVsi);
				if (targetFile.exists()) {
					if (patchFile.exists()) {
						proc = Runtime.getRuntime().exec(commandToMergeVsi);
						input = new BufferedReader(new InputStreamReader(proc.getInputStream()));

						line = null;
						while ((line = input.readLine()) != null) {
							System.out.println(line);
						}
						input.close();
					}
					System.out.println(backend + "_" + date + " vsi generation completed");
					completed++;
					System.out.println(completed+" out of "+total+" completed");
					System.out.println("Unsetting Allow Dup Specific flag in VSI: "+targetVsi);
					// The image is rewritten after any merge so the flag set during splitting is
					// cleared in the final file.
					unsetAllowDupSpecific(targetVsi);
					return true;
				} else {
					System.out.println(backend + "_" + date + " vsi generation failed");
					return false;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

		}

		/**
		 * Loads the image, clears the flag on every stateless transaction node, and writes the
		 * image back over the same file.
		 */
		private void unsetAllowDupSpecific(String vsi) {
			ServiceImage si = ServiceImageContext.readServiceImage(vsi);
			List<TransactionNode> statelessTransactions = si.getStatelessTransactions();
			for (TransactionNode txnNode : statelessTransactions) {
				txnNode.setAllowDupSpecifics(false);
			}
			try {
				PrintWriter out = new PrintWriter(new FileWriter(vsi));
				ServiceImageContext.writeXML(out, si);
				out.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		private String prepareCommandToMergeVsi(String patchVsi, String targetVsi) {
			String command1 = "C:\\Lisa7.5\\bin\\ServiceImageManager.exe  -c " + targetVsi + " " + patchVsi + " -f target";
			// start treats its first quoted argument as the window title, so the title must come
			// before the executable. The "M_" prefix marks merge windows. /wait keeps cmd until the
			// tool has ended.
			String command = "cmd.exe /C start \"M_" + backend + "_" + date + "\" /wait " + command1;
			mergeCommand.add(command1);
			return command;
		}

		/**
		 * Builds the tool command from the backend's vrs file and split raw file. For backend B,
		 * date 0115, server 02 and folder F, the input is
		 * VServices\JAVA\F\rawTraffic\B_02_0115.xml and the outputs are
		 * VServices\0115\JAVA\Images\B_0115.vsi and VServices\0115\JAVA\B_0115.vsm.
		 */
		private String prepareCommandToGenerateVsi() {
			String vrs = pathOfVrs + "\\" + backend;
			String vsi = pathOfProjectTarget + "\\VServices\\" + date + "\\JAVA\\Images\\" + backend + "_" + date;
			String vsm = pathOfProjectTarget + "\\VServices\\" + date + "\\JAVA\\" + backend + "_" + date;
			String command1 = "C:\\Lisa7.5\\bin\\ServiceImageManager.exe  --vrs=" + vrs + ".vrs" + " -i " + pathOfProjectSrc
					+ "\\VServices\\JAVA\\" + folder + "\\rawTraffic\\" + backend + "_" + servername + "_" + date + ".xml"
					+ " -s " + vsi + ".vsi" + " -m " + vsm + ".vsm";
			String command = "cmd.exe /C start \"" + backend + "_" + date + "\" /wait " + command1;
			return command;
		}
	}
}
