/*
 * Builds service image files from recorded raw web-service traffic, one per backend folder and
 * recording date. main reads settings into static fields through loadINI, then process scans each
 * backend's RawTraffic directory for .xml files and queues one Processor per backend and date,
 * handing it a list that later files of that date are added to. processAll runs the queued
 * Processors on a fixed pool of MAXTHREAD threads and returns once the pool has ended. Each
 * Processor merges its files into one merged traffic file when needed, runs the external
 * ServiceImageManager tool on it, then clears the allow-duplicate-specifics flag in the produced
 * image. Progress counts and names of images not produced live in static fields that all
 * Processors share.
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
import java.io.File;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PostProcessWEBServices_New {

	/**
	 * Joined to the PostProcess key names, so the server key read is this prefix followed by
	 * "server".
	 */
	private static final String BASE_PROPERTY_PREFIX = "com.att.myworld.sl.";
	private static final String GENERATE_MERGE_VSI = "generate.merge.vsi";
	private static final String PROCESS_ALL_FILE = "process.all.file";

	private static String pathOfProjectSrc;

	private static String pathOfProjectTarget;
	private static String basePathSrc = "";
	private static String basePathTarget = "";
	private static String pathOfVrs = "";

	private static String generateVsi;

	private static String processAll;
	/**
	 * Replaced in loadINI by today's date in MMddyy form, or by ProcessDate when SystemDate is
	 * "false"; process uses it as the day folder name and, unless processAll is "true", as text a
	 * raw file name must contain.
	 */
	private static String fileDate = "121011";
	private static final String SERVER_NAME = "server";
	/**
	 * addFileToProcess keeps only files whose second name part equals this, ignoring case, and it
	 * is part of every merged file name.
	 */
	private static String servername = "01";
	private static String lisaHome = "";

	private static int MAXTHREAD = 3;

	private static Boolean isWindowOS;

	/**
	 * Keyed by backend folder name, then by date; each inner list is the same object given to that
	 * date's Processor.
	 */
	private static Map<String, Map<String, List<File>>> dateFileMap = new HashMap<String, Map<String, List<File>>>();

	/**
	 * Filled by addFileToProcess with one Processor per backend and date, then run by processAll.
	 */
	private static List<Runnable> processes = new ArrayList<Runnable>();

	private static int total = 0;

	private static int completed = 0;

	/**
	 * Holds backend_date names whose generation failed while generateVsi was "true"; main prints
	 * them at the end.
	 */
	private static List<String> incomplete = new ArrayList<String>();

	private static final String SECTION_PostProcess = "PostProcess";
	private static final String SECTION_GlobalSetting = "GlobalSetting";
	private static final String KEY_projPath = "projPath";
	private static final String KEY_SystemDate = "SystemDate";
	private static final String KEY_ProcessDate = "ProcessDate";
	private static final String KEY_lisaHome = "lisaHome";
	private static final String KEY_projPathTarget = "projPathTarget";

	private static String pathVrsFolder = "RecordingSessionFiles";
	private static String pathOfVServices = "VServices";
	private static String pathOfVServicesValidation = "VServices_Validation";

	private static String blnIsSystemDate = "";
	private static String lsDateOfRecording = "";

	private static final String FILE_TEXT_EXT = ".xml";

	/**
	 * loadINI must fill the static paths before process scans, and process must queue every
	 * Processor before processAll starts them.
	 */
	public static void main(String[] args) throws Exception {

		System.out.println("Processing Started");

		String OS = System.getProperty("os.name").toLowerCase();

		if ((OS.indexOf("win") >= 0)) {
			isWindowOS = true;
		} else {
			isWindowOS = false;
		}

		loadINI();

		String dayOfRecording = fileDate;
		long i = System.currentTimeMillis();
		PostProcessWEBServices_New ep = new PostProcessWEBServices_New();
		ep.process(dayOfRecording);
		ep.processAll();
		long j = System.currentTimeMillis();
		// Milliseconds become whole seconds, then j the leftover seconds and i the minutes: 125000
		// ms gives 125 s, printed as 2 minutes 5 seconds.
		i = ((j - i) / 1000);
		j = (i % 60);
		i = (i / 60);
		System.out.println("Processing Done, total time taken " + i + " minunte " + j + " second");
		if (incomplete.size() > 0) {
			System.out.println("Following vsi not generated:");
			for (String name : incomplete) {
				System.out.println(name);
			}

		}

		// Runs only after processAll has returned, so every image of this run is already written.
		postprocessEqualToAny.WEBSERVICES();

	}

	/**
	 * Derived paths: pathOfVrs is projPath/VServices_Validation/RecordingSessionFiles, basePathSrc
	 * is projPath/VServices and basePathTarget is projPathTarget/VServices.
	 */
	private static void loadINI() {

		lisaHome = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_lisaHome);

		pathOfProjectSrc = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_projPath);

		pathOfProjectTarget = ConfigReader.getConfigProperty(SECTION_PostProcess, KEY_projPathTarget);

		pathOfVrs = pathOfProjectSrc + '/' + pathOfVServicesValidation + '/' + pathVrsFolder;

		servername = ConfigReader.getConfigProperty(SECTION_PostProcess, BASE_PROPERTY_PREFIX + SERVER_NAME);

		blnIsSystemDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_SystemDate);

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddyy");
		fileDate = simpleDateFormat.format(new Date());

		// The comparison ignores case; any other value keeps the six-digit date of the machine
		// clock.
		if (blnIsSystemDate.equalsIgnoreCase("false")) {
			fileDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ProcessDate);
		}

		generateVsi = ConfigReader.getConfigProperty(SECTION_PostProcess, BASE_PROPERTY_PREFIX + GENERATE_MERGE_VSI);

		processAll = ConfigReader.getConfigProperty(SECTION_PostProcess, BASE_PROPERTY_PREFIX + PROCESS_ALL_FILE);
		basePathSrc = pathOfProjectSrc + '/' + pathOfVServices;
		basePathTarget = pathOfProjectTarget + '/' + pathOfVServices;

		System.out.println(pathOfProjectSrc);
		System.out.println(pathOfProjectTarget);
		System.out.println(pathOfVrs);
		System.out.println(servername);
		System.out.println(fileDate);
		System.out.println(generateVsi);
	}

	/**
	 * Each subdirectory of basePathSrc/day/WEBSERVICES that has a RawTraffic folder gets a fresh
	 * date map in dateFileMap, replacing any earlier map stored under the same name.
	 */
	private void process(String dayOfRecording) {

		GenericExtFilter filter = new GenericExtFilter(".xml");

		File project = new File(basePathSrc + '/' + dayOfRecording + '/' + "WEBSERVICES");
		File files[] = project.listFiles();
		for (File backendDir : files) {
			if (backendDir.isDirectory()) {
				String rawTrafficPath = backendDir.getAbsolutePath().replace("\\", "/") + "/RawTraffic";
				File rawFileDir = new File(rawTrafficPath);
				if (rawFileDir.exists()) {
					Map<String, List<File>> dateFile = new HashMap<String, List<File>>();
					dateFileMap.put(backendDir.getName(), dateFile);
					System.out.println("Verifying: " + backendDir.getName());
					File rawTrafficFiles[] = rawFileDir.listFiles(filter);
					for (File rawTraffic : rawTrafficFiles) {
						// With processAll "true" every .xml file is considered; otherwise only
						// names containing fileDate.
						if (processAll.equalsIgnoreCase("true")) {
							addFileToProcess(backendDir, dateFile, rawFileDir, rawTraffic);
						} else {
							if (rawTraffic.getName().contains(fileDate)) {
								addFileToProcess(backendDir, dateFile, rawFileDir, rawTraffic);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Moves each RawTraffic file with no complete transaction, together with its Images/name.vsi
	 * and name.vsm, out of dir; exceptions are printed and swallowed.
	 */
	private void removeRedundantFiles(File dir) {
		try {
			File rawTrafficDir = new File(dir, "RawTraffic");

			if (rawTrafficDir.exists()) {
				File[] rawTrafficFiles = rawTrafficDir.listFiles();
				for (File trafficFile : rawTrafficFiles) {
					removeFiles(dir, trafficFile);
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return;
	}

	private void removeFiles(File basePath, File trafficFile) {

		if (checkNoTransactionFile(trafficFile)) {
			// Takes the text before the first dot: "b_01_121011.xml" gives "b_01_121011".
			String fileName = trafficFile.getName().split("[.]")[0];
			File vsi = new File(basePath + "/Images/" + fileName + ".vsi");
			File vsm = new File(basePath, fileName + ".vsm");

			removeFile(fileName, "xml", trafficFile);
			removeFile(fileName, "vsi", vsi);
			removeFile(fileName, "vsm", vsm);
		}

	}

	/**
	 * Moves an existing file into C:\delete rather than deleting it, renamed name_ddHHmm.type so
	 * repeated moves differ by day, hour and minute; a file that does not exist is ignored.
	 */
	private void removeFile(String fileName, String fileType, File fileToDelete) {
		if (fileToDelete.exists()) {
			File deleteDir = new File("C:\\delete");
			if (!deleteDir.exists()) {
				deleteDir.mkdir();
			}
			SimpleDateFormat dateFormatter = new SimpleDateFormat("ddHHmm");
			String deleteTime = dateFormatter.format(new Date());

			fileToDelete.renameTo(new File("C:\\delete\\" + fileName + "_" + deleteTime + "." + fileType));
		}
	}

	/**
	 * The loop stops at the first line containing "</transaction>", leaving str non-null, so the
	 * result is true only when the end is reached with none; a read failure also returns true.
	 */
	private boolean checkNoTransactionFile(File trafficFile) {
		try {
			FileReader fr = new FileReader(trafficFile);
			BufferedReader br = new BufferedReader(fr);
			String str = "";
			while ((str = br.readLine()) != null) {
				if (str.contains("</transaction>")) {
					break;
				}
			}

			br.close();
			fr.close();

			return str == null;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private void addFileToProcess(File backendDir, Map<String, List<File>> dateFile, File rawFileDir,
			File rawTraffic) {
		// Names starting with "_" are never queued.
		if (rawTraffic.getName().startsWith("_")) {
			return;
		}

		String date;
		// Names split on "_" and "."; "backend_01_121011.xml" gives [backend, 01, 121011, xml], so
		// strs[1] is the server and strs[2] the date. Names with fewer parts carry no date and are
		// not queued.
		String strs[] = rawTraffic.getName().split("[_.]");
		if (strs.length > 3) {
			date = strs[2];
			String mergeTrafficName = rawTraffic.getParent() + '/' + backendDir.getName() + '_' + servername
					+ '_' + date + "_merged.xml";
			File mergeTraffic = new File(mergeTrafficName);
			// Once a merged file exists for this backend, server and date, every name of that date,
			// the merged file itself included, returns here, so the date is not queued again.
			if (mergeTraffic.exists()) {
				return;
			}
		} else {
			return;
		}
		// The list is created and its Processor queued together, so each backend and date pair
		// gets exactly one Processor and later files of that date join the same list.
		List<File> listOfFile = dateFile.get(date);
		if (listOfFile == null) {
			listOfFile = new ArrayList<File>();
			dateFile.put(date, listOfFile);
			processes.add(new Processor(backendDir.getName(), rawFileDir, date, listOfFile));
		}
		// A file from another server still created the Processor above, so a Processor may end up
		// with an empty list.
		if (strs[1] != null && strs[1].equalsIgnoreCase(servername)) {
			listOfFile.add(rawTraffic);
		}
	}

	/**
	 * shutdown accepts no new work but lets queued Processors finish; the empty loop then spins
	 * until all have ended, so main's timing covers the whole run.
	 */
	private void processAll() {
		total = processes.size();
		ExecutorService executor = Executors.newFixedThreadPool(MAXTHREAD);
		for (Runnable runnable : processes) {
			executor.execute(runnable);
		}
		System.out.println("Total file to be processed is: " + total);
		executor.shutdown();
		while (!executor.isTerminated()) {
		}

	}

	/**
	 * Handles one backend and date; rawTraffic holds the path later given to the image tool and is
	 * set in run or mergeTraffic.
	 */
	class Processor implements Runnable {

		private String backend;

		private String date;

		private List<File> listOfFile;

		private File rawTrafficDir;

		private String rawTraffic;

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

				// With one file, the image is generated whatever generateVsi says, and an image
				// already present counts as completed without running the tool; an empty list
				// takes neither branch, so generated stays false.
				if (listOfFile.size() == 1) {
					String vsi = basePathTarget + '/' + date + "/WEBSERVICES/Images/" + backend + "_" + date;
					File file = new File(vsi + ".vsi");
					File rawFile = listOfFile.get(0);
					rawTraffic = rawFile.getAbsolutePath().replace("\\", "/");
					// not yet a merged file
					if (!rawFile.getName()
							.equals(backend + "_" + servername + "_" + date + "_merged.xml")) {
						mergeTraffic();
					}
					if (file.exists()) {
						completed += 1;
						return;
					}
					generated = generateWsVsi();
				} else if (listOfFile.size() > 1) {
					generated = mergeAndGenerateFiles();
				}
				long j = System.currentTimeMillis();
				i = ((j - i) / 1000);
				j = (i % 60);
				i = (i / 60);
				if (generated) {
					completed += 1;
					System.out.println("Generation of VSI completed from: " + rawTraffic);
					System.out.println("Completed " + completed + " out of" + total);
					System.out.println("Total time taken " + i + " minunte " + j + " second");
				} else if (generateVsi.equalsIgnoreCase("true")) {
					System.out.println("Generation of VSI failed from: " + rawTraffic);
					incomplete.add(backend + "_" + date);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		void renameFiles() {
		}

		/**
		 * Merging always happens; generation runs only when generateVsi is "true", ignoring case,
		 * and false is returned otherwise.
		 */
		boolean mergeAndGenerateFiles() throws Exception {
			mergeTraffic();
			boolean generated = false;
			if (generateVsi.equalsIgnoreCase("true")) {
				generated = generateWsVsi();
			}

			return generated;
		}

		/**
		 * Overwrites any earlier merged file; the finally block writes the closing root tag and
		 * closes the writer even when a merge step throws.
		 */
		private void mergeTraffic() throws Exception {
			System.out.println("Merging of: " + backend + '_' + date + " started");
			System.out.println("List of files to be merged is: " + listOfFile);
			// The merged file, one per date, goes into the same RawTraffic directory and becomes the
			// input passed to the image tool.
			rawTraffic = rawTrafficDir.getAbsolutePath().replace("\\", "/") + '/' + backend + '_' + servername
					+ '_' + date + "_merged.xml";
			PrintWriter out = new PrintWriter(
					Files.newWriter(new File(rawTraffic), Charset.forName("UTF-8")));
			out.write("<?xml version=\"1.0\" ?>\n");
			out.write("<rawTraffic>\n");
			try {
				for (File rawTrafficPath : listOfFile) {
					String rawTrafficFile = rawTrafficPath.getPath();
					mergeRawTraffic(rawTrafficFile, out);
				}

			} finally {
				out.write("</rawTraffic>");
				out.flush();
				out.close();
			}

			System.out.println("Merging of: " + backend + '_' + date + " completed");
		}

		/**
		 * All transactions are read before any is written, so a parse failure leaves nothing of
		 * this file in the output before the line-by-line fallback; each gets allow-dup-specifics
		 * set true and its response bodies loaded.
		 */
		private void mergeRawTraffic(String rawTrafficFile, PrintWriter out) {
			try {
				System.out.println(rawTrafficFile + "");
				RawTrafficContext rtc = new RawTrafficContext(rawTrafficFile);
				TrafficMerger.TransactionIterator txns = rtc.getIterator();
				rtc.startParsing();
				List<Transaction> listTxn = new ArrayList<Transaction>();
				while (txns.hasNext()) {
					Transaction txn = (Transaction) txns.next();
					txn.setAllowDupSpecifics(true);
					if (txn != null && txn.getResponses() != null) {
						for (Response res : txn.getResponses()) {
							res.ensureBodyIsPresent();
						}
					}
					listTxn.add(txn);
				}
				for (Transaction tx : listTxn) {
					RawTrafficContext.writeXML(out, tx);
				}

			} catch (Exception ex) {
				// unparsable file: copy its complete transactions line by line
				writeXmlFromBrokenFile(rawTrafficFile, out);
			}
		}

		/**
		 * Lines from one containing "<transaction>" up to one containing "</transaction>" are
		 * buffered and written only when the block closes; other lines and a trailing unclosed
		 * block are dropped. "<transaction>", "<a/>", "</transaction>" are written as
		 * "<transaction>\n<a/>\n</transaction>\n"; read errors are printed and swallowed.
		 */
		private void writeXmlFromBrokenFile(String rawTrafficFile, PrintWriter out) {
			StringBuffer buffer = new StringBuffer();
			try {
				FileReader fr = new FileReader(rawTrafficFile);
				BufferedReader br = new BufferedReader(fr);
				String str = "";
				boolean transactionStarted = false;
				while ((str = br.readLine()) != null) {
					if (str.contains("</transaction>")) {
						buffer.append("\n" + str + "\n");
						out.write(buffer.toString());
						buffer.setLength(0);
						transactionStarted = false;
					} else if (str.contains("<transaction>") || transactionStarted) {
						if (transactionStarted) {
							buffer.append("\n");
						}
						buffer.append(str);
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
		 * prepareCommandToExecute deletes any earlier image first, so the existence check below
		 * reflects only this run; the tool's standard output is echoed until it closes, then the
		 * process is awaited.
		 */
		private boolean generateWsVsi() throws Exception {
			System.out.println("VsiGeneration of: " + backend + '_' + date + " started");

			String command = prepareCommandToExecute();
			String dateDir = basePathTarget + '/' + date + "/WEBSERVICES/Images";
			File dateDirFile = new File(dateDir);
			if (!dateDirFile.exists()) {
				dateDirFile.mkdirs();
			}
			Process proc = Runtime.getRuntime().exec(command);
			BufferedReader input = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line;
			while ((line = input.readLine()) != null) {
				System.out.println(line);
			}
			input.close();
			proc.waitFor();
			String vsi = dateDir + "/" + backend + '_' + date + ".vsi";
			File file = new File(vsi);
			// Success is judged only by the image file existing after the tool has ended.
			if (file.exists()) {
				System.out.println("Unsetting Allow Dup Specific flag in VSI: " + vsi);
				unsetAllowDupSpecific(vsi);
				return true;
			}

			return false;
		}

		/**
		 * Reverses, in the produced image, the allow-dup-specifics flag that merging set true on
		 * each transaction, then writes the image back to the same file; write errors are printed
		 * and swallowed.
		 */
		private void unsetAllowDupSpecific(String vsi) {
			ServiceImage si = ServiceImageContext.readServiceImage(vsi);

			List<TransactionNode> st = si.getStatelessTransactions();
			for (TransactionNode t : st) {
				t.setAllowDupSpecifics(false);
			}

			try {
				PrintWriter out = new PrintWriter(new FileWriter(vsi));
				ServiceImageContext.writeXML(out, si);
				out.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Builds the tool call with rawTraffic as input, pathOfVrs/backend.vrs as recording
		 * session, target/date/WEBSERVICES/Images/backend_date.vsi as image and
		 * target/date/WEBSERVICES/backend_date.vsm as model.
		 */
		private String prepareCommandToExecute() {
			String vrs = pathOfVrs + "/" + backend;
			String vsi = basePathTarget + "/" + date + "/WEBSERVICES/Images/" + backend + '_' + date;
			File file = new File(vsi + ".vsi");
			if (file.exists()) {
				file.delete();
			}

			String vsm = basePathTarget + "/" + date + "/WEBSERVICES/" + backend + '_' + date;

			String command = "", command1 = "", command2 = "";
			if (isWindowOS)

			{

				command1 = lisaHome + "/bin/ServiceImageManager.exe " + " --vrs=" + vrs;

				// start /wait with the backend as window title makes cmd.exe return only after the
				// tool has ended, so waitFor in generateWsVsi covers the whole run.
				command = "cmd.exe /C start /wait \"" + backend + "\" " + command1 + ".vrs -i " + rawTraffic + " -s " + vsi
						+ ".vsi -m " + vsm + ".vsm";
			} else {
				// Elsewhere the tool is started directly with a nohup prefix.
				command = "nohup " + lisaHome + "/bin/ServiceImageManager " + " --vrs=" + vrs + ".vrs -i "
						+ rawTraffic + " -s " + vsi + ".vsi -m " + vsm + ".vsm";
			}
			System.out.println("command <<" + command);
			return command;

		}
	}

	/**
	 * Accepts names ending with ext, case-sensitive; process passes ".xml" to list raw traffic
	 * files.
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
}
