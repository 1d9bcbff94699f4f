/*
 * Rewrites service image (.vsi) files so that their request templates and recorded requests no
 * longer carry STUB_VALIDATION_KEY_TXID arguments, then prints a per-image summary. main reads the
 * target path and date settings through ConfigReader and walks VServices/<date>/<backend>/Images
 * for one date folder or for every date folder. ProcessForSingleDate passes each .vsi file to the
 * WEBSERVICES or JAVA reader. Each reader first moves the original into an Original_From_PP
 * subfolder, reads it from there, and builds a new image that it writes back at the original path.
 * The static lsVSIExtractedFile carries that original path from the move to the write, and
 * transactionMap collects the summaries that main prints at the end.
 */
package com.att.det.sv.stubvalidation.vsiext;

import com.att.det.sv.stubvalidation.util.ConfigReader;
import com.itko.lisa.vse.stateful.model.Request;
import com.itko.lisa.vse.stateful.model.Response;
import com.itko.lisa.vse.stateful.model.ServiceImage;
import com.itko.lisa.vse.stateful.model.Transaction;
import com.itko.lisa.vse.stateful.model.TransactionNode;
import com.itko.lisa.vse.stateful.model.xml.ServiceImageContext;
import com.itko.util.Parameter;
import com.itko.util.ParameterList;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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

public class CommonRemovalTXIDVsiToVsi {

	/** Main Section Constants*/
	private static final String SECTION_GlobalSetting = "GlobalSetting";
	private static final String SECTION_PostProcess = "PostProcess";
	private static final String KEY_projPathTarget = "projPathTarget";
	private static final String KEY_ExtractCompleteProject = "ExtractCompleteProject";
	private static final String KEY_projPath = "projPath";
	private static final String KEY_ProcessDate = "ProcessDate";
	private static final String KEY_SystemDate = "SystemDate";
	private static final String SECTION_StubDataBase = "StubDataBase";
	private static final String KEY_StubDataBaseURL = "StubDataBaseURL";
	private static final String KEY_StubDataBaseUSERID = "StubDataBaseUSERID";
	private static final String KEY_StubDataBaseBPASSWORD = "StubDataBaseBPASSWORD";

	private static final String FolderJAVA = "/JAVA";
	private static final String FolderWEBSERVICES = "/WEBSERVICES";
	private static final String FolderImages = "/Images";
	private static final String FolderRawTraffic = "/RawTraffic";

	private static List<String> backendList = new ArrayList<String>();

	private static String projBasePath1 = "";
	private static String projPath1 = "";
	/**
	 * Root of the date folders, built in main as projPathTarget + "/VServices" before any date
	 * folder is processed.
	 */
	private static String outPutFilePath = "";
	/**
	 * Date folder name to process; in whole-project mode main overwrites it with each digit-led
	 * folder name in turn.
	 */
	private static String lsProcessDate = "";
	private static String lsSystemDateFlag = "";
	/**
	 * Original .vsi path of the image being processed; set before the move so the rebuilt image is
	 * written where the original was, or the original is renamed back there on failure.
	 */
	private static String lsVSIExtractedFile = "";
	private static final String imageFolder = "Images";
	private static String lsVServices = "VServices";
	private static String lsVServicesValidation = "VServices_Validation";
	private static final String lsSTUB_VALIDATION_KEY_TXID = "STUB_VALIDATION_KEY_TXID";
	private static String lsAllExcelFiles = "AllExcelFiles";

	private static String lsExtractCompleteProject = "";
	private static String pathOfProjectTarget ;

	private static ArrayList<String> TxIDList1 = new ArrayList<String>();

	// instance of document builder for building XmlDom from .vsi file
	static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	static DocumentBuilder builder;
	static Document vsiDom;
	
	/**
	 * Image name to summary text, filled by both readers and printed by main; an image processed
	 * later with the same name replaces the earlier entry.
	 */
	private static Map<String, String> transactionMap = new HashMap<String, String>();

	/**
	 * Entry point: strips the STUB_VALIDATION_KEY_TXID arguments from the
	 * service images and prints a per-image transaction report.
	 */

	public static void main(String[] args) {
		
		// Configuration must be read before anything else, since every later path is derived from
		// projPathTarget and the date settings.
		pathOfProjectTarget = ConfigReader.getConfigProperty(SECTION_PostProcess, KEY_projPathTarget);
		lsSystemDateFlag=ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_SystemDate);
		outPutFilePath=pathOfProjectTarget+"/"+lsVServices;
		System.out.println("outPutFilePath"+outPutFilePath);
		// A SystemDate of TRUE (any case) names today's folder as six digits, two each for month,
		// day and year; any other value takes the folder name from ProcessDate as configured.
		if (lsSystemDateFlag.equalsIgnoreCase("TRUE")) {
			SimpleDateFormat sdf = new SimpleDateFormat("MMddyy");
			lsProcessDate = sdf.format(new Date());
		} else {
			lsProcessDate=ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ProcessDate);
		}
		
		lsExtractCompleteProject=ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ExtractCompleteProject);
		// With ExtractCompleteProject set to YES, every subdirectory of VServices whose name
		// starts with a digit is treated as a date folder, in whatever order listFiles returns
		// them; any other value processes only the single lsProcessDate folder.
		if(lsExtractCompleteProject.equalsIgnoreCase("YES")){
			File destDir = new File(outPutFilePath);
			if (destDir.exists()) {
				File[] files = destDir.listFiles();		
				for (File fileDateWise : files) {
					if (fileDateWise.isDirectory()) {
						if (Character.isDigit(fileDateWise.getName().charAt(0))) {
							lsProcessDate=fileDateWise.getName();						
							ProcessForSingleDate(outPutFilePath+"/"+lsProcessDate);	
						}							
					}
				}  
			}
		}else{
			ProcessForSingleDate(outPutFilePath+"/"+lsProcessDate);	
		}
		
		System.out.println("Process Completed ....");
		// Report order follows HashMap iteration, so it is not the order in which the images were
		// processed.
		Iterator<Map.Entry<String, String>> it = transactionMap.entrySet().iterator();
		System.out.println("******************************Report******************************");
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();			
			System.out.println(entry.getKey() + " = " + entry.getValue());
			}
	}

	private static void ProcessForSingleDate(String vsiFilePathDate) {
		String lsVSIFiletoRead = "";	

		File destDirDate = new File(vsiFilePathDate);   
		if (destDirDate.exists() && destDirDate.isDirectory()) {
			File[] filesDateWiseBackendList = destDirDate.listFiles();	
			for (File Subfolder : filesDateWiseBackendList) {
				if (Subfolder.isDirectory()) {				
					String BackEndType=Subfolder.getName();				
					File imagesFolderPathOriginalBackEndWise = new File(destDirDate.getPath() + "/" + BackEndType +"/"+ "Images"+"/Original");
					File  VSIFilesListPathBackEndWise= new File(destDirDate.getPath() + "/" + BackEndType +"/"+ "Images"+"/");
					if (VSIFilesListPathBackEndWise.exists()) {
						File[] listOfImages = VSIFilesListPathBackEndWise.listFiles();
						for (File vsiFile : listOfImages) 
						{
							// isFile skips subfolders such as Original_From_PP, so images already
							// moved there are not picked up again in this walk.
							if (vsiFile.isFile() && getFileExtension(vsiFile) ) 
							{
								lsVSIFiletoRead=vsiFile.getPath();	
								if(BackEndType.equalsIgnoreCase("WEBSERVICES") )
								{
								   readImageFileSDKWEB(lsVSIFiletoRead);
								} 
								else if(BackEndType.equalsIgnoreCase("JAVA"))
								{
									readImageFileSDKEJB(lsVSIFiletoRead);
								}
							}
						}
					}
				}  
			} 
		}	
	}

	/**
	 * Handles JAVA images: the TXID is looked for in the first argument of CAAM images and in the
	 * last argument otherwise, and it counts transactions and "bad" ones for the report.
	 */
	@SuppressWarnings("unused")
	private static void readImageFileSDKEJB(String vsiFilePath) {
		
		boolean isCAAM =false;
		int whichField =0 ;
		String vsiFileName = null;
		
		int totalTransactions = 0;
		int failedTransactions =0;
		double  failedPercentage=0.0;
		
		lsVSIExtractedFile=vsiFilePath;

		//move existing VSI to Original_From_PP
		vsiFilePath=moveVSIFile(vsiFilePath);
		String lsTXIDNameSpecific = "";	
		String lsTXIDValue = "";

		String lsTXIDPNameSpecific = "";	
		String lsTXIDPValue = "";


		if(checkforFileExists(vsiFilePath)){
			System.out.println("vsiFileExist...............:" + vsiFilePath);
			try{
				ServiceImage si = ServiceImageContext.readServiceImage(vsiFilePath);
				
				ServiceImage newSi = new ServiceImage();
				

				// An image counts as CAAM when the part of its name before the first underscore is
				// CAAM in any case, e.g. "caam_Orders" gives true and "Orders" gives false.
				String[] lsCAAMArr = si.getName().split("_");
				if (lsCAAMArr.length >0) {
					if (lsCAAMArr[0].equalsIgnoreCase("CAAM")) {
						isCAAM = true;
					}
				}
				

				// The new image keeps the name, version and unknown-request responses of the
				// source; created and modified times are reset to now, and the notes record the
				// source name and id.
				newSi.setName(si.getName());
				newSi.setCreated(new Date());
				newSi.setNotes("This service image generated using Extracted transactions from the "+si.getName()+":"+si.getId());
				newSi.setLastModified(new Date());
				newSi.setVersion(si.getVersion());
				newSi.setUnknownConversationalRequestResponse(
						si.getUnknownConversationalRequestResponse());
				newSi.setUnknownStatelessRequestResponse(
						si.getUnknownStatelessRequestResponse());
				vsiFileName=newSi.getName();
				// loop through the stateless transactions and prune to create the
				// new signature
				List<TransactionNode> stTxs = si.getStatelessTransactions();
				
				for (TransactionNode tn : stTxs) {
					List<Transaction> spTxs = tn.getSpecifics();
					CustomTransactionNode newTn = null;
					
					// CAAM images carry the TXID in the first argument, others in the last
					Request metaReq=tn.getRequest();				
					// Strips the template's TXID argument by position: with arguments [a, b,
					// STUB_VALIDATION_KEY_TXID] a non-CAAM image checks index 2 and removes it,
					// while a CAAM image checks index 0 and keeps all three.
					if(metaReq.getArguments().size()>0){

						if(isCAAM==true) {
							whichField = 0;
						}else {
							whichField = metaReq.getArguments().size() - 1;
						}

						lsTXIDPNameSpecific = metaReq.getArguments().get(whichField).getName();
						lsTXIDPValue=metaReq.getArguments().get(whichField).getValue();
						if(lsTXIDPNameSpecific.toLowerCase().contains(lsSTUB_VALIDATION_KEY_TXID.toLowerCase())){
							metaReq.getArguments().remove(whichField);
						}
						
						
						
					}
					// Every specific transaction adds to the total, whether or not it carries a
					// TXID argument.
					for (Transaction tx : spTxs) {
						totalTransactions++;
						Request req = tx.getRequest();
						
						Request EJBReqArg = tx.getRequest();						
						if(EJBReqArg.getArguments().size()>0){
							if(isCAAM==true) {
								whichField = 0;
							}else {
								whichField = EJBReqArg.getArguments().size() - 1;
							}

							lsTXIDNameSpecific = EJBReqArg.getArguments().get(whichField).getName();
							lsTXIDValue=EJBReqArg.getArguments().get(whichField).getValue();
							// When the chosen argument's name contains the key in any case, the
							// argument is removed and its value is stored in the request's
							// metadata under STUB_VALIDATION_KEY_TXID; req and EJBReqArg refer to
							// the same request.
							if(lsTXIDNameSpecific.toLowerCase().contains(lsSTUB_VALIDATION_KEY_TXID.toLowerCase())){
								EJBReqArg.getArguments().remove(whichField);
								ParameterList pList = new ParameterList();
								pList.setParameterValue(lsSTUB_VALIDATION_KEY_TXID, lsTXIDValue);
								req.setMetaData(pList);
							}	
							
							// A transaction counts as bad when the value of the argument at the
							// chosen position is non-null and contains neither SESSIONID nor
							// LOGINID, e.g. "T100" counts and "SESSIONID_7" does not; this holds
							// even if that argument was not a TXID.
							if(lsTXIDValue != null && !lsTXIDValue.contains("SESSIONID")
									&& !lsTXIDValue.contains("LOGINID")) {
								failedTransactions++;
							}

						}
						
						// Remove STUB_VALIDATION_KEY_TXID from each template.
						Transaction extractedTx = tx.createCopy();
						// The copy is swept again by name, which removes key arguments at any
						// position, not only the one checked above.
						removeStubValidationTXID(extractedTx.getRequest());			
						// The first specific of a node creates the rebuilt node and strips the
						// template request once; that template is the same object as metaReq.
						if (newTn == null) {
							newTn = new CustomTransactionNode();
							
							// Remove STUB_VALIDATION_KEY_TXID from each template.
							removeStubValidationTXID(tn.getRequest());
						}
						// Copies are linked to a node built with duplicate specifics disallowed,
						// so two copies that become identical after stripping are not both kept.
						extractedTx.setParentTransaction(newTn);
					}

					// A node with no specifics never gets newTn and is left out of the rebuilt
					// image; otherwise its responses are copied and the stripped template becomes
					// the node's request.
					if (newTn != null) {
						for (Response response : tn.getResponses()) {
							newTn.addResponse(response.createCopy());
						}
						newTn.setRequest(metaReq);
						newSi.addStatelessTransaction(newTn);
					}
				}
				
				// Writing the modified service images back to the folder
				ServiceImageContext.writeXML(lsVSIExtractedFile, newSi);

			      // Summary text stored per image name; failedPercentage is never filled in.
			      String description = "Total Number of transactions: " + totalTransactions+  
			                       " Number of bad transaction : " +failedTransactions;	
			      
			     //storing details of VSI file and number of failed transactions in a MAP
			      transactionMap.put(vsiFileName,description);
				
			} catch (Exception ex) {
			
				// A failing image gets no report entry, and its moved original is put back in
				// Images.
				System.out.println("ERROR occured :" + ex.getMessage() );
				new File(vsiFilePath).renameTo(new File(lsVSIExtractedFile));
			}
		}
	}

	/**
	 * Names are collected first and removed in a second pass, so the index loop is not walking a
	 * list that shrinks under it; parameters with a null name are kept.
	 */
	private static void removeStubValidationTXID(Request originalRequest) {
		ParameterList originalParamList = originalRequest.getArguments();
        List<String> stubValidationParamsList = new ArrayList<String>();	
        
        for (int index = 0; index < originalParamList.size(); index++) {
                Parameter param = (Parameter) originalParamList.get(index);
                String paramName = param.getName();		                
                if(paramName != null && paramName.toLowerCase().contains(lsSTUB_VALIDATION_KEY_TXID.toLowerCase())) {
                        stubValidationParamsList.add(paramName);
                }
        }		        
        for (String stubValidationParamName : stubValidationParamsList) {
                originalRequest.getArguments().removeParameter(stubValidationParamName);
        }
	}

	/**
	 * Handles WEBSERVICES images the same way as the JAVA reader, except that the TXID is always
	 * looked for in the last argument and no CAAM check is made.
	 */
	@SuppressWarnings("unused")
	private static void readImageFileSDKWEB(String vsiFilePath) {
		String vsiFileName = null;
		lsVSIExtractedFile=vsiFilePath;
		
		int totalTransactions = 0;
		int failedTransactions =0;
		double  failedPercentage=0.0;

		//move existing VSI to Original_From_PP
		vsiFilePath=moveVSIFile(vsiFilePath);
		String lsTXIDNameSpecific = "";	
		String lsTXIDValue = "";

		String lsTXIDPNameSpecific = "";	
		String lsTXIDPValue = "";

		if(checkforFileExists(vsiFilePath)){
			System.out.println("vsiFilePath :" + vsiFilePath);
			try{
				ServiceImage si = ServiceImageContext.readServiceImage(vsiFilePath);

				// Constructing the new ServiceImage
				ServiceImage newSi = new ServiceImage();

				newSi.setName(si.getName());
				newSi.setCreated(new Date());
				newSi.setNotes("This service image generated using Extracted transactions from the "+si.getName()+":"+si.getId()+" , based on the stubValidation DB data");
				newSi.setLastModified(new Date());
				newSi.setVersion(si.getVersion());
				newSi.setUnknownConversationalRequestResponse(
						si.getUnknownConversationalRequestResponse());
				newSi.setUnknownStatelessRequestResponse(
						si.getUnknownStatelessRequestResponse());

				vsiFileName=newSi.getName();
				// loop through the stateless transactions and prune to create the
				// new signature
				List<TransactionNode> stTxs = si.getStatelessTransactions();
				for (TransactionNode tn : stTxs) {
					List<Transaction> spTxs = tn.getSpecifics();
					CustomTransactionNode newTn = null;
					// the TXID is carried in the last argument
					Request metaReq=tn.getRequest();				
					// Only the last template argument is checked, e.g. [a,
					// STUB_VALIDATION_KEY_TXID] loses index 1, while [STUB_VALIDATION_KEY_TXID, a]
					// is left for removeStubValidationTXID below.
					if(metaReq.getArguments().size()>0){

						lsTXIDPNameSpecific = metaReq.getArguments().get(metaReq.getArguments().size() - 1).getName();
						lsTXIDPValue=metaReq.getArguments().get(metaReq.getArguments().size() - 1).getValue();
						if(lsTXIDPNameSpecific.toLowerCase().contains(lsSTUB_VALIDATION_KEY_TXID.toLowerCase())){
							metaReq.getArguments().remove(metaReq.getArguments().size() - 1);
						}
					}
					for (Transaction tx : spTxs) {
						totalTransactions++;
						Request req = tx.getRequest();
						
						Request WEBReqArg = tx.getRequest();						
						if(WEBReqArg.getArguments().size()>0){

							lsTXIDNameSpecific = WEBReqArg.getArguments().get(WEBReqArg.getArguments().size() - 1).getName();
							lsTXIDValue=WEBReqArg.getArguments().get(WEBReqArg.getArguments().size() - 1).getValue();
							// As in the JAVA reader, the removed value is kept as request metadata
							// under the same key.
							if(lsTXIDNameSpecific.toLowerCase().contains(lsSTUB_VALIDATION_KEY_TXID.toLowerCase())){
								WEBReqArg.getArguments().remove(WEBReqArg.getArguments().size() - 1);
								ParameterList pList = new ParameterList();
								pList.setParameterValue(lsSTUB_VALIDATION_KEY_TXID, lsTXIDValue);
								req.setMetaData(pList);
							}							
							
							// Same bad-transaction rule as the JAVA reader, applied to the last
							// argument's value.
							if(lsTXIDValue != null && !lsTXIDValue.contains("SESSIONID")
									&& !lsTXIDValue.contains("LOGINID")) {
								failedTransactions++;
							}

						}
						
						// Remove STUB_VALIDATION_KEY_TXID from each template.
						Transaction extractedTx = tx.createCopy();
						removeStubValidationTXID(extractedTx.getRequest());
						if (newTn == null) {
							newTn = new CustomTransactionNode();
							// Remove STUB_VALIDATION_KEY_TXID from each template.
							removeStubValidationTXID(tn.getRequest());
						}
						extractedTx.setParentTransaction(newTn);
					}

					// Nodes with no specifics are dropped; the others take response copies and the
					// stripped template request.
					if (newTn != null) {
						for (Response response : tn.getResponses()) {
							newTn.addResponse(response.createCopy());
						}
						newTn.setRequest(metaReq);
						newSi.addStatelessTransaction(newTn);
					}
				}
				
				// Writing the modified service images back to the folder
				ServiceImageContext.writeXML(lsVSIExtractedFile, newSi);
				
			      // Summary text for the report; an exception before this point leaves the image
			      // without an entry.
			      String description = "Total Number of transactions: " + totalTransactions+
			                        " Number of bad transaction : " +failedTransactions;
				
				//storing details of VSI file and number of failed transactions in a MAP
			        transactionMap.put(vsiFileName,description);

			} catch (Exception ex) {
			
				System.out.println("ERROR occured :" + ex.getMessage() );
				// On any failure the moved original is renamed back to its old path, so the folder
				// looks as it did before the call.
				new File(vsiFilePath).renameTo(new File(lsVSIExtractedFile));
			}
		}
	}

	private static void createRequiredFolders() {
	}

	/**
	 * Returns true only when this call created the directory; false when it already existed or
	 * mkdirs failed.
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
	 * True when the path exists at all, whether as a file or a directory.
	 */
	private static boolean checkforFileExists(String checkThisFile) {
		File myVSIFile = new File(checkThisFile);
		boolean isFileExists = false;
		if (myVSIFile.exists()) {
			isFileExists = true;
		}
		return isFileExists;
	}

	/**
	 * Compiles xmlTag as an XPath expression and returns the first matching node, or null when
	 * nothing matches or the expression fails to compile or evaluate (the stack trace is printed).
	 */
	public static Node getNodeObj(Document vsiDoc, String  xmlTag)
	{
		Node rtnNodeObj=null;		
		try{
			XPathFactory xPathfactory = XPathFactory.newInstance();
			XPath xpath = xPathfactory.newXPath();
			XPathExpression expr = xpath.compile(xmlTag);
			NodeList lstNode = (NodeList) expr.evaluate(vsiDoc, XPathConstants.NODESET);
			rtnNodeObj = lstNode.item(0);		
		}catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return rtnNodeObj;
	}



	/**
	 * True only when the text after the last dot is "vsi" in any case, e.g. "orders.v1.VSI"
	 * passes, while "orders" (no dot) and ".vsi" (dot at index 0) fail.
	 */
	private static boolean getFileExtension(File file) {
		
		String fileName = file.getName();
 		 if(fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0)
 		 {
 	            if(fileName.substring(fileName.lastIndexOf(".")+1).equalsIgnoreCase("vsi"))
 	            {
 	            	return true;
 	            }
 	            else
 	            {
 	            	return false;
 	            }
 	     }
 	     else
 	     {
 	            return false;
 	     }

	}
	

	// Moves the VSI into Original_From_PP; returns the new path, or "" if the move failed
	private static String moveVSIFile(String vsiFilePathName) {
		
		
		// Moves the file into an Original_From_PP folder next to it, creating that folder when
		// needed; it returns the moved file's path, or "" when renameTo fails.
		String newFilePath="";
		File currentVsiFile = new File(vsiFilePathName);		
		File vsiOriginalDir = new File (currentVsiFile.getParent() + "/Original_From_PP"  );
		if (!vsiOriginalDir.exists()) {
					vsiOriginalDir.mkdirs();
		}

		if (currentVsiFile.renameTo(new File(vsiOriginalDir, currentVsiFile.getName())))
		{
			
			currentVsiFile = new File(vsiOriginalDir.getPath() + "/" + currentVsiFile.getName());
			newFilePath=currentVsiFile.getPath();
		}
		
		return newFilePath;		
		
	}


}
