/*
 * Rewrites recorded service images so that each keeps only the transactions whose TXIDs pass a
 * check against the stub-validation database. main loads two TXID maps from the database. It then
 * picks either one date folder or every digit-named date folder under the VServices target.
 * ProcessForSingleDate walks each backend subfolder's Images directory and hands each .vsi file to
 * the WEBSERVICES or JAVA reader. Each reader moves the source into Images/Original, reads it from
 * there, moves a TXID request argument into request metadata along with the mapped values, and
 * writes the filtered image back under the source's old path. Static fields carry the maps and the
 * current file path between these calls, so the maps must be loaded before any folder is
 * processed.
 */
package com.att.det.sv.stubvalidation.vsiext;

import com.att.det.sv.stubvalidation.db.TransactionData;
import com.att.det.sv.stubvalidation.db.getMappedTransactions;
import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.itko.lisa.vse.stateful.model.Request;
import com.itko.lisa.vse.stateful.model.Response;
import com.itko.lisa.vse.stateful.model.ServiceImage;
import com.itko.lisa.vse.stateful.model.Transaction;
import com.itko.lisa.vse.stateful.model.TransactionNode;
import com.itko.lisa.vse.stateful.model.xml.ServiceImageContext;
import com.itko.util.ParameterList;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CopyOfCommonExtractTXIDVsiToVsi 
{
	/**
	 * Section and key names looked up through ConfigReader; a SECTION constant picks the group and
	 * a KEY constant picks the entry within it.
	 */
	private final static String SECTION_GlobalSetting = "GlobalSetting";
	private final static String SECTION_PostProcess = "PostProcess";
	private final static String KEY_projPathTarget = "projPathTarget";	
	
	private final static String KEY_ExtractCompleteProject = "ExtractCompleteProject";	
	private final static String KEY_projPath = "projPath";	
	private final static String KEY_ProcessDate = "ProcessDate";
	private final static String KEY_SystemDate = "SystemDate";

	private final static String SECTION_StubDataBase = "StubDataBase";
	private final static String KEY_StubDataBaseURL = "StubDataBaseURL";
	private final static String KEY_StubDataBaseUSERID = "StubDataBaseUSERID";
	private final static String KEY_StubDataBaseBPASSWORD = "StubDataBaseBPASSWORD";	
	private final static String FolderJAVA = "/JAVA";
	private final static String FolderWEBSERVICES = "/WEBSERVICES";
	private final static String FolderImages = "/Images";
	private final static String FolderRawTraffic = "/RawTraffic";
	private static List<String> backendList = new ArrayList<String>();
	private static String outPutFilePath = "";
	/**
	 * Name of the date folder under VServices: today's date, the configured date, or in
	 * full-project mode each scanned folder name in turn.
	 */
	private static String lsProcessDate = "";
	private static String lsSystemDateFlag = "";
	/**
	 * Path the image had in Images before it was moved. Readers write the filtered image to this
	 * path and, on failure, rename the moved source back to it.
	 */
	private static String lsVSIExtractedFile = "";
	
	private static final String imageFolder = "Images";
	private static String lsVServicesValidation = "VServices_Validation";
	private static String lsVServices = "VServices";
	/**
	 * Any request argument whose name contains this text, ignoring case, is treated as the TXID
	 * carrier. The same text is the metadata key that holds the full TXID value.
	 */
	private static final String lsSTUB_VALIDATION_KEY_TXID = "STUB_VALIDATION_KEY_TXID";
	private static String lsAllExcelFiles = "AllExcelFiles";
	private static String lsExtractCompleteProject = "";
	private static String pathOfProjectTarget;

	
	/**
	 * Every four-part TXID seen by the JAVA reader. The list is static and never cleared, so it
	 * grows across all files and dates in a run.
	 */
	private static ArrayList<String> TxIDListForBackend = new ArrayList<String>();

	/**
	 * TXID to script, login and release data from getTXID. A hit here keeps the transaction and
	 * fills its metadata.
	 */
	private static Map<String, TransactionData> TXDMap = new HashMap<String, TransactionData>();
	/**
	 * All known TXIDs from getAlltxs. An ID that is present here but absent from TXDMap causes its
	 * transaction to be dropped.
	 */
	private static Map<String, String> AllTXs = new HashMap<String, String>();

	static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	static DocumentBuilder builder;
	static Document vsiDom;

	public static void main(String[] args) 
	{
		
		pathOfProjectTarget = ConfigReader.getConfigProperty(SECTION_PostProcess, KEY_projPathTarget);
		lsSystemDateFlag = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_SystemDate);
		
		outPutFilePath = pathOfProjectTarget + "/" + lsVServices;
		System.out.println("outPutFilePath" + outPutFilePath);
		
		if (lsSystemDateFlag.equalsIgnoreCase("TRUE")) {
			// Process Date from System Date
			SimpleDateFormat sdf = new SimpleDateFormat("MMddyy");
			// MMddyy gives six digits (month, day, two-digit year), so the result matches
			// digit-named date folders.
			lsProcessDate = sdf.format(new Date());
		} else {
			// Process Date from configuration
			lsProcessDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ProcessDate);
		}
		// Only YES, in any case, switches to scanning every date folder; any other value processes
		// lsProcessDate alone.
		lsExtractCompleteProject = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ExtractCompleteProject);
	
		
		// If either lookup throws, the run stops before any image is moved or rewritten.
		try {
			// Call DB Connection
			TXDMap = getMappedTransactions.getTXID();
			AllTXs = getMappedTransactions.getAlltxs();
			System.out.println("Total TXId :" + TXDMap.size());
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}		

		if (lsExtractCompleteProject.equalsIgnoreCase("YES")) {
			 
			
			//Extract whole folder, let us pick up one day at a time.
			//First step extract Dates
			File fileVServices = new File(outPutFilePath);
			if (fileVServices.exists()) {
				
				//this is date wise File extraction.
				for (File fileDateWise : fileVServices.listFiles()) {
					// Only directories whose names start with a digit count as date folders, so
					// any other entries under VServices are passed over.
					if (fileDateWise.isDirectory() && (Character.isDigit(fileDateWise.getName().charAt(0)))) {
						
						//ProcessForSingleDate that folder.
						lsProcessDate=fileDateWise.getName();
						ProcessForSingleDate(outPutFilePath+"/"+lsProcessDate);
					}	
					
				}
			}
		} else {

		// In single-date mode, a date folder that does not exist is simply not processed, because
		// ProcessForSingleDate checks for it first.
		ProcessForSingleDate(outPutFilePath+"/"+lsProcessDate);
		}
		System.out.println("Process Completed ....");

	}// end main

	/**
	 * Handles one date folder. Each backend subfolder is visited, and its Images directory is
	 * processed only while Images/Original is absent.
	 */
	private static void ProcessForSingleDate(String vsiFilePathDate) {

		String lsVSIFiletoRead="";
		
		System.out.println("Stage -1"+vsiFilePathDate);
		File dateWisefolder = new File(vsiFilePathDate);

		if (dateWisefolder.exists() && dateWisefolder.isDirectory()) {

			// this is Folder wise File extraciton.
			for (File Subfolder : dateWisefolder.listFiles()) {

				if (Subfolder.isDirectory()) {

					File vsiOriginalDir;
					
					String BackEndType = Subfolder.getName();
					
					// moveVSIFile creates Original when it moves the first image. This check runs
					// once per backend folder, before the image loop, so every image listed in
					// that folder is still handled in the same run.
					vsiOriginalDir=new File(dateWisefolder.getPath() + "/" + BackEndType+ "/" + imageFolder + "/Original");
					
					// An existing Original folder means this date was already extracted
					if (!vsiOriginalDir.exists()) {
					
					File imgFiles = new File(dateWisefolder.getPath() + "/" + BackEndType+ "/" +imageFolder + "/");

						if (imgFiles.exists()) {
							
							// The listing is taken before any move, so the Original directory
							// created during the loop is not in it. The isFile check also skips
							// any subdirectories.
							File[] listOfImages = imgFiles.listFiles();
							for (File vsiFile : listOfImages) {
								
								if (vsiFile.isFile()) {
									
									if (getFileExtension(vsiFile)) {
										
										 // Backend folders named neither WEBSERVICES nor JAVA,
										 // ignoring case, get no reader, so their images stay
										 // where they are.
										 lsVSIFiletoRead=vsiFile.getPath();
										//Pick the reader by backend folder type.
										if (BackEndType.equalsIgnoreCase("WEBSERVICES")) {
											 readImageFileSDKWEB(lsVSIFiletoRead);}
										else if (BackEndType.equalsIgnoreCase("JAVA")) {											
											 readImageFileSDKEJB(lsVSIFiletoRead);
										}
										
									} // vsi file

								}

							}
						}
					}
					else
						System.out.println("Extraction already done ... Original Folder having Original imagefiles ...."+vsiFilePathDate);
				}
			}

		}

	}// end ProcessForSingleDate

	/**
	 * Filters a JAVA backend image. The rebuilt image holds only stateless nodes with at least one
	 * kept specific. CAAM images take the TXID from the first request argument and others from the
	 * last. Kept specifics get the full TXID plus SCRIPT_ID, LOGINDATA and RELEASE as metadata,
	 * with EMPTY for all three when the ID has no mapping.
	 */
	private static void readImageFileSDKEJB(String vsiFilePath) {
		boolean isCAAM = false;
		int whichField = 0;

		// Saved before the move so the result can be written to, and on error restored to, the
		// path the source came from.
		lsVSIExtractedFile = vsiFilePath;
		// Now move existing VSI to ../Images/Original
		vsiFilePath = moveVSIFile(vsiFilePath);

		boolean isTransactionFound = false;
		String lsTXIDNameSpesific = "";
		String lsTXIDValue = "";
		String lsTXIDPNameSpesific = "";
		String lsTXIDPValue = "";

		// The image is read only if the path returned by moveVSIFile exists.
		if (checkforFileExists(vsiFilePath)) {
			try {

				ServiceImage si = ServiceImageContext.readServiceImage(vsiFilePath);
				ServiceImage newSi = new ServiceImage();

				// The name part before the first underscore decides the layout; a name such as
				// CAAM_Orders, in any case, marks the image as CAAM.
				String lsCAAMArr[] = si.getName().split("_");
				if (lsCAAMArr.length >= 0) {
					if (lsCAAMArr[0].equalsIgnoreCase("CAAM")) {
						isCAAM = true;
					}
				}

				// The new image copies the source's name, version and fallback responses for
				// unknown requests. Only stateless nodes are added to it below.
				newSi.setName(si.getName());
				newSi.setCreated(new Date());
				newSi.setNotes("This service image generated using Extracted transactions from the " + si.getName()
						+ ":" + si.getId());
				newSi.setLastModified(new Date());
				newSi.setVersion(si.getVersion());
				newSi.setUnknownConversationalRequestResponse(si.getUnknownConversationalRequestResponse());
				newSi.setUnknownStatelessRequestResponse(si.getUnknownStatelessRequestResponse());

				List<TransactionNode> stTxs = si.getStatelessTransactions();
			
				//stateless transactions from source service image
				for (TransactionNode tn : stTxs) {
					
					//making spesifics from source service image
					List<Transaction> spTxs = tn.getSpecifics();
					CustomTransactionNode newTn = null;
					Request metaReq = tn.getRequest();
					//Metadata
					if (metaReq.getArguments().size() > 0) {
						// CAAM images carry the TXID first, others last
						if (isCAAM) {
							whichField = 0;
						} else {
							// For non-CAAM images the TXID is the last argument; for example, with
							// three arguments, index 2 is checked.
							whichField = metaReq.getArguments().size() - 1;
						}
						
						lsTXIDPNameSpesific = metaReq.getArguments().get(whichField).getName();
						lsTXIDPValue = metaReq.getArguments().get(whichField).getValue();	 			 
						if (lsTXIDPNameSpesific.toLowerCase().contains(lsSTUB_VALIDATION_KEY_TXID.toLowerCase())) {
							// The argument is removed from the source node's request, which later
							// becomes the new node's request, so the rewritten node request no
							// longer has the TXID argument.
							metaReq.getArguments().remove(whichField);
						}
						// Metadata end.
					}
					// specifics Loop
					for (Transaction tx : spTxs) {
						Request req = tx.getRequest();
						Request EJBReqArg = tx.getRequest();
						if (EJBReqArg.getArguments().size() > 0) {

							if (isCAAM) {
								whichField =0;
							} else {
								
								// Others carry the TXID in the last specific argument.
								whichField = EJBReqArg.getArguments().size() - 1;
							}							
							
							lsTXIDNameSpesific = EJBReqArg.getArguments().get(whichField).getName();
							lsTXIDValue = EJBReqArg.getArguments().get(whichField).getValue();
							
							if (lsTXIDNameSpesific.toLowerCase().contains(lsSTUB_VALIDATION_KEY_TXID.toLowerCase())) {
								EJBReqArg.getArguments().remove(whichField);
							}

							// A TXID value needs at least five underscore-separated parts. For
							// example, A_B_C_D_E gives the lookup ID A_B_C_D, and the fifth and
							// later parts are ignored. Values with fewer parts leave the specific
							// out.
							String[] lsActualTransactionSplit = lsTXIDValue.split("_");
							String lsActualTransactionID = "";
							
							
							
							if (lsActualTransactionSplit.length >= 5) {
								
								lsActualTransactionID = lsActualTransactionSplit[0] + "_"
										+ lsActualTransactionSplit[1] + "_" + lsActualTransactionSplit[2] + "_"
										+ lsActualTransactionSplit[3];
								
								TxIDListForBackend.add(lsActualTransactionID);
								//Skip transactions known in AllTXs but not mapped in TXDMap.
								if (TXDMap.containsKey(lsActualTransactionID) || !AllTXs.containsKey(lsActualTransactionID)) {
								
									isTransactionFound=true;
								
									// CurrentTXID
									ParameterList pList = new ParameterList();
									// The metadata holds the full original value under the marker
									// key, not the shortened four-part ID.
									pList.setParameterValue(lsSTUB_VALIDATION_KEY_TXID, lsTXIDValue);

									TransactionData transactionData = TXDMap.get(lsActualTransactionID);
									if (transactionData != null) {
										pList.setParameterValue("SCRIPT_ID", transactionData.getScriptId());
										pList.setParameterValue("LOGINDATA", transactionData.getLoginData());
										pList.setParameterValue("RELEASE", transactionData.getRelease());
									} else {
										// This branch runs when TXDMap has no entry for the ID but
										// the transaction was still kept; the EMPTY placeholders
										// mark the missing mapping.
										pList.setParameterValue("SCRIPT_ID", "EMPTY");
										pList.setParameterValue("LOGINDATA", "EMPTY");
										pList.setParameterValue("RELEASE", "EMPTY");

									System.out.println("TXID Missing from FELOG Table VSI:" + si.getName() + " TXID:"
										+ lsActualTransactionID);
									}

									// Setting Metadata
									req.setMetaData(pList);
									System.out.println(":::After " + lsActualTransactionID);
								
									// The copy is taken after the argument was removed and the
									// metadata set, so it carries both. newTn is created on the
									// first kept specific, so a node with none is left out of the
									// new image.
									Transaction extractedTx = tx.createCopy();
									if (newTn == null) {
										newTn = new CustomTransactionNode();
									}
									extractedTx.setParentTransaction(newTn);
								}
							}
						}
					}
					// The new node gets copies of the source node's responses and reuses the
					// trimmed node request.
					if (newTn != null) {
						// for each Transaction extracted -- New Service Image
						for (Response response : tn.getResponses()) {
							newTn.addResponse(response.createCopy());
						}
						
						newTn.setRequest(metaReq);
						newSi.addStatelessTransaction(newTn);
					}
				} //stateless
				
				// The result goes to the old Images path while the unchanged source stays in
				// Original. An image with no kept nodes is still written, holding only the copied
				// header data.
				ServiceImageContext.writeXML(lsVSIExtractedFile, newSi);
				
			} catch (Exception ex) {
				// Any failure while reading, rebuilding or writing ends this file without writing
				// a result.
				System.out.println("ERROR occured :" + ex.getMessage());
				// Put the source image back in Images
				new File(vsiFilePath).renameTo(new File(lsVSIExtractedFile));
			}
			
			
			// This count is cumulative over the whole run because the list is static.
			System.out.println("TxIDListForBackend.add(lsActualTransactionID size" + TxIDListForBackend.size());
		}
    }// End EJB File Process
	
/**
 * Process for WEB	
 * @param vsiFilePath
 */
private static void readImageFileSDKWEB(String vsiFilePath) {
	
	// Does the same rebuild as the JAVA reader, with these differences: the TXID is always the
	// last argument, unmapped IDs get no SCRIPT_ID, LOGINDATA or RELEASE entries, the notes
	// mention the DB, and nothing is added to TxIDListForBackend.
	lsVSIExtractedFile = vsiFilePath;
	
	//Now move existing VSI to ../Images/Original
	vsiFilePath = moveVSIFile(vsiFilePath);
	
	 String lsTXIDNameSpesific = "";
	 String lsTXIDValue = "";
	 String lsTXIDPNameSpesific = "";
	 String lsTXIDPValue = "";
	 boolean isTransactionFound=false;

	if (checkforFileExists(vsiFilePath)) {
		try {

			ServiceImage si = ServiceImageContext.readServiceImage(vsiFilePath);
			ServiceImage newSi = new ServiceImage();
			
			newSi.setName(si.getName());
			newSi.setCreated(new Date());
			newSi.setNotes("This service image generated using Extracted transactions from the " + si.getName() + ":"
					+ si.getId() + " , based on the stubValidation DB data");
			newSi.setLastModified(new Date());
			newSi.setVersion(si.getVersion());
			newSi.setUnknownConversationalRequestResponse(si.getUnknownConversationalRequestResponse());
			newSi.setUnknownStatelessRequestResponse(si.getUnknownStatelessRequestResponse());

			List<TransactionNode> stTxs = si.getStatelessTransactions();

			for (TransactionNode tn : stTxs) {
				List<Transaction> spTxs = tn.getSpecifics();
				CustomTransactionNode newTn = null;

				Request metaReq = tn.getRequest();

				//Metadata
				if (metaReq.getArguments().size() > 0) {
				
					// Checks the last argument of the node request; for example, with four
					// arguments, index 3 is checked and removed if its name contains the marker.
					lsTXIDPNameSpesific = metaReq.getArguments().get(metaReq.getArguments().size()-1).getName();
					lsTXIDPValue = metaReq.getArguments().get(metaReq.getArguments().size()-1).getValue();
				
					if (lsTXIDPNameSpesific.toLowerCase().contains(lsSTUB_VALIDATION_KEY_TXID.toLowerCase())) {
						metaReq.getArguments().remove(metaReq.getArguments().size()-1);
					}
					
			    }// end Metadata

				// specifics Loop				
				for (Transaction tx : spTxs) {
					
					Request req = tx.getRequest();
					Request WEBReqArg = tx.getRequest();
					
					if (WEBReqArg.getArguments().size() > 0) {
					
						    // TXID is carried in the last argument
						    lsTXIDNameSpesific = WEBReqArg.getArguments().get(WEBReqArg.getArguments().size()-1).getName();
						    lsTXIDValue = WEBReqArg.getArguments().get(WEBReqArg.getArguments().size()-1).getValue();

						
							if (lsTXIDNameSpesific.toLowerCase().contains(lsSTUB_VALIDATION_KEY_TXID.toLowerCase())) {
								WEBReqArg.getArguments().remove(WEBReqArg.getArguments().size()-1);
							}
					}
							
	
							// Splitting and shortening work as in the JAVA reader: at least five
							// parts are needed, and the first four, joined by underscores, form
							// the lookup ID.
							String[] lsActualTransactionSplit = lsTXIDValue.split("_");
							String lsActualTransactionID = "";
							if (lsActualTransactionSplit.length >= 5) {
	
								lsActualTransactionID = lsActualTransactionSplit[0] + "_" + lsActualTransactionSplit[1]
										+ "_" + lsActualTransactionSplit[2] + "_" + lsActualTransactionSplit[3];
								//Skip transactions known in AllTXs but not mapped in TXDMap.
								if (TXDMap.containsKey(lsActualTransactionID) || !AllTXs.containsKey(lsActualTransactionID)) {
									
								// CurrentTXID
								ParameterList pList = new ParameterList();
								pList.setParameterValue(lsSTUB_VALIDATION_KEY_TXID, lsTXIDValue);
			
									TransactionData transactionData = TXDMap.get(lsActualTransactionID);
									// There is no else branch here, so an ID that was kept because
									// AllTXs lacks it gets only the TXID entry.
									if (transactionData != null) {
										pList.setParameterValue("SCRIPT_ID", transactionData.getScriptId());
										pList.setParameterValue("LOGINDATA", transactionData.getLoginData());
										pList.setParameterValue("RELEASE", transactionData.getRelease());
									
									}
								

								// Setting Metadata
								req.setMetaData(pList);
								System.out.println("TXID  Found: " + lsActualTransactionID);
								// The copy carries the trimmed request and its new metadata. It is
								// linked to a node that is created on the first kept specific.
								Transaction extractedTx = tx.createCopy();
								if (newTn == null) {
									newTn = new CustomTransactionNode();
								}
								extractedTx.setParentTransaction(newTn);
							
							}  //End Transaction Found Log
						}
				}
				// The node is added only if one of its specifics was kept, using copied responses
				// and the trimmed node request.
				if (newTn != null) {
					// for each Transaction extracted -- New Service Image
					for (Response response : tn.getResponses()) {
						newTn.addResponse(response.createCopy());
					}
					
					newTn.setRequest(metaReq);
					newSi.addStatelessTransaction(newTn);
				}
			}

			// The filtered image replaces the file at the old Images path; the source remains in
			// Original.
			ServiceImageContext.writeXML(lsVSIExtractedFile, newSi);
			
		} catch (Exception ex) {
			// If any step fails, the moved source is renamed back so Images still holds an image
			// under the old name.
			System.out.println("ERROR occured :" + ex.getMessage());
			// Put the source image back in Images
			new File(vsiFilePath).renameTo(new File(lsVSIExtractedFile));
			
		}

}  //File Path Checking

}//end Web Process

	
	/**
	 * Returns true only when the directory did not exist and mkdirs created it, including any
	 * missing parents. An existing directory gives false.
	 */
	private static boolean makeDirectory(String prmDirPath, String prmDirName) {
		boolean isDirCreated = false;

		String dirToCreate = prmDirPath + "/" + prmDirName;
		File file = new File(dirToCreate);
		
		if (!file.exists()) {
			isDirCreated = file.mkdirs();
		}
		return isDirCreated;
	}

	/**
	 * True when anything exists at the path, whether a file or a directory.
	 */
	private static boolean checkforFileExists(String checkThisFile) {
		File myVSIFile = new File(checkThisFile);
		boolean isFileExists = false;
		if (myVSIFile.exists()) {
			isFileExists = true;
		}
		return isFileExists;
	}
	
    // return Node Object.
    public static Node getNodeObj(Document vsiDoc, String xmlTag) {
    	// Compiles xmlTag as an XPath expression, evaluates it against vsiDoc and returns the
    	// first matching node. It returns null when nothing matches or when compiling or
    	// evaluating fails.
    	Node rtnNodeObj= null;
        try {
        	
        	XPathFactory xPathfactory = XPathFactory.newInstance();
            XPath xpath = xPathfactory.newXPath();
            XPathExpression expr = xpath.compile(xmlTag);
            NodeList lstNode = (NodeList) expr.evaluate(vsiDoc, XPathConstants.NODESET);
            rtnNodeObj= lstNode.item(0);
            
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        
        return rtnNodeObj;
    }
    
    /**
     * True only when the name has a dot that is not its first character and the text after the
     * last dot is vsi in any case. For example, a.VSI passes, while .vsi and a.vsi.bak do not.
     */
    private static boolean getFileExtension(File file) {
        String fileName = file.getName();
        if(fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0) {
	        	if ((fileName.substring(fileName.lastIndexOf(".")+1)).equalsIgnoreCase("vsi")) {
	        		return true;
	        	}			    
        		return false;
        }
        
        return false;
    }
	
	private static String moveVSIFile(String vsiFilePathName) {
		String newFilePath = "";

		File currentVsiFile = new File(vsiFilePathName);
		// Original sits beside the file; for the readers here, that is inside the Images folder.
		File vsiOriginalDir = new File(currentVsiFile.getParent() + "/Original");
		if (!vsiOriginalDir.exists()) {
			vsiOriginalDir.mkdirs();
		}

		// A simple way to move files:
		if (currentVsiFile.renameTo(new File(vsiOriginalDir, currentVsiFile.getName()))) {
			// if the file was moved, point at its new location
			currentVsiFile = new File(vsiOriginalDir.getPath() + "/" + currentVsiFile.getName());

			newFilePath = currentVsiFile.getPath();
		}

		// On success this is the file's path inside Original, which the readers then read from.
		return newFilePath;
	}

}// main
