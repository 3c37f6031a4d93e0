/*
 * Formats and parses times with SimpleDateFormat patterns: epoch milliseconds become text in the
 * default time zone, a clock time parses back to milliseconds, the current instant can be rendered
 * in GMT or local time, and two date strings can be compared. Each call builds its own formatter,
 * so no formatter is shared between threads.
 */
package com.daldarel.util;

import android.text.format.Time;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class DataTimeUtils
{
    public final static String TIME_FROMATE_DEF       = "yyyy-MM-dd HH:mm:ss";
    public final static String TIME_FROMATE_DEF2       = "yyyy-MM-dd-HH-mm-ss";
    public final static String TIME_FROMATE_YMD       = "yyyy-MM-dd";
    public final static String TIME_FROMATE_MD        = "MM-dd";
    public final static String TIME_FROMATE_YMD_CHINAESE="yyyy年MM月dd日";
    public final static String TIME_FROMATE_HM        = "HH:mm:ss";
    public final static String TIME_FROMATE_MD_HM        = "MM-dd HH:mm";
    
	/**
	 * Day names keyed from 0 for Sunday up to 6 for Saturday; the map is public and mutable.
	 */
	public static Map<Integer, String> weeks = new HashMap<Integer, String>();
   
	static {
    	weeks.put(1, "Monday");
    	weeks.put(2, "Tuesday");
    	weeks.put(3, "Wednesday");
    	weeks.put(4, "Thursday");
    	weeks.put(5, "Friday");
    	weeks.put(6, "Saturday");
    	weeks.put(0, "Sunday");
    }
    public static long getCurTimeMillis()
    {
        return System.currentTimeMillis();
    }

    /**
     * Passing true makes Time ignore its isDst field and work out daylight saving itself.
     */
    public static long getTimeMillis(Time time)
    {
        return time.toMillis(true);
    }

    public static String getTimeString(long time, String fromate)
    {
    	SimpleDateFormat formatter = new SimpleDateFormat(fromate);
        return formatter.format(new Date(time));
    }
    /**
     * Only HH:mm:ss is parsed, so the date part falls on the epoch day in the default zone; with a
     * GMT default, "00:01:00" gives 60000. Text that does not match throws ParseException.
     */
    public static long getTimeStringDef(String time) throws ParseException
    {
    	SimpleDateFormat sdf = new SimpleDateFormat(TIME_FROMATE_HM);
    	Date date = sdf.parse(time);
    	Log.d("=====================================", "data=>>"+date);
        return date.getTime();
    }

    
    public static String getTimeStringDef(long time)
    {
    	SimpleDateFormat formatter = new SimpleDateFormat(TIME_FROMATE_DEF);
        return formatter.format(new Date(time));
    }
    public static String getTimeStringDef2(long time)
    {
    	SimpleDateFormat formatter = new SimpleDateFormat(TIME_FROMATE_DEF2);
        return formatter.format(new Date(time));
    }

    public static String getCurTimeString(String fromate)
    {
        return getTimeString(getCurTimeMillis(), fromate);
    }


    public static String getCurTimeStringDef()
    {
        return getTimeStringDef(getCurTimeMillis());
    }
    
     /**
      * Moves only the day of month to its minimum, 1, and keeps the current hour, minute and
      * second, so the result is not midnight.
      */
     public static String getMonthFirstDay(){
		  Calendar cal=Calendar.getInstance();  
		  cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
		  SimpleDateFormat formatter = new SimpleDateFormat(
	                TIME_FROMATE_DEF);
	      return formatter.format(cal.getTime());
		 }
     public static String getGMTDateFromat(String def) {
		DateFormat dateFormatter = new SimpleDateFormat(def);
		TimeZone zone = TimeZone.getTimeZone("Etc/GMT+0");
		Date curDate = new Date();
		dateFormatter.setTimeZone(zone);
		return dateFormatter.format(curDate);
	}  
     /**
      * setTimeZone changes the caller's formatter, so the chosen zone stays on it after the call;
      * false selects zero offset, true the device default.
      */
     public static String getDateFromat(DateFormat dateFormatter,boolean islocalTime) {
		TimeZone zone = TimeZone.getTimeZone("Etc/GMT+0");
		if(islocalTime){
			zone = TimeZone.getDefault(); 
		}
		Date curDate = new Date();
		dateFormatter.setTimeZone(zone);
		return dateFormatter.format(curDate);
	}  
     public static String getDateFromat(DateFormat dateFormatter) {
		TimeZone zone = TimeZone.getTimeZone("Etc/GMT+0");
		Date curDate = new Date();
		dateFormatter.setTimeZone(zone);
		return dateFormatter.format(curDate);
	}  
	
     /**
      * Returns true only when current is strictly later than server under pattern def; equal or
      * earlier times, and any parse failure, give false. With def HH:mm:ss, 10:00:01 against
      * 10:00:00 is true.
      */
     public static boolean compare_date(String current,String server,String def) {
         boolean later=false;
         DateFormat df = new SimpleDateFormat(def);
          try{
              Date dt1 = df.parse(current);
              Date dt2 = df.parse(server);
              if (dt1.getTime() > dt2.getTime()) {
                  later=true;
              } else if (dt1.getTime() < dt2.getTime()) {
                  later=false;
              } else {
                  later=false;
              }
          }
          catch(Exception exception){
              exception.printStackTrace();
              later=false;
          }
          return later;
      }
}
