/*
 * Generates shell scripts and recording-session XML files for a list of backends read from a
 * beList file in the working directory. main loads slsupport.properties and calls getBEList to
 * fill backendList. For each line whose seventh '#'-separated field is Start, it builds an
 * image-manager start command and a stop command, hands them to buildShell, and refreshes that
 * backend's .vrs file through updateWSVRS or updateJavaVRS according to its type. Per-backend
 * values live in static fields that main sets before each call, so the helpers read them instead
 * of taking parameters. buildShell appends to the aggregate writers, which main must open before
 * the loop and close after it.
 */
package linux;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MultipleRecorder {
	/**
	 * Timestamp embedded in the generated file names. getBEList sets it to a backslash plus
	 * MMddyy, but main replaces it with the MMddyy_hhmma form before any name is built.
	 */
	public static String strDateTime;
	public static String strDateTimeEJB;
	
	/**
	 * One trimmed line of the beList file per entry, in file order; cleared on each getBEList
	 * call.
	 */
	private static List<String> backendList = new ArrayList<String>();
	
	private static String startCommand;
	private static String startServiceImageManagerCommand;
	private static String startServiceImageManagerCommandWithNohup;
	private static String stopCommand;
	private static String stopServiceImageManagerCommand;
	
	/**
	 * Fields of the current beList line. main blanks them only once before the loop, so a line
	 * with fewer '#' fields keeps the later values from the line before it.
	 */
	private static String backendName;
	private static String backendType;
	private static String imageName;
	private static String modelName;
	private static String listenPort;
	private static String recordStartStopPort;
	private static String lstargetHost;
	private static String lstargetPort;
	private static String lsActiveFlag;
	private static String lsCurrentDir;
	private static String lsHomeDir;
	
	
	private static final String folderFormat = "MMddyy";
	/**
	 * 12-hour clock with an AM/PM marker, so runs within the same minute produce identical
	 * timestamps in their file names.
	 */
	private static String dateFormat = "MMddyy_hhmma";
	private static String lsProjectPath;
	private static String lsVRSPath;
	private static String shebang;
	
	/**
	 * Aggregate scripts that launch or stop every backend; opened in main and appended to by
	 * buildShell.
	 */
	private static BufferedWriter outStartAll;
	private static BufferedWriter outStopAll;
	
	public static void main(String[] args) {
		InputStream input = null;		
		Properties prop = new Properties();
		
		try {
			int i;
			
			lsCurrentDir = System.getProperty("user.dir");			
			lsHomeDir = System.getProperty("user.home");
			
			// Nothing is generated unless both slsupport.properties and beList exist in the
			// working directory.
			File slPropFile = new File(lsCurrentDir + "/slsupport.properties");
			if (slPropFile.exists()) {
				if (getBEList()) {
					input = new FileInputStream(lsCurrentDir + "/slsupport.properties");
					prop.load(input);
					
					lsProjectPath = prop.getProperty("project_path");
					// vrs_path is appended straight onto project_path, so it needs its own leading
					// slash; a missing key is concatenated as the text null.
					lsVRSPath = lsProjectPath + prop.getProperty("vrs_path");
					
					startServiceImageManagerCommand = lsHomeDir + "/Lisa7.5/bin/ServiceImageManager --vrs=";
					startServiceImageManagerCommandWithNohup = "nohup " + lsHomeDir + "/Lisa7.5/bin/ServiceImageManager --vrs=";
				
					stopServiceImageManagerCommand = lsHomeDir + "/Lisa7.5/bin/ServiceImageManager --signal=stop --port=";
					shebang = "#!/bin/sh"; 
					SimpleDateFormat sdf1 = new SimpleDateFormat(dateFormat);
					Date currDate = new Date();
					// Replaces the value getBEList just stored, so every name in this run uses the
					// minute-level timestamp.
					strDateTime = sdf1.format(currDate);
					
					String lsFileNameStartAll = lsProjectPath + "/Data/startAllRecorders.sh";
					String lsFileNameStopAll = lsProjectPath + "/Data/stopAllRecorders.sh";
					
					// The false flag truncates any previous aggregate script instead of appending
					// to it.
					outStartAll = new BufferedWriter(new FileWriter(new File(lsFileNameStartAll), false));
					outStopAll = new BufferedWriter(new FileWriter(new File(lsFileNameStopAll), false));
					
					outStartAll.write(shebang);
					outStartAll.newLine();
					
					outStopAll.write(shebang);
					outStopAll.newLine();
					
					String vrsFile = "";
					String imgWEBServiceFile = "";
					String mdlWEBServiceFile = "";
					String xmlWEBServiceFile = "";
					
					backendName = "";
					backendType = "";
					listenPort = "";
					recordStartStopPort = "";
					lstargetHost = "";
					lstargetPort = "";
					lsActiveFlag = "";
					
					for (i = 0; i < backendList.size(); i++) {
						// A line such as svc1#WEBService#8001#9001#host1#80#Start yields name
						// svc1, type WEBService, listen port 8001, control port 9001, target
						// host1:80 and flag Start; an empty line yields just an empty name.
						String[] backendNameType = backendList.get(i).split("#");
						
						if (backendNameType.length >= 1)
							backendName = backendNameType[0];
						
						if (backendNameType.length >= 2)
							backendType = backendNameType[1];
						
						if (backendNameType.length >= 3)
							listenPort = backendNameType[2];
						
						if (backendNameType.length >= 4)
							recordStartStopPort = backendNameType[3];
						
						if (backendNameType.length >= 5)
							lstargetHost = backendNameType[4];
						
						if (backendNameType.length >= 6)
							lstargetPort = backendNameType[5];
						
						if (backendNameType.length >= 7)
							lsActiveFlag = backendNameType[6];
						
						
						// A flag other than Start, in any letter case, means no scripts and no
						// session update; a line with fewer than seven fields is tested against
						// the previous line's flag.
						if ("Start".equalsIgnoreCase(lsActiveFlag)){
							
							
							if ("WEBService".equalsIgnoreCase(backendType)){
								// With name svc1 and control port 9001 this gives
								// <vrs_path>/svc1.vrs -d --port=9001 -s, and the three names below
								// share the form svc1_01_<time>CST with extensions .vsi, .vsm and
								// .xml.
								vrsFile = lsVRSPath + "/" + backendName + ".vrs -d --port=" + recordStartStopPort + " -s ";
								imgWEBServiceFile = lsProjectPath + "/VServices/WEBSERVICES/" + backendName + "/Images/" + backendName + "_01_" + strDateTime + "CST.vsi ";
								mdlWEBServiceFile = "-m " + lsProjectPath + "/VServices/WEBSERVICES/" + backendName + "/" + backendName + "_01_" + strDateTime + "CST.vsm -G  ";
								xmlWEBServiceFile = lsProjectPath + "/VServices/WEBSERVICES/" + backendName + "/RawTraffic/" + backendName + "_01_" + strDateTime + "CST.xml";
	
						
								File checkForFileExist = new File(lsProjectPath + "/VServices/WEBSERVICES/" + backendName);	
								boolean isDirCreated;  
								// Images and RawTraffic are created only when the backend folder
								// itself is created here; an existing folder is left as it is.
								// mkdir creates no parents, so the WEBSERVICES folder must already
								// exist.
								if (!checkForFileExist.exists() || !checkForFileExist.isDirectory()) {
									isDirCreated = checkForFileExist.mkdir();		
									if(isDirCreated)	
									{
										//Below are just the steps to create sub directories in a new type of folder
										File imagesFile = new File(lsProjectPath + "/VServices/WEBSERVICES/"+backendName+"/Images");		
										File rawTraFile = new File(lsProjectPath + "/VServices/WEBSERVICES/"+backendName+"/RawTraffic");
										
										isDirCreated = imagesFile.mkdir();		
										isDirCreated = rawTraFile.mkdir();							
									}
								}	
							
								// Each piece carries its own spaces and options, so plain
								// concatenation yields one command line: nohup, the executable
								// with --vrs=, the session file, the .vsi image, then -m with the
								// .vsm model and -G.
								startCommand = startServiceImageManagerCommandWithNohup + vrsFile + imgWEBServiceFile +  mdlWEBServiceFile;
								stopCommand = stopServiceImageManagerCommand + recordStartStopPort;
								
								buildShell(lsProjectPath + "/Data/", backendName, startCommand, stopCommand);
								// The session file is edited under RecordingSessionFiles, while
								// the start command refers to the same name under vrs_path.
								updateWSVRS(xmlWEBServiceFile,lsProjectPath + "/RecordingSessionFiles/" + backendName + ".vrs");
							}
							
							
							// Java backends share the JAVA folders instead of one folder per
							// backend, and no directories are created for them.
							if ("Java".equalsIgnoreCase(backendType)){
								String vrsEJBFile = lsVRSPath + "/" + backendName + ".vrs -d --port=" + recordStartStopPort + " -s ";
								String imgJAVAFile = lsProjectPath + "/VServices/JAVA/Images/" + backendName + "_01_" + strDateTime + "CST.vsi ";
								String mdlJAVAFile = "-m " + lsProjectPath + "/VServices/JAVA/" + backendName + "_01_" + strDateTime + "CST.vsm -G  ";
								String xmlJAVAFile = lsProjectPath + "/VServices/JAVA/RawTraffic/" + backendName + "_01_" + strDateTime + "CST.xml";
	
								startCommand = startServiceImageManagerCommandWithNohup + vrsEJBFile + imgJAVAFile + mdlJAVAFile;
								stopCommand = stopServiceImageManagerCommand + recordStartStopPort;
								
								buildShell(lsProjectPath + "/Data/", backendName, startCommand, stopCommand);
								updateJavaVRS(xmlJAVAFile, lsProjectPath + "/RecordingSessionFiles/" + backendName + ".vrs");
							}
						}
					}
					
					outStartAll.newLine();
					// The glob matches every per-backend start script and also
					// startAllRecorders.sh itself.
					outStartAll.write("rm " + lsProjectPath + "/Data/start*.sh");
					
					outStartAll.newLine();
					outStartAll.close();
					
					outStopAll.close();
					
					// exec starts chmod without waiting for it to finish.
					Runtime.getRuntime().exec("chmod 777 " + lsFileNameStartAll);
					Runtime.getRuntime().exec("chmod 777 " + lsFileNameStopAll);
					
					System.out.println("Script Ready to Start Recording for :> " + strDateTime);			
				}
				else {
					System.out.println("deList file missing...");
				}
			}
			else {
				System.out.println("slsupport.properties file missing...");	
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
	}

	/**
	 * Writes start<name>.sh and stop<name>.sh into DataFilePath, each a shebang line followed by
	 * its single command. It then adds a background call to each script, plus a two-second sleep,
	 * to the aggregate scripts. For DataFilePath /p/Data/ and name svc1, the aggregate start line
	 * reads /p/Data/./startsvc1.sh &. Requires outStartAll and outStopAll to be open; any
	 * exception is printed and main carries on with the next backend.
	 */
	public static void buildShell(String DataFilePath, String shellName, String startCommand, String stopCommand) {

		try {
			String lsFileNameStart = DataFilePath + "start" + shellName + ".sh";
			BufferedWriter outStart = new BufferedWriter(new FileWriter(new File(lsFileNameStart), false));
			
			String lsFileNameStop = DataFilePath + "stop" + shellName + ".sh";
			BufferedWriter outStop = new BufferedWriter(new FileWriter(new File(lsFileNameStop), false));


			
			outStart.write(shebang);
			outStart.newLine();
			outStart.write(startCommand);			
			// Closing before chmod flushes the buffered content into the file.
			outStart.close();
			
			Runtime.getRuntime().exec("chmod 777 " + lsFileNameStart);
			
			outStop.write(shebang);
			outStop.newLine();
			outStop.write(stopCommand);			
			outStop.close();
			
			Runtime.getRuntime().exec("chmod 777 " + lsFileNameStop);
			
			outStartAll.write(DataFilePath + "./start" + shellName + ".sh &");
			outStartAll.newLine();
			outStartAll.write("sleep 2");
			outStartAll.newLine();

			outStopAll.write(DataFilePath + "./stop" + shellName + ".sh &");
			outStopAll.newLine();
			outStopAll.write("sleep 2");
			outStopAll.newLine();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Points a web-service session file at the new raw-traffic export and the current listen and
	 * target settings. In an existing file, the first exportFile, listenPort, targetHost and
	 * targetPort elements are rewritten, a missing tag is reported and skipped, and the file is
	 * always saved back. Otherwise a fresh session is built from a fixed template and written to
	 * prmVRSFile.
	 */
	public static void updateWSVRS(String lsExportFilePath, String prmVRSFile) {
		try {
			
			File beVRSFileExist = new File(prmVRSFile);
			if (beVRSFileExist.exists()) {
				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities from the session file
				docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docFactory.setExpandEntityReferences(false);
				DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
				Document vrsDoc = docBuilder.parse(prmVRSFile);
				
				Node ndExportFileTag = vrsDoc.getElementsByTagName("exportFile").item(0);
				if (ndExportFileTag == null) {
					System.out.println("Tag 'exportFile' is missing in " + prmVRSFile);
				}
				else {
					ndExportFileTag.setTextContent(lsExportFilePath);
				}
	
				Node ndlistenPort = vrsDoc.getElementsByTagName("listenPort").item(0);
				if (ndlistenPort == null) {
					System.out.println("Tag 'listenPort' is missing in " + prmVRSFile);
				}
				else {
					ndlistenPort.setTextContent(listenPort);
				}
	
				Node ndtargetHost = vrsDoc.getElementsByTagName("targetHost").item(0);
				if (ndtargetHost == null) {
					System.out.println("Tag 'targetHost' is missing in " + prmVRSFile);
				}
				else {
					ndtargetHost.setTextContent(lstargetHost);
				}
	
	
				Node ndtargetPort = vrsDoc.getElementsByTagName("targetPort").item(0);
				if (ndtargetPort == null) {
					System.out.println("Tag 'targetPort' is missing in " + prmVRSFile);
				}
				else {
					ndtargetPort.setTextContent(lstargetPort);
				}
				
				// write the content into xml file
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				DOMSource source = new DOMSource(vrsDoc);
				StreamResult result = new StreamResult(new File(prmVRSFile));
				transformer.transform(source, result);
			}
			else {
				// Values are inserted unescaped, so a port or host containing < or & makes the
				// parse below fail; the inner catch then prints the error and no file is written.
				String vrsString = 
				"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>" +
				"<RecordingSession asObject=\"true\" leaf=\"LOOSE\" nonLeaf=\"WIDE\"> \n" +
				"<Protocol type=\"com.itko.lisa.vse.stateful.protocol.http.HttpProtocolHandler\"> \n" +
				"<Transport allAreStateless=\"true\" asObject=\"true\"> \n" +
				"<exportFile>" + lsExportFilePath + "</exportFile> \n" +
				"<RequestSide> \n" +
				"<Protocol type=\"com.itko.lisa.vse.stateful.protocol.ws.WSSOAPProtocolHandler\"> \n" +
				"</Protocol> \n" +
				"</RequestSide> \n" +
				"</Transport> \n" +				
				"<listenPort>" + listenPort + "</listenPort> \n" +
				"<targetHost>" + lstargetHost + "</targetHost> \n" +
				"<targetPort>" + lstargetPort + "</targetPort> \n" +
				"<allowDups>true</allowDups> \n" +
				"<useGateway>true</useGateway> \n" +
				"<ssl toClient=\"false\" toServer=\"true\"/><keystoreFile/> \n" +
				"<keystorePWEnc>f5504e2d23a7888253a27e8ef52607d8</keystorePWEnc> \n" +
				"<basePath>/</basePath> \n" +
				"</Protocol> \n" +
				"</RecordingSession>";
				
				
					// Parsing the template and writing it through a transformer means only
					// well-formed XML reaches the file.
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				    try {
				        DocumentBuilder builder = factory.newDocumentBuilder();
				        Document document = builder.parse(new InputSource(new StringReader(vrsString)));
				        
				        TransformerFactory tranFactory = TransformerFactory.newInstance();
				        Transformer aTransformer = tranFactory.newTransformer();
				        
				        Source src = new DOMSource(document);
				        Result dest = new StreamResult(new File(prmVRSFile));
				        aTransformer.transform(src, dest);				        
				    } catch (Exception e) {
				        e.printStackTrace();
				    }	
				
			}		
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (TransformerException tfe) {
			tfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (SAXException sae) {
			sae.printStackTrace();
		}
	}

	/**
	 * Updates an existing Java session file: TargetAgents takes the target host and exportFile the
	 * new export path. The file is saved only when exportFile exists, so a TargetAgents change is
	 * lost when that tag is missing. A missing session file is reported, and no new one is
	 * created.
	 */
	public static void updateJavaVRS(String lsExportFilePath, String prmVRSFile) {
		try {
			
			File beVRSFileExist = new File(prmVRSFile);
			if (beVRSFileExist.exists()) {
				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities from the session file
				docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docFactory.setExpandEntityReferences(false);
				DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
				Document vrsDoc = docBuilder.parse(prmVRSFile);
				
				Node ndExportFileTag = vrsDoc.getElementsByTagName("exportFile").item(0);
				Node ndTargetAgentsTag = vrsDoc.getElementsByTagName("TargetAgents").item(0);
	
				if (ndTargetAgentsTag == null) {
					System.out.println("Tag 'TargetAgents' is missing in " + prmVRSFile);
				}
				else {
					ndTargetAgentsTag.setTextContent(lstargetHost);
				}
	
	
				if (ndExportFileTag == null) {
					System.out.println("Tag 'exportFile' is missing in " + prmVRSFile);
				}
				else {
					ndExportFileTag.setTextContent(lsExportFilePath);
					
					// write the content into xml file
					TransformerFactory transformerFactory = TransformerFactory.newInstance();
					Transformer transformer = transformerFactory.newTransformer();
					DOMSource source = new DOMSource(vrsDoc);
					StreamResult result = new StreamResult(new File(prmVRSFile));
					transformer.transform(source, result);
				}
			}		
			else {
				System.out.println("VRS File not exist : " + prmVRSFile);
			}
			
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (TransformerException tfe) {
			tfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (SAXException sae) {
			sae.printStackTrace();
		}
	}

	/**
	 * Clears backendList, then fills it from beList in the working directory with one trimmed line
	 * per entry. Returns true whenever the file exists, even if opening it fails and the list
	 * stays empty.
	 */
	private static boolean getBEList() {

		boolean isBeListFound = false;
		
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(folderFormat);
		strDateTime = "\\" + sdf.format(date);
		strDateTimeEJB = sdf.format(date);
		backendList.clear();

		File beListFile = new File(lsCurrentDir + "/" + "beList");
		if (beListFile.exists()) {
			try {
				Scanner beListScanner = new Scanner(beListFile);
				while (beListScanner.hasNextLine()) {
					backendList.add(beListScanner.nextLine().trim());				
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			isBeListFound = true;
		}
		else {
			System.out.println("'beList' file missing...");
			isBeListFound =  false;
		}
		
		return isBeListFound;
	}
}
