/*
 * Prints the business days before and after a fixed MMddyy date, stepping over weekends. Calendar
 * numbers the days of the week 1 for Sunday through 7 for Saturday.
 */
package com.att.det.sv.stubvalidation.db;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTest { 
	
	private static String lsProcessDate = "110215";
	private static String lsPreviouDate = "";
	private static String lsNextDate  = "";
	
	public static void main(String[] args) {
		getPreviousNextDate();		
	}
	
	
	private static int getDayOfWeek(Calendar c) {
		return c.get(Calendar.DAY_OF_WEEK);
	}
	
	private static void getPreviousNextDate() { 
		SimpleDateFormat sdf = new SimpleDateFormat("MMddyy");
		Calendar c = Calendar.getInstance();
		try {
			// On a parse failure the stack trace is printed and c keeps the current date and time.
			c.setTime(sdf.parse(lsProcessDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int dayOfTheWeek = getDayOfWeek(c);
		// Sunday and Saturday both give Monday as next and Friday as previous.
		if(dayOfTheWeek == 1) //Sunday
		{
			c.add(Calendar.DATE, 1);
			lsNextDate = sdf.format(c.getTime());
			c.add(Calendar.DATE, -3);
			lsPreviouDate = sdf.format(c.getTime());
		}
		else if(dayOfTheWeek == 2) //Monday
		{
			// Example: 110215 is a Monday, so next is 110315 and, four days back from that,
			// previous is 103015.
			c.add(Calendar.DATE, 1);
			lsNextDate = sdf.format(c.getTime());
			c.add(Calendar.DATE, -4);
			lsPreviouDate = sdf.format(c.getTime());
		}
		else if(dayOfTheWeek == 7) //Saturday
		{
			c.add(Calendar.DATE, 2);
			lsNextDate = sdf.format(c.getTime());
			c.add(Calendar.DATE, -3);
			lsPreviouDate = sdf.format(c.getTime());
		}
		else
		{
			// Other days step one day forward, then two days back from there, which gives the
			// plain previous day.
			c.add(Calendar.DATE, 1);
			lsNextDate = sdf.format(c.getTime());
			c.add(Calendar.DATE, -2);
			lsPreviouDate = sdf.format(c.getTime());
		}
		
		System.out.println("lsPrevDay:" + lsPreviouDate);
		System.out.println("lsNextDate:" + lsNextDate);
	}

}
