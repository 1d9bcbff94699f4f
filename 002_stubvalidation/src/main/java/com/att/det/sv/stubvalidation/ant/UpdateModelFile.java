/*
 * Rewrites files ending in .vsm in place under a fixed project folder. For each subfolder whose
 * name starts with a digit, it sets the target agent in every model in the JAVA folder and the
 * listen port in every model in the WEBSERVICES folder. main first fills the static backendList
 * with name:port pairs, then walks the folders and calls the two update methods. Each method
 * parses a file with DOM, changes the first matching element and writes the whole document back to
 * the same path. initializeVariables must run before updatePortIDInWSModel, or no port ever
 * matches.
 */
package com.att.det.sv.stubvalidation.ant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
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
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class UpdateModelFile {
	/**
	 * Entries are NAME:PORT. updatePortIDInWSModel splits each entry on ':' and compares NAME with
	 * the model file name's prefix. Only initializeVariables fills this list.
	 */
	private static List<String> backendList = new ArrayList<String>();
	/**
	 * These three hold scratch values that updatePortIDInWSModel overwrites for each file and
	 * backend entry. They carry nothing from one call to the next.
	 */
	private static String backendName;
	private static String backendFileName;
	private static String listenPort;
	/**
	 * Every JAVA model gets this as the text of its TargetAgents element.
	 */
	private static String lsDeployToAgentName = "cef14Agent";
	/**
	 * Root folder; main looks for the VServices subfolder beneath it.
	 */
	static String lsLisaProjectHome = "C:/stubbing/branches/b1508/1508_p1_Grid_On/1508_myATT_Validation_GridOn/1508_myATT_Validation_GridOn";
	static String lsDateFolder = "";
	static String lsJAVA = "JAVA";
	static String lsWEBSERVICES = "WEBSERVICES";
	static String lsVServicesPath = "VServices";
	/**
	 * Set either flag to false to skip the JAVA or the WEBSERVICES pass in main.
	 */
	static  boolean blnUpdateWEB = true;
	static  boolean blnUpdateEJB = true;
	
	public static void main(String[] args) {
		initializeVariables(); 
		System.out.println("Folder Path : " + lsLisaProjectHome + "/" + lsVServicesPath);
		File fileVServices	= new File( lsLisaProjectHome + "/" + lsVServicesPath);
		// If the VServices folder is absent, nothing changes and main prints only the folder path
		// and the done line.
		if( fileVServices.exists()) {
			for(File fileDateWise : fileVServices.listFiles()) {
				// Only directories whose name starts with a digit count as date folders; plain
				// files and other folders are skipped.
				if(fileDateWise.isDirectory() && Character.isDigit(fileDateWise.getName().charAt(0))) {
					if(blnUpdateEJB) {
						updateAgentNameInJavaModel(fileDateWise.getAbsolutePath() + "/" + lsJAVA);
					}
					if(blnUpdateWEB) {
						updatePortIDInWSModel(fileDateWise.getAbsolutePath() + "/" + lsWEBSERVICES);	
					}
				}
			}
		} 
		System.out.println("Done .... : ");
	
	}	
	
	/**
	 * Sets the first TargetAgents element of each .vsm file directly in paramFilePath to
	 * lsDeployToAgentName; subfolders are not searched. The try encloses the whole loop, so a
	 * parse or write error on one file is printed and the rest of that folder stays unchanged.
	 */
	public static synchronized void updateAgentNameInJavaModel(String paramFilePath) {
		try {
			File project = new File(paramFilePath);
			// A missing folder is skipped without a message, so main can call this for date
			// folders that have no JAVA subfolder.
			if (project.exists()) {
				for (File modelFile : project.listFiles()) {
					String lsFilename = modelFile.getAbsolutePath();
					// The extension test ignores case, so MODEL.VSM also qualifies.
					if (lsFilename.toLowerCase().endsWith(".vsm")) {
						if( modelFile.isFile()) { 
							DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
							// keep external entities and DTDs out of parsing
							docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
							DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
							Document vrsDoc = docBuilder.parse(modelFile.getAbsolutePath());
							Node ndTargetAgentsTag = vrsDoc.getElementsByTagName("TargetAgents").item(0);
							if (ndTargetAgentsTag == null) {
								System.out.println("Tag 'TargetAgents' is missing in " + lsFilename);
							} else {
								// setTextContent replaces all children of the element with a
								// single text node.
								ndTargetAgentsTag.setTextContent(lsDeployToAgentName);
								TransformerFactory transformerFactory = TransformerFactory.newInstance();
								// A transformer with no stylesheet copies the DOM as it is, so the
								// only change written out is the one above.
								Transformer transformer = transformerFactory.newTransformer();
								DOMSource source = new DOMSource(vrsDoc);
								// The output overwrites the source file.
								StreamResult result = new StreamResult(new File(lsFilename));
								transformer.transform(source, result);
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
	
	
	/**
	 * Sets the first listenPort element of each .vsm file to the port of the backend named by the
	 * file name's text before its first underscore. Files whose prefix matches no backendList
	 * entry are left untouched. As above, an error on one file ends the pass over that folder.
	 */
	public static synchronized void updatePortIDInWSModel(String paramFilePath) {
		try {
			File project = new File(paramFilePath);
			if (project.exists()) {
				for (File modelFile : project.listFiles()) {
					String lsFilename = modelFile.getAbsolutePath();
					if (lsFilename.toLowerCase().endsWith(".vsm")) {
						if( modelFile.isFile()) { 
							// Example: CSI_getProfile.vsm gives the prefix CSI, the entry CSI:8002
							// matches and 8002 is written. A name with no underscore keeps the
							// whole name, extension included, as its prefix.
							String[] arrFileName = modelFile.getName().split("_");
							backendFileName = arrFileName[0];
							for(int i=0; i<backendList.size(); i++){
								String[] backendNamePort = backendList.get(i).split(":");
								backendName = backendNamePort[0];
								listenPort = backendNamePort[1];
								// The comparison is exact but ignores case: the prefix BDS-CAAM
								// matches only BDS-CAAM:8022 and not BDS:8016.
								if(backendFileName.equalsIgnoreCase(backendName)){
									DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
									// keep external entities and DTDs out of parsing
									docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
									docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
									docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
									DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
									Document vrsDoc = docBuilder.parse(modelFile.getAbsolutePath());
									Node ndListenPortTag = vrsDoc.getElementsByTagName("listenPort").item(0);
									if (ndListenPortTag == null) {
										System.out.println("Tag 'Listen Port' is missing in " + lsFilename);
										// Once a matching file has been handled, the scan over
										// backends stops, whether or not the file had the tag.
										break;
									} else {
										ndListenPortTag.setTextContent(listenPort);
										TransformerFactory transformerFactory = TransformerFactory.newInstance();
										Transformer transformer = transformerFactory.newTransformer();
										DOMSource source = new DOMSource(vrsDoc);
										StreamResult result = new StreamResult(new File(lsFilename));
										transformer.transform(source, result);
										break;
									}
									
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
	
	
	/**
	 * Empties and refills backendList; clearing first means repeated calls add no duplicates. Each
	 * entry must hold exactly one ':' between name and port.
	 */
	private static void initializeVariables() {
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
