/*
 * Holds standalone experiments, none of which the other classes here call. main parses MMddyy
 * strings into Date objects, sorts them and formats each back into folder-name form. main3 moves
 * one image from an Original folder back into Images, and mainOLD pulls the login part out of a
 * TXID-shaped string. The instance helpers work together in mapBAN2LoginId: one picks a login ID
 * from an LDAP search request, another finds the BAN that the response pairs with it, and the pair
 * is stored.
 */
package com.att.det.sv.stubvalidation.vsiext;

import com.itko.lisa.vse.stateful.model.ArgumentType;
import com.itko.lisa.vse.stateful.model.Request;
import com.itko.lisa.vse.stateful.model.Response;
import com.itko.lisa.vse.stateful.model.Transaction;
import com.itko.util.Parameter;
import com.itko.util.ParameterList;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Test 
{

    public static void main(String[] args) throws ParseException
    {
    	// Parsing before sorting matters: as strings, MMddyy values order by month before year, so
    	// sorting Date values is what gives chronological order.
    	SimpleDateFormat SDF_MMddyy = new SimpleDateFormat("MMddyy" );
    	String date010216 = "010216";
    	String date040316 = "040316";
    	String date020416 = "020416";
    	String date010716 = "010716";
    	
    	List<Date> dateList = new ArrayList<Date>();
    	dateList.add(SDF_MMddyy.parse(date010216));
    	dateList.add(SDF_MMddyy.parse(date040316));
    	dateList.add(SDF_MMddyy.parse(date020416));
    	dateList.add(SDF_MMddyy.parse(date010716));
    	
    	System.out.println("Before Sort");
    	for (Date date: dateList) {
			System.out.println(date);
		}
    	
    	System.out.println("After Sort");
    	Collections.sort(dateList);
    	
    	List<Date> reversedDateList = new ArrayList<Date>();
    	// Formatting with the same pattern turns each sorted date back into its MMddyy folder
    	// name.
    	SimpleDateFormat SDF_BACK = new SimpleDateFormat("MMddyy");
    	for (Date date: dateList) {
    		System.out.println(date);
    		String folderName = SDF_BACK.format(date);
    		System.out.println(folderName);
    		
		}
    }
    
	public static void main3(String[] args) 
	{
		String originalDirFilename = "C://stubbing//branches//b1603//1603_p1_Grid_On//1603_myPortal_Validation_GridOn//1603_myPortal_Validation_GridOn//VServices//021516//JAVA//Images//original//EDP_021516.vsi";
		String imagesDirFilename = "C://stubbing//branches//b1603//1603_p1_Grid_On//1603_myPortal_Validation_GridOn//1603_myPortal_Validation_GridOn//VServices//021516//JAVA//Images//";
		
		File originalDirFilenameFile = new File(originalDirFilename);
		
		String parent = originalDirFilenameFile.getParent();
		
		String fileName = originalDirFilenameFile.getName();
		
		Path originalDirFilenamePath = originalDirFilenameFile.toPath();
		
		File imagesDirFilenameFile = new File(imagesDirFilename +  fileName);
		
		Path imagesDirFilenameFilePath = imagesDirFilenameFile.toPath();
		
		
		try {
			
			// REPLACE_EXISTING overwrites a same-named file already in Images; any failure, such
			// as a missing source, is printed rather than thrown.
			Files.move(originalDirFilenamePath, imagesDirFilenameFilePath, StandardCopyOption.REPLACE_EXISTING);
			System.out.println("DONE:");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	   
	}

	public static void mainOLD(String[] args)
	{
		String loginID = null;
		String lsTXIDValue = "#####SESSIONID_CEF_NULL#####LOGINID_CEF_NULL";
		
		// For this value, splitting on the five-hash delimiter gives an empty first part, then the
		// SESSIONID part, then the LOGINID part.
		String[] lsActualTransactionSplit=lsTXIDValue.split("#####");
		
		for(int index=0; index < lsActualTransactionSplit.length ; index++)
		{
			 String temp =lsActualTransactionSplit[index];
			 if(temp.contains("LOGINID"))
			 { 
				 // substring(7) drops the seven-character LOGINID prefix, so LOGINID_CEF_NULL
				 // becomes _CEF_NULL, which the check below matches and prints.
				 loginID = temp.substring(7);
				 
				 if(loginID== null || loginID.trim().length() == 0 || "FELoginIdNULL".equals(loginID) || "_CEF_NULL".equals(loginID)) 
				 {
					 System.out.println("loginID:" + loginID);
				 }
			 } // checking only for login ID
			 
		}
		
	}
	
	
	// Returns true as soon as a LOGINID part is found in the TXID
	private boolean isLoginIdNotPresentInTXID(String lsTXIDValue)
	{
		boolean isNotPresent = false;
		
		 String loginID = null;
		 // A TXID built by OLAMRemovalTXIDVsiToVsi always contains a #####LOGINID part, so any
		 // such TXID gives true here.
		 String[] lsActualTransactionSplit=lsTXIDValue.split("#####");
		
		 for(int index=0; index < lsActualTransactionSplit.length ; index++)
		 {
			 String temp =lsActualTransactionSplit[index];
			 if(temp.contains("LOGINID"))
			 { 
				 loginID = temp.substring(7);
				 isNotPresent = true;
				 break; 
			 } // checking only for login ID
			 
		 }
		 
		return isNotPresent;
	}
	
	// Return only login id value from given request  
	private String getLoginID(Request req) {
		String loginID = null;
		// argument value looks like mobile=<loginId>
		ParameterList params = req.getArguments();
		if (params != null) {
			for (int index = 0; index < params.size(); index++) {
				Parameter param = params.get(index);
				Object type = param.getType();
				// Only arguments typed as ArgumentType with an EQUALS operator are considered; all
				// others are skipped.
				if(type instanceof ArgumentType)
				{
					ArgumentType argType = (ArgumentType)type;
					ArgumentType.Operator operator = argType.getOperator();
					String opName = operator.name();
					if(opName.equals("EQUALS"))
					{
						String value = param.getValue();
						if(value!=null && value.contains("mobile="))
						{
							// Exactly two parts are required: mobile=abc yields abc, while
							// mobile=a=b splits into three parts and is skipped, and the loop
							// moves on to later arguments.
							String[] loginIdSplit = value.split("=");
							if(loginIdSplit.length == 2)
							{
								loginID = loginIdSplit[1];
								break;
							}
						}
					}
				}
			}
		}
		return loginID;
	}
	// Return only login id value from given request
	
	// Return only BAN value from given transaction where BAN is available in response with loginid
	private String getBANNumber(String loginId, Transaction tx, Request requestxxx) {
	// response body looks like: <loginId>,ou=<BAN>,...
	String backEndType = null;
		// Only the first response is examined, and its body must have at least two comma-separated
		// fields.
		List<Response> responses = tx.getResponses();
		if(responses!= null && responses.size() >= 1)
		{
			Response response = responses.get(0);
			if(response!=null)
			{
				String strResponse = response.getBodyAsString();
				String[] splitRespone = strResponse.split(",");
				if(splitRespone!=null && splitRespone.length >= 2)
				{
					String resLoginId = splitRespone[0];
					String resBANNumber = splitRespone[1];
					if(resLoginId!=null && resLoginId.trim().length() != 0)
					{
						// The first field must contain the login ID as a substring and the second
						// must contain ou=. For the body uid=abc,ou=123,o=x and the login abc, the
						// result is 123.
						if(resLoginId.contains(loginId)) // BANNumber
						{
							if(resBANNumber!=null && resBANNumber.trim().length() != 0 )
							{
								if(resBANNumber.contains("ou="))
								{
									String[] banSplit = resBANNumber.split("=");
									if(banSplit!=null && banSplit.length >= 2)
									{
										String BANNumber = banSplit[1];
										return BANNumber;
									}
								}
							}
						}
					}
				}
			}
		}
		// Null whenever any check above fails.
		return backEndType;
	}
	// Return only BAN value from given response where BAN is available with loginid in response is present
	
	private void mapBAN2LoginId(String image, Request request, String lsTXIDValue, Transaction tx)
	{
		Map<String,String> ban2loginId = new HashMap<String,String>();
		// All three conditions must hold: the image name mentions LDAP, the operation is exactly
		// LDAPConnection.search, and the TXID has a LOGINID part.
		if(image.contains("LDAP") && request.getOperation().equals("LDAPConnection.search") && isLoginIdNotPresentInTXID(lsTXIDValue)){
			String loginID = getLoginID(request);
			if(loginID!= null && loginID.trim().length() != 0)
			{
					String banNumber = getBANNumber(loginID, tx, request);
					if(banNumber!=null && banNumber.trim().length() != 0)
					{
						// The map is created on each call, so it holds at most this one pair,
						// keyed by BAN.
						ban2loginId.put(banNumber, loginID);
					}
			}
		}
	}
}
