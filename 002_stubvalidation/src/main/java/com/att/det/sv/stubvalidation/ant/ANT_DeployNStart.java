/*
 * Deploys and starts service models by running start scripts found in per-protocol folders. main
 * first calls the platform class for the detected OS, then reads paths, the date, the agent name,
 * the protocol list and the merge setting from ConfigReader into static fields. For each protocol
 * folder that exists, it rewrites the TargetAgents value in JAVA models and runs
 * deployStartAll.bat on Windows or deployStartAll.sh elsewhere. The scripts come either from the
 * dated VServices folder, plus COMMON when enabled, or from the MERGED folder. The model-rewriting
 * methods read static state, so lsDeployToAgentName must be set, and backendList filled by
 * initializeVariables, before they are called.
 */
package com.att.det.sv.stubvalidation.ant;

import com.att.det.sv.stubvalidation.util.ConfigReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ANT_DeployNStart {
	private static final String SECTION_GlobalSetting = "GlobalSetting";
	private static final String KEY_projPath = "projPath";
	private static final String SECTION_ANTProcess = "ANTProcess";
	private static final String KEY_DeployToAgentName = "DeployToAgentName";
	private static final String KEY_DeployCommon = "DeployCommon";
	private static final String SECTION_PostProcess = "PostProcess";
	private static final String KEY_projPathTarget = "projPathTarget";
	private static final String KEY_ProtocolType = "ProtocolType";
	private static final String SECTION_MERGEProcess = "MERGEProcess";
	private static final String KEY_MERGEPath = "MERGEPath";
	private static final String KEY_DeployMERGED = "DeployMERGED";
	static String lsLisaProjectHome = "";
	static String lsLisaProjectName = "";
	static String lsVServicesPath = "";
	static String lsVServicesPathCommon="";
	static String lsVServices = "VServices";
	static String lsVServicesVal="VServices_Validation";
	private static final String startFile = "deployStartAll";
	private static final String stopFile = "removeStopAll";
	/**
	 * Six-digit MMddyy folder name taken from today's date, or the configured ProcessDate when
	 * SystemDate is false; it forms the dated level of the VServices path.
	 */
	private static String fileDate;
	/**
	 * Set at the start of main from the os.name property; it picks the .bat or .sh form of each
	 * script.
	 */
	private static Boolean isWindowOS;
	private static final String KEY_SystemDate = "SystemDate";
	private static final String KEY_ProcessDate = "ProcessDate";
	private static String blnIsSystemDate = "";
	private static String lsDateOfRecording = "";
	private static String lsDeployToAgentName;
	private static String lsProtocolType;
	private static String lsMERGEPath;
	private static String lsDeployMERGED;
	private static String lsDeployCommon;
	private static String backendName;
	private static String backendFileName;
	private static String listenPort;
	/**
	 * Entries of the form NAME:PORT, filled by initializeVariables and read by
	 * updatePortIDInWSModel, which splits each entry on the colon.
	 */
	private static List<String> backendList = new ArrayList<String>();

	/**
	 * Compared against a lowercased path, so .VSM and .vsm both match.
	 */
	private final static String FILE_TEXT_EXT = ".vsm";
	static String lsWEBSERVICES = "WEBSERVICES";
	private static String pathOfProjectTarget;

	/**
	 * Order matters here: the paths and the agent name must be read before any folder is
	 * processed, because the helper methods read them from static fields.
	 */
	public static void main(String[] args) {
		String OS = System.getProperty("os.name").toLowerCase();
		if (OS.indexOf("win") >= 0) {
			isWindowOS = true;
			ANTWindow.main();
		} else {
			isWindowOS = false;
			ANTLinux.main();

		}
		initializeVariables();
		lsLisaProjectHome = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_projPath);
		pathOfProjectTarget = ConfigReader.getConfigProperty(SECTION_PostProcess, KEY_projPathTarget);
		// There are two roots: COMMON models live under projPath/VServices_Validation, and dated
		// models under projPathTarget/VServices. For example, a target of /t gives
		// /t/VServices/<fileDate>/JAVA.
		lsVServicesPathCommon= lsLisaProjectHome +"/"+ lsVServicesVal;
		lsVServicesPath = pathOfProjectTarget +"/"+ lsVServices;
		System.out.println("lsVServicesPath="+lsVServicesPath);

		blnIsSystemDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_SystemDate);
		SimpleDateFormat dateformat = new SimpleDateFormat("MMddyy");
		System.out.println("blnIsSystemDate=" + blnIsSystemDate);
		fileDate = dateformat.format(new Date());
		// Only the word false, in any case, switches to ProcessDate; any other value keeps today's
		// date.
		if(blnIsSystemDate.equalsIgnoreCase("false"))
			fileDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ProcessDate);

		lsDeployToAgentName = ConfigReader.getConfigProperty(SECTION_ANTProcess, KEY_DeployToAgentName);
		lsDeployCommon = ConfigReader.getConfigProperty(SECTION_ANTProcess, KEY_DeployCommon);
		lsProtocolType = ConfigReader.getConfigProperty(SECTION_ANTProcess, KEY_ProtocolType);
		// Merged folders are looked up under MERGEPath/VServices/MERGED/<protocol>.
		lsMERGEPath = ConfigReader.getConfigProperty(SECTION_MERGEProcess, KEY_MERGEPath) + "/VServices";
		lsDeployMERGED = ConfigReader.getConfigProperty(SECTION_MERGEProcess, KEY_DeployMERGED);

		System.out.println("Model deployment Started.....");
		System.out.println("lsproject_Home " + pathOfProjectTarget);

		// String.split does not trim, so "JAVA, HTTP" yields a second entry with a leading space,
		// which then names a folder with that space.
		String[] arrProtocolType = lsProtocolType.split(",");
		System.out.println("arrProtocolType lenght " + arrProtocolType.length);
		// Only NO, in any case, selects the dated folders; any other DeployMERGED value takes the
		// merged branch.
		if (lsDeployMERGED.equalsIgnoreCase("NO")) {
			for (int i = 0; i < arrProtocolType.length; i++) {
				if(!lsVServicesPath.isEmpty()) {
					System.out.println("lsVServicesPath is empty "+lsVServicesPath);
					System.out.println(lsVServicesPath+"/"+fileDate+"/"+arrProtocolType[i]);
					// A protocol whose dated folder does not exist is skipped entirely, including
					// its COMMON counterpart.
					if (isFolderFileExist(lsVServicesPath+"/"+fileDate+"/"+arrProtocolType[i])) {
						// For JAVA, the COMMON models are rewritten as well, even when
						// DeployCommon is not YES; only running the COMMON script depends on that
						// setting.
						if (arrProtocolType[i].equalsIgnoreCase("JAVA")) {
							updateAgentNameInJavaModel(lsVServicesPath+"/"+fileDate+"/"+arrProtocolType[i]);
							updateAgentNameInJavaModel(lsVServicesPathCommon+"/COMMON/"+arrProtocolType[i]);
						}

						if (isWindowOS)
						{
							executeBATFile(lsVServicesPath+"/"+fileDate+"/"+arrProtocolType[i], startFile + ".bat");
							// The COMMON script runs after the dated one for the same protocol,
							// and only when DeployCommon is YES in any case.
							if(lsDeployCommon.equalsIgnoreCase("YES"))
								executeBATFile(lsVServicesPathCommon+"/COMMON/"+arrProtocolType[i], startFile + ".bat");
						}
						else {
							executeBATFile(lsVServicesPath+"/"+fileDate+"/"+arrProtocolType[i], startFile + ".sh");
							if(lsDeployCommon.equalsIgnoreCase("YES"))
								executeBATFile(lsVServicesPathCommon+"/COMMON/"+arrProtocolType[i], startFile + ".sh");
						}
					}
				}
				
			}
		} else {
			for (int i = 0; i < arrProtocolType.length; i++) {
				// The merged branch has no COMMON step: each existing MERGED/<protocol> folder has
				// its models rewritten (JAVA only) and its start script run.
				if (isFolderFileExist(lsMERGEPath + "/MERGED/" + arrProtocolType[i])) {
					if (arrProtocolType[i].equalsIgnoreCase("JAVA")) {
						updateAgentNameInJavaModel(lsMERGEPath + "/MERGED/" + arrProtocolType[i]);
					}

					if (isWindowOS)
						executeBATFile(lsMERGEPath + "/MERGED/" + arrProtocolType[i], startFile + ".bat");
					else
						executeBATFile(lsMERGEPath + "/MERGED/" + arrProtocolType[i], startFile + ".sh");

				}
			}
		}
	}

	/**
	 * Runs the script as a child process and copies its standard output to the console byte by
	 * byte, so the call returns only when the script closes its output. With whichPath /a/JAVA and
	 * deployStartAll.sh, the command is /a/JAVA/./deployStartAll.sh. Only standard output is read.
	 * An IOException from starting or reading is printed as its message rather than thrown.
	 */
	private static void executeBATFile(String whichPath, String whichFile) {
		Process process;
		int i = 0;
		try {

			// Passed to exec as one argument, so a path with spaces stays whole.
			String dosCmd = whichPath + "/./" + whichFile;

			System.out.println("Command : " + dosCmd);
			Runtime runtime = Runtime.getRuntime();
			process = runtime.exec(new String[] { dosCmd });
			InputStream is = process.getInputStream();
 
			while ((i = is.read()) != -1) {
				System.out.print((char) i);
			}
		} catch (IOException ep) {
			System.out.println(ep.getMessage());
		}

	}

	/**
	 * Returns true when the path exists as either a file or a directory; it does not check which.
	 */
	private static boolean isFolderFileExist(String prmFolderName) {
		boolean isExist = false;
		File file = new File(prmFolderName);
		if (file.exists()) {
			isExist = true;
		}
		return isExist;
	}

	/**
	 * Handles each regular file in the folder whose name ends in .vsm. It parses the file as XML,
	 * sets the text of the first TargetAgents element to lsDeployToAgentName, and writes the
	 * document back over the same file. External entities are turned off and entity references are
	 * not expanded. One try wraps the whole loop, so a parse or write error prints its stack trace
	 * and ends the run for the remaining files.
	 */
	public static synchronized void updateAgentNameInJavaModel(String paramFilePath) {
		try {
			File project = new File(paramFilePath);
			File[] modelFiles = project.listFiles();
			// Folder missing or unreadable
			if (modelFiles == null) {
				return;
			}
			for (File modelFile : modelFiles) {
				String lsFilename = modelFile.getAbsolutePath();
				if (lsFilename.toLowerCase().endsWith(FILE_TEXT_EXT)) {
					// A directory whose name ends in .vsm reaches the else branch and is reported,
					// not descended into.
					if (modelFile.isFile()) {
						DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
						docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						docFactory.setExpandEntityReferences(false);
						DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
						Document vrsDoc = docBuilder.parse(modelFile.getAbsolutePath());
						Node ndTargetAgentsTag = vrsDoc.getElementsByTagName("TargetAgents").item(0);
						// A model without TargetAgents is reported and left unchanged, and the
						// loop moves to the next file.
						if (ndTargetAgentsTag == null) {
							System.out.println("Tag 'TargetAgents' is missing in " + lsFilename);
							continue;
						}
						// setTextContent replaces every child node of the element with one text
						// node, so any nested elements under TargetAgents are dropped.
						ndTargetAgentsTag.setTextContent(lsDeployToAgentName);

						// write the content into xml file
						TransformerFactory transformerFactory = TransformerFactory.newInstance();
						Transformer transformer = transformerFactory.newTransformer();
						DOMSource source = new DOMSource(vrsDoc);
						StreamResult result = new StreamResult(new File(lsFilename));
						transformer.transform(source, result);
					} else {
						System.out.println("Model File not exist : " + lsFilename);
					}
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
	 * Handles each .vsm file whose name, before the first underscore, matches a backend name in
	 * backendList, ignoring case. It removes the Filter elements whose first dataProtocol text is
	 * the StubValidationDPH class name, sets the first listenPort element to that backend's port,
	 * and rewrites the file. Example: CSI_order.vsm has prefix CSI, matches CSI:8002, and gets
	 * listenPort 8002. A name with no underscore uses the whole name, extension included, as the
	 * prefix. A missing folder does nothing.
	 */
	public static synchronized void updatePortIDInWSModel(String paramFilePath) {

		try {
			File project = new File(paramFilePath);
			if (project.exists()) {
				File[] modelFiles = project.listFiles();
				for (File modelFile : modelFiles) {
					String lsFilename = modelFile.getAbsolutePath();
					if (lsFilename.toLowerCase().endsWith(FILE_TEXT_EXT)) {
						if (modelFile.isFile()) {
							String[] arrFileName = modelFile.getName().split("_");
							backendFileName = arrFileName[0];

							// The loop stops at the first matching backend, and a file matching
							// none is left untouched.
							for (int i = 0; i < backendList.size(); i++) {
								String[] backendNamePort = backendList.get(i).split(":");
								backendName = backendNamePort[0];
								listenPort = backendNamePort[1];

								// The whole prefix is compared, so BDS-CAAM_x.vsm matches BDS-CAAM
								// and not BDS.
								if (backendFileName.equalsIgnoreCase(backendName)) {
									DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
									docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
									docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
									docFactory.setExpandEntityReferences(false);
									DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
									Document vrsDoc = docBuilder.parse(modelFile.getAbsolutePath());

									NodeList ndFilter = vrsDoc.getElementsByTagName("Filter");
									// Remove Filters having dataProtocol as StubValidationDPH
									// (walk backwards: the NodeList is live and shrinks on removal)
									for (int j = ndFilter.getLength() - 1; j >= 0; j--) {
										Element elFilter = (Element) ndFilter.item(j);
										Element elDataProtocol = (Element) elFilter.getElementsByTagName("dataProtocol").item(0);
										String svDPH = "com.itko.lisa.ext.vse.StubValidationDPH";
										String svDPHText = elDataProtocol.getTextContent();
										if (svDPHText.equals(svDPH)) {
											elFilter.getParentNode().removeChild(elFilter);
										}
									}

									Node ndListenPortTag = vrsDoc.getElementsByTagName("listenPort").item(0);
									// Without a listenPort element, the break skips the write, so
									// the Filter removals above are discarded and the file stays
									// as it was.
									if (ndListenPortTag == null) {
										System.out.println("Tag 'Listen Port' is missing in " + lsFilename);
										break;
									}
									ndListenPortTag.setTextContent(listenPort);

									// write the content into xml file
									TransformerFactory transformerFactory = TransformerFactory.newInstance();
									Transformer transformer = transformerFactory.newTransformer();
									DOMSource source = new DOMSource(vrsDoc);
									StreamResult result = new StreamResult(new File(lsFilename));
									transformer.transform(source, result);
									break;
								}
							}
						} else {
							System.out.println("Model File not exist : " + lsFilename);
						}
					}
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

	// Method to initialize listen port for backends
	private static void initializeVariables() {
		// Clearing first means repeated calls leave exactly these twenty entries rather than
		// duplicates.
		backendList.clear();
		backendList.add("MPS:8001");
		backendList.add("CSI:8002");
		backendList.add("EDP:8003");
		backendList.add("VRI:8004");
		backendList.add("SDP:8005");
		backendList.add("TGUARD:8007");
		backendList.add("YODA:8009");
		backendList.add("DLC:8013");
		backendList.add("ICBT:8014");
		backendList.add("AMNQ:8015");
		backendList.add("BDS:8016");
		backendList.add("XI:8017");
		backendList.add("SPD:8018");
		backendList.add("EFC:8019");
		backendList.add("ROAR:8020");
		backendList.add("BCAM:8021");
		backendList.add("BDS-CAAM:8022");
		backendList.add("BIM:8023");
		backendList.add("MRE:8024");
		backendList.add("UM:8025");
	}
}
