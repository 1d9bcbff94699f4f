/*
 * Sample routines that work on underscore-separated transaction ids and on date strings. main
 * prints the timestamp that getTimeStamp reads from a sample id; the other helpers compute dates
 * or fixed values.
 */
package com.att.det.sv.stubvalidation.fe;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Test {
	private static DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); 

	public static void main(String[] args) {
		String txt = "OLAM_LGN_123456_786923234234_";
		txt = "$OLAM_LGN_123456_786923234234_";
		
		System.out.println(getTimeStamp("OLAM_ACMBIS_98025504_142711701411900000_cef31App01_133_2015/04/02 17:30:02"));
		
	}
	

	
	/**
	 * Splits the id on underscores and parses the last piece, "2015/04/02 17:30:02" in main's
	 * sample, returning Date.toString().
	 */
	private static String getTimeStamp(String txId) {
		 try{
		 DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		 String two[]  = txId.split("_");
		 String tempDate = two[two.length-1 ];
		 String returnString =  dateFormat.parse(tempDate).toString();
		 System.out.println(" txID:" + txId );
		 System.out.println(" tempDate:" + tempDate );
		 System.out.println(" returnString:" + returnString);
		 return returnString;
		 }catch(Exception e) {
			 // If parsing fails, the current time formatted with the static pattern is returned.
			 System.out.println("Time Stamp Error here ...... for txId: "+txId);
			 e.printStackTrace();
			 Date today = new Date();
			 return (dateFormat.format(today));		
			 
		 }
		
	}
	
	
	private static void getPreviousNextDate() {
		// As MMddyy, "040315" is 3 April 2015. Adding one day gives "040415", and the step back of
		// two days then gives "040215".
		String lsProcessDate = "040315";
        String lsPreviouDate = "";
        String lsNextDate ="";
        SimpleDateFormat sdf = new SimpleDateFormat("MMddyy");
        Calendar c = Calendar.getInstance();
        try {
               c.setTime(sdf.parse(lsProcessDate));
        } catch (ParseException e) {
               e.printStackTrace();
        }
        c.add(Calendar.DAY_OF_MONTH, 1);
        lsNextDate = sdf.format(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, -2);
        lsPreviouDate = sdf.format(c.getTime());
		
	}

	private static void regEx(String txt) {
		// Matches only an "=" followed by a letter at the very start of the text.
		String re1 = "^=[a-zA-Z]";
		 
		 Pattern p = Pattern.compile(re1,Pattern.DOTALL|Pattern.CASE_INSENSITIVE);
		 Matcher m = p.matcher(txt);
		 if (m.find())
		 {
		     String word1=m.group(1);
		     String c1=m.group(2);
		     System.out.print(word1.toString()+"\n");
		 }
		 else
		 {
		     System.out.print("no match\n");
		 }
	}
	
	

	/**
	 * Ignores its argument and returns "2015/03/31 03:15:12", the last underscore piece of the
	 * fixed id.
	 */
	private static String getTimeStampold(String txId)
	{
		
		try{
			txId = "OLAM_LGN_98025960_142711701411900000_cef31App01_2_2015/03/31 03:15:12";
			String two[]  = txId.split("_");
			return two[two.length-1 ];
		}catch(Exception e) {
			 System.out.println("txId:" + txId );
			 e.printStackTrace();
			 Date today = new Date();
			 return (dateFormat.format(today));		
		}

	}
	
	/**
	 * Returns the current time in yyyy/MM/dd HH:mm:ss; the split result is not used.
	 */
	private static String getTimeStamp123(String txId)
	{
		
		try{
			txId = "OLAM_OS_98025138_142711701411900000_cef31App01_84";
			String two[]  = txId.split("_");
			Date today = new Date();
			 return (dateFormat.format(today));
		}catch(Exception e) {
			 System.out.println("txId:" + txId );
			 e.printStackTrace();
			 return null;
		}

	}
}
