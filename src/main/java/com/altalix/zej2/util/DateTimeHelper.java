/*
 * Static helpers that turn Date values and epoch milliseconds into text and parse text back into
 * dates, using a set of fixed pattern strings. Every formatting path ends in getDateTime, and
 * every parse builds its own SimpleDateFormat. Parse failures are printed and turned into fallback
 * values rather than thrown: null, the current time or zeros, depending on the method. The
 * MYFORMAT helpers share the static sf field.
 */
package com.altalix.zej2.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateTimeHelper {

	public static final String FORMAT111 = "yyyy年MM月dd日 HH:mm";
	public static final String FORMAT3 = "yyyyMMdd_HHmmss_SSS";
	public static final String FORMAT7 = "yyyyMMddHHmmssSSS";
	public static final String FORMAT4 = "HH:mm:ss";
	public static final String FORMAT5 = "mm:ss";
	public static final String FORMAT2 = "yyyy-MM-dd_hh:mm:ss";
	public static final String FORMAT = "yyyy-MM-dd_HH:mm:ss";
	public static final String FORMAT1 = "yyyy-MM-dd HH:mm";
	public static final String FORMAT_DATE_TIME = "yyyy-MM-dd_HH:mm:ss_SSS";
	public static final String FORMAT10 = "yyyy-MM-dd";
	public static final String FORMAT11 = "yyyy/MM/dd";
	public static final String FORMAT6 = "HH:mm:ss.SSS";
	
	/**
	 * Shared by the MYFORMAT helpers, each of which assigns a new formatter before using it, so no
	 * pattern carries over from one call to the next.
	 */
	private static SimpleDateFormat sf = null;  
    private static String MYFORMAT = "yyyy-MM-dd HH:mm:ss";
	private static String MYFORMAT2 = "yyyy年MM月dd日 HH:mm";
	
	public static Date formatString(String strDate) {
		return formatString(FORMAT, strDate);
	}

	/**
	 * Cuts the text at its first space and swaps slashes for dashes before parsing. Input shaped
	 * like "yyyy/MM/dd HH:mm" becomes "yyyy-MM-dd", which FORMAT10 can parse.
	 */
	public static Date formatDateString(String strDate) {
		return formatString(FORMAT10, FormatDate(strDate));
	}

	/**
	 * On a ParseException the trace is printed and null is returned, so callers must check for
	 * null.
	 */
	public static Date formatString(String format, String strDate) {
		SimpleDateFormat sfd = new SimpleDateFormat(format);
		Date date = null;
		try {
			date = sfd.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String getCurrentDateTime() {
		return getCurrentDateTime(FORMAT);
	}
	
	public static String getCurrentDateTime111() {
		return getCurrentDateTime(FORMAT111);
	}

	public static String getCurrentDateTime222() {
		return getCurrentDateTime(FORMAT3);
	}

	public static String getCurrentDateTime7() {
		return getCurrentDateTime(FORMAT7);
	}

	
	public static String getCurrentTime() {
		return getCurrentDateTime(FORMAT4);
	}

	
	
	public static String getCurrentShortTime() {
		return getCurrentDateTime(FORMAT5);
	}
	
	public static String getCurrentDate() {
		return getCurrentDateTime(FORMAT10);
	}

	public static String getCurrentDateTime(String format) {
		return getDateTime(new Date(), format);
	}

	public static Date AddDay(Date date, int day) {
		// The 24L literal makes the product long. In int arithmetic, any count above 24 days would
		// overflow: 25 days is 2,160,000,000 ms.
		Date newDate = new Date(date.getTime() + day * 24L * 60 * 60 * 1000);
		return newDate;
	}

	public static Date AddHour(Date date, int hour) {
		// The 60L literal keeps the product in long arithmetic for the same overflow reason as
		// AddDay.
		Date newDate = new Date(date.getTime() + hour * 60L * 60 * 1000);
		return newDate;
	}

	public static Date AddMinute(Date date, int minute) {
		Date newDate = new Date(date.getTime() + minute * 60L * 1000);
		return newDate;
	}

	public static Date AddSecond(Date date, int second) {
		Date newDate = new Date(date.getTime() + second * 1000L);
		return newDate;
	}

	public static String getDateTime(Date date, String format) {
		String s = "";
		// A null or empty pattern gives an empty string instead of a formatter exception.
		if (format != null && !format.isEmpty()) {
			SimpleDateFormat sfd = new SimpleDateFormat(format);
			s = sfd.format(date);
		}
		return s;
	}

	public static String getDateString(Date date) {
		return getDateTime(date, FORMAT10);
	}

	/**
	 * The int argument is widened to long, so only instants up to about 24.8 days after the epoch
	 * can be expressed.
	 */
	public static Date getDate(int ms) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ms);
		Date date = calendar.getTime();
		return date;

	}

	public static Date getDate(int h, int m, int s) {
		Calendar calendar = Calendar.getInstance();
		// Year 0, month 0 and day 0 are placeholders that lenient Calendar rolls into some real
		// date. Only the hour, minute and second are meant to be read, and the callers format only
		// the time.
		calendar.set(0, 0, 0, h, m, s);
		Date date = calendar.getTime();
		return date;

	}

	public static Date getDate2(int y, int m, int d) {
		Calendar calendar = Calendar.getInstance();
		// The month is zero-based, as Calendar expects, so m = 0 means January. The time fields
		// are reset to midnight.
		calendar.set(y, m, d, 0, 0, 0);
		Date date = calendar.getTime();
		return date;
	}

	public static String getTime(Date date) {
		return getDateTime(date, FORMAT4);
	}

	public static String getTime(int ms) {
		return getDateTime(getDate(ms), FORMAT4);
	}

	public static String getTime(int h, int m, int s) {
		return getDateTime(getDate(h, m, s), FORMAT4);
	}


	public static String getShortTime(Date date) {
		return getDateTime(date, FORMAT5);
	}

	public static String getShortTime(int ms) {
		return getDateTime(getDate(ms), FORMAT5);
	}

	public static String getShortTime(int h, int m, int s) {
		return getDateTime(getDate(h, m, s), FORMAT5);
	}

	/**
	 * Keeps only the part before the first space and replaces '/' with '-'. Null input returns
	 * null.
	 */
	public static String FormatDate(String date) {
		if (date == null) {
			return null;
		}
		int posStart = date.indexOf(" ");
		if (posStart != -1) {
			date = date.substring(0, posStart);
		}
		date = date.replace("/", "-");
		return date;
	}

	/**
	 * Unlike FormatDate, keeps the time part and only swaps slashes for dashes.
	 */
	public static String FormatDateTime(String date) {
		if (date == null) {
			return null;
		}
		date = date.replace("/", "-");
		return date;
	}





	public static String getMyCurrentDate() {  
        Date d = new Date();  
        sf = new SimpleDateFormat(MYFORMAT);  
        return sf.format(d);  
    }
	
	public static String getDateToString(long time) {  
        Date d = new Date(time);  
        sf = new SimpleDateFormat(MYFORMAT);  
        return sf.format(d);  
    }

	public static String getDateToString2(long time) {
		Date d = new Date(time);
		sf = new SimpleDateFormat(MYFORMAT2);
		return sf.format(d);
	}
	 
    /**
     * date starts as the current time, so a string that cannot be parsed yields the current epoch
     * milliseconds instead of an error.
     */
    public static long getStringToDate(String time) {  
          
        sf = new SimpleDateFormat(MYFORMAT);  
        Date date = new Date();  
        try {  
            date = sf.parse(time);  
        } catch (ParseException e) {  
            e.printStackTrace();  
        }  
        return date.getTime();  
    }
    
    public static long getCurlongTime() { 

        return System.currentTimeMillis();  
    }

	/**
	 * Reads year, month and day from fixed positions 0-4, 5-7 and 8-10, so any single separator
	 * works. It subtracts t days and lets Calendar roll back across months; the 1st of March with
	 * t = 1 gives the last day of February.
	 */
	public static String getLastTDate(String dateyear,int t) {
	            int year = Integer.parseInt(dateyear.substring(0,4));
	            int month = Integer.parseInt(dateyear.substring(5,7));
	            int day = Integer.parseInt(dateyear.substring(8,10));
	            Calendar ca = Calendar.getInstance();
	            // The month is reduced by one because Calendar months start at 0.
	            ca.set(year,month-1,day);
				ca.add(ca.DATE, -t);
	            Date last3Day = ca.getTime(); 
	            SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
	            return sf.format(last3Day) ;
	            
	}
	
	
	
	
	/**
	 * Returns {days, hours, minutes, sign} for date1 minus date2, with both dates in "yyyy-MM-dd
	 * HH:mm:ss". The parts are truncated and then made non-negative. The sign is 1 only when date1
	 * is later, and -1 otherwise, including when the dates are equal. A diff of 90,061,000 ms
	 * gives {1, 1, 1, 1}. If parsing fails, all four entries stay 0.
	 */
	public static int[] getTimeDif(String date1,String date2) {
		int nowtohual[] = new int[4];
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = df.parse(date1);
            Date d2 = df.parse(date2);
            long diff = d1.getTime() - d2.getTime(); 
            long days = diff / (1000 * 60 * 60 * 24); 
            // Integer division truncates toward zero, so each part keeps the sign of diff until
            // Math.abs strips it.
            long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60); 
            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60); 
            nowtohual[0]=(int) Math.abs(days);
            nowtohual[1]=(int) Math.abs(hours);
            nowtohual[2]=(int) Math.abs(minutes);
            if (diff>0) {
            	nowtohual[3]=1;
			}
            else
            	nowtohual[3]=-1;
            
			Log.i("TAG","--------" + days + "天" + hours + "小时" + minutes+"分"+nowtohual[3]);
        } catch (Exception e) {
			e.printStackTrace();
		}
		return nowtohual;
	}
	
	
}
