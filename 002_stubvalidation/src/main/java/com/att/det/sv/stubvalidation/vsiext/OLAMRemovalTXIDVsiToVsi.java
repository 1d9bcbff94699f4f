/*
 * Rewrites virtual service image files so that each request carrying session or login context
 * arguments also carries a derived transaction ID in its metadata, then prints a count of total
 * and bad transactions for each image. main reads paths and date settings through ConfigReader,
 * picks one dated folder or every dated folder under VServices, and hands each one to
 * ProcessForSingleDate. That method finds the .vsi files in the Images folder of a JAVA backend
 * folder. readImageFileSDKEJB moves each such file into an Original subfolder, reads it from
 * there, builds a new image and writes that image back to the first location. The static fields
 * carry settings and the report map between these calls, so main must run first.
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OLAMRemovalTXIDVsiToVsi 
{
	private static final String SECTION_GlobalSetting = "GlobalSetting";
	private static final String SECTION_PostProcess = "PostProcess";
	private static final String KEY_projPathTarget = "projPathTarget"; // e.g. C:/bla/bla/projectName
	private static final String KEY_ExtractCompleteProject = "ExtractCompleteProject"; // YES or NO
	private static final String KEY_ProcessDate = "ProcessDate"; // in the format - MMddyy
	private static final String KEY_SystemDate = "SystemDate"; // TRUE or FALSE 
	/**
	 * Set by main to the project target plus /VServices; every dated folder is resolved beneath
	 * it.
	 */
	private static String outPutFilePath = "";
	
	private static String lsProcessDate = "";
	private static String lsSystemDateFlag = "";
	
	/**
	 * Holds the image's path before the move; the rebuilt image is written there, and the source
	 * is renamed back there on failure. It is overwritten for each file.
	 */
	private static String lsVSIExtractedFile="";
	private static final String imageFolder		="Images";
	private static String lsVServices = "VServices"; 
	
	/**
	 * Metadata key under which the derived TXID is stored on each request.
	 */
	private static final String lsSTUB_VALIDATION_KEY_TXID = "STUB_VALIDATION_KEY_TXID";
	
	private static String lsExtractCompleteProject = "";

	private static String pathOfProjectTarget; 
	
	/**
	 * Argument-name fragments that getParameter matches by substring; only the session and login
	 * fragments decide whether a TXID is built at all.
	 */
	private static final String HTTP_SESSION_ID = "COM_ATT_MYWORLD_SL_SHARED_CONTEXT_SVCEXECCONTEXT_HTTPSESSIONID";
	private static final String LOGIN_ID = "COM_ATT_MYWORLD_SL_SHARED_CONTEXT_SVCEXECCONTEXT_LOGINID";
    private static final String SRCSYSTEM = "COM_ATT_MYWORLD_SL_SHARED_CONTEXT_SVCEXECCONTEXT_SRCSYSTEM";
    private static final String SUBSYSTEM = "COM_ATT_MYWORLD_SL_SHARED_CONTEXT_SVCEXECCONTEXT_SUBSYSTEM";
    private static final String THREADID= "COM_ATT_MYWORLD_SL_SHARED_CONTEXT_SVCEXECCONTEXT_THREADID";
    private static final String INTERNALID= "COM_ATT_MYWORLD_SL_SHARED_CONTEXT_SVCEXECCONTEXT_INTERNALID";
    private static final String SERVERID= "COM_ATT_MYWORLD_SL_SHARED_CONTEXT_SVCEXECCONTEXT_SERVERID";
    private static final String CHILDSEQNUM= "COM_ATT_MYWORLD_SL_SHARED_CONTEXT_SVCEXECCONTEXT_CHILDSEQNUM"; 
	
	
	/**
	 * Report keyed by image name, so an image with the same name in a later dated folder replaces
	 * the earlier entry.
	 */
	private static Map <String, String> transactionMap = new HashMap<>();
	
	
	public static void main(String[] args) 
	{		
		pathOfProjectTarget = ConfigReader.getConfigProperty(SECTION_PostProcess, KEY_projPathTarget);
		
		lsSystemDateFlag	= ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_SystemDate);
		
		outPutFilePath = pathOfProjectTarget + "/" + lsVServices;
		
		System.out.println("outPutFilePath" + outPutFilePath);
	
		
		// When SystemDate is TRUE the process date is today's date formatted MMddyy; otherwise the
		// configured ProcessDate is used unchanged.
		if(lsSystemDateFlag.equalsIgnoreCase("TRUE")){
			SimpleDateFormat SDF_MMddyy = new SimpleDateFormat("MMddyy" );
			lsProcessDate = SDF_MMddyy.format(new Date());
		}else{
			lsProcessDate = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ProcessDate);
		}
		
		lsExtractCompleteProject = ConfigReader.getConfigProperty(SECTION_GlobalSetting, KEY_ExtractCompleteProject); 
		
		// YES processes every subfolder of VServices whose name starts with a digit, in listFiles
		// order, and ignores the process date chosen above. If VServices is missing, nothing is
		// processed.
		if(lsExtractCompleteProject.equalsIgnoreCase("YES"))
		{
			
			File vServicesFolder = new File(outPutFilePath);
	        if (vServicesFolder.exists()) 
	        {
	              for (File fileDateWise : vServicesFolder.listFiles()) 
	              {
	            	  if(fileDateWise.isDirectory() && Character.isDigit(fileDateWise.getName().charAt(0))){
	            		  // lsProcessDate is overwritten with each folder name, so after the loop
	            		  // it holds the last folder seen.
	            		  lsProcessDate = fileDateWise.getName();
	            		  ProcessForSingleDate(outPutFilePath+"/"+lsProcessDate);
	            	  }
	              }
	        }
		} // lsExtractCompleteProject if ends
		else
		{
			ProcessForSingleDate(outPutFilePath+"/"+lsProcessDate);
		} 

		System.out.println("Process Completed ....");
		
		// The report is printed once, after all folders are done: one line per image name, in
		// HashMap order.
		Iterator<Map.Entry<String, String>> iterator = transactionMap.entrySet().iterator();
	    System.out.println("******************************Report******************************");
		while(iterator.hasNext())
		{
			Map.Entry<String, String> entry = iterator.next();
			System.out.println(entry.getKey() + " = " + entry.getValue());
		}
	}
	
	private static void ProcessForSingleDate(String vsiFilePathDate)
	{
		
		String lsVSIFiletoRead = "";
		
		File dateWisefolder = new File(vsiFilePathDate);
		if ( dateWisefolder.exists() && dateWisefolder.isDirectory())
        {
           
        	for(File subfolder : dateWisefolder.listFiles()) 
        	{
                if(subfolder.isDirectory())
                {
                	String BackEndType = subfolder.getName();
                	
    				File imgFiles = new File(dateWisefolder.getPath()+ "/" + BackEndType + "/" + imageFolder + "/");
    			
    				if ( imgFiles.exists())
                    {
    					for(File vsiFile : imgFiles.listFiles())
                		{
                			if( vsiFile.isFile() && getFileExtension(vsiFile))
                			{	
                				lsVSIFiletoRead = vsiFile.getPath();
                				// Only a backend folder named JAVA, in any letter case, has its
                				// images rewritten; .vsi files under other backends are found but
                				// left alone.
                				if(BackEndType.equalsIgnoreCase("JAVA")){
                					readImageFileSDKEJB(lsVSIFiletoRead);
                				}
                			}
                							
                		} // for loop ends
                    } // if imgFiles.exists() ends
    				
                } // subfolder.isDirectory() if ends
        	} // for(File subfolder : dateWisefolder.listFiles())
        } // if ( dateWisefolder.exists() && dateWisefolder.isDirectory()) ends
		
	} // ProcessForSingleDate ends
	
	/**
	 * The source image's name and version are carried over, while the created and modified times
	 * are set to the current time. Counters are local, so each image gets its own totals in the
	 * report.
	 */
	private static void readImageFileSDKEJB(String lsVSIFiletoRead)
	{
		
		String vsiFileName = null;
		int totalTransactions = 0;
		int failedTransactions = 0;
		
		lsVSIExtractedFile = lsVSIFiletoRead;
		lsVSIFiletoRead = moveVSIFile(lsVSIFiletoRead);
		
		String lsTXIDNameSpecific = "";
		String lsTXIDValue = ""; 
		
		if(checkforFileExists(lsVSIFiletoRead))
		{
			System.out.println("vsiFileExist...............:" + lsVSIFiletoRead);
			
			try{
				
				 ServiceImage si = ServiceImageContext.readServiceImage(lsVSIFiletoRead);
		         ServiceImage newSi = new ServiceImage();
		         newSi.setName(si.getName());
		         newSi.setCreated(new Date());	    	
		         newSi.setNotes("This service image generated using Extracted transactions from the " + si.getName()+ ":" + si.getId());	    	
		         newSi.setLastModified(new Date());
		         newSi.setVersion(si.getVersion());
		         newSi.setUnknownConversationalRequestResponse(si.getUnknownConversationalRequestResponse());
		         newSi.setUnknownStatelessRequestResponse(si.getUnknownStatelessRequestResponse());
		         
		         vsiFileName = newSi.getName();
		     		    
	    		List<TransactionNode> stTxs = si.getStatelessTransactions();
	    		
	    		for(TransactionNode tn  : stTxs){	    	   
		    	   List<Transaction> spTxs = tn.getSpecifics();
		    	   CustomTransactionNode newTn = null;
		    	   Request metaReq = tn.getRequest();
		    	   // Every specific transaction is counted, but only those with at least one
		    	   // argument can receive a TXID or count as failed.
		    	   for(Transaction tx :spTxs ){
		    		   totalTransactions = totalTransactions + 1;
		    		   Request req = tx.getRequest();
		    		   
		    		   Request EJBReqArg = tx.getRequest();
		    	
		    		   if (EJBReqArg.getArguments().size() > 0)
		    		   {
		    			   // A null result means neither a session argument nor a login argument
		    			   // was found, so no metadata is set for this request.
		    			   lsTXIDValue = getStubValidationTXID(EJBReqArg);
		    			   if (lsTXIDValue != null) 
		    			   {
	    					
		    					ParameterList pList = new ParameterList();
		    					pList.setParameterValue (lsSTUB_VALIDATION_KEY_TXID, lsTXIDValue);
				    			   
		    					// The new parameter list carries only the TXID entry.
		    					req.setMetaData(pList);
	    					
		    					System.out.println("VSI lsTXIDValue ="	+ lsTXIDValue);
			    					
		    			   }
		    			   
		    			   // A transaction counts as bad when no TXID comes back, because it has
		    			   // neither a session nor a login argument.
		    			   if(lsTXIDValue != null && (lsTXIDValue.contains("SESSIONID") || lsTXIDValue.contains("LOGINID")))
		    			   {
		    				   // No op
		    			   }
		    			   else
		    			   {
		    				   failedTransactions = failedTransactions + 1;
		    			   } 
		    		   } 
		    		   
		    		   // Each copy is attached to one new node, created lazily for each stateless
		    		   // node, so a node with no specifics produces no node in the new image.
		    		   Transaction extractedTx = tx.createCopy();
		    		   
		               if(newTn == null){			    	        	   
		            	   newTn = new CustomTransactionNode();
		               }
		               extractedTx.setParentTransaction(newTn);		    	          
		    		   
		    	   }		    	    	  
		    	   // The new node gets copies of the old node's responses and the old node's meta
		    	   // request.
		    	   if(newTn!= null){
		    		   for(Response response: tn.getResponses()){
		    			   newTn.addResponse((Response)response.createCopy());
		    		   }
		    		   newTn.setRequest(metaReq);
		    		   newSi.addStatelessTransaction(newTn);
		    	   }
		    	   
		       }		            
		       // Written to the path the image had before the move, leaving the source copy in
		       // Original.
		       ServiceImageContext.writeXML(lsVSIExtractedFile,newSi);
		       // For example, 5 specifics of which 2 had arguments but no session or login value
		       // give a total of 5 and 2 bad transactions.
		       String description = "Total Number of transactions: "+totalTransactions + " \n Number of bad transaction : "+failedTransactions;
		       transactionMap.put(vsiFileName,description);  
		        
			}
			catch(Exception ex){
				// Any failure means this image gets no report entry, and the moved source is
				// renamed back to its first path.
				System.out.println("ERROR occured :"+ex.getMessage());
				// Put the source image back in Images
				new File(lsVSIFiletoRead).renameTo(new File(lsVSIExtractedFile));
			}
		}
		
	}

	
	/**
	 * True if the path exists, whether it is a file or a folder.
	 */
	private static boolean checkforFileExists(String checkThisFile)    
	{
		File myVSIFile = new File(checkThisFile);
		
		boolean isFileExists = false;
		
		if(myVSIFile.exists())
		{
			isFileExists =  true;
		}
		return isFileExists;
   }
	
	/**
	 * True only when the text after the last dot equals vsi in any letter case: EDP.VSI passes,
	 * while .vsi (dot at index 0), a.vsi.bak and names without a dot fail.
	 */
	private static boolean getFileExtension(final File file)
	{
		boolean isVSIFile = true;
		final String fileName = file.getName();
		final int index = fileName.lastIndexOf(".");
		if (index == -1 || index == 0) 
		{
			isVSIFile = false;
		}
		else{
			if (!fileName.substring(index + 1).equalsIgnoreCase("vsi")) 
				isVSIFile =false;
			else
				isVSIFile =true;
		}
		return isVSIFile;
	}
	
	
	/**
	 * Moves the file into an Original folder beside it, creating that folder if needed, and
	 * returns the new path. If renameTo fails it returns an empty string instead.
	 */
	private static String moveVSIFile(String currentVsiFileName)
	{
		String newFileName = "";

		File currentVsiFile = new File(currentVsiFileName);

		File vsiOriginalDir = new File(currentVsiFile.getParent()+ "/Original");
		
		if(!vsiOriginalDir.exists()){
			vsiOriginalDir.mkdirs();
		}
		
		if(currentVsiFile.renameTo(new File(vsiOriginalDir, currentVsiFile.getName())))
		{
			currentVsiFile = new File(vsiOriginalDir.getPath() + "/" + currentVsiFile.getName());
			newFileName = currentVsiFile.getPath();
		}

		return newFileName;
	}
	
	/**
	 * Missing parts are concatenated as null. With values A, B, 7, 9, S1, 2, session X and no
	 * login argument, the result is A_B_7_9_S1_2#####SESSIONIDX#####LOGINIDnull.
	 */
	private static String getStubValidationTXID(Request ejbReq) {
		 
		 String httpSessionID = getParameter(ejbReq, HTTP_SESSION_ID);
		 String loginID = getParameter(ejbReq, LOGIN_ID);
		 
		 if(httpSessionID == null && loginID == null){
			 System.out.println(" **************** HttpSessionID && loginIDull::"+ejbReq.getOperation()+"::TXID::"+ejbReq.getTransaction().getId());
			 return null;
		 }
		 
		 String srcSystem = getParameter(ejbReq, SRCSYSTEM);
		 String subSystem = getParameter(ejbReq, SUBSYSTEM);
		 String threadId = getParameter(ejbReq, THREADID);
		 String internalId = getParameter(ejbReq, INTERNALID);
		 String serverId = getParameter(ejbReq, SERVERID);
		 String childSeqNum = getParameter(ejbReq, CHILDSEQNUM);
		 
		 return srcSystem+"_"+subSystem+"_"+threadId+"_"+internalId+"_"+serverId+"_"+childSeqNum+"#####SESSIONID"+httpSessionID+"#####LOGINID"+loginID;
		} 
	/**
	 * Matches on a substring of the argument name and returns the value of the first match in
	 * argument order, or null when nothing matches.
	 */
	private static String getParameter(Request ejbReq, String paramName){
		 ParameterList parameters = ejbReq.getArguments();
		 Iterator iterator = parameters.iterator();
		 while(iterator.hasNext()){
			 Parameter parameter = (Parameter)iterator.next();
			 String paramNameReq = parameter.getName();
			 if(paramNameReq.contains(paramName)){
				 return parameter.getValue();
			 }
		 }
		 return null;
	 }

	
}
