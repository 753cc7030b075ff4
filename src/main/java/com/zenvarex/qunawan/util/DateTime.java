/*
 * Static helpers that turn epoch milliseconds into date strings, parse date strings back, and
 * count days or elapsed time between dates. Each method builds its own formatter per call, so no
 * formatter state is shared, and all formatting and parsing use the device's default time zone and
 * locale. Parse failures are handled per method: getDate returns null, getTimeMillisByDate returns
 * "0", addDateToDate returns reStr unchanged, and the two day-difference methods throw.
 */
package com.zenvarex.qunawan.util;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTime {

	/**
	 * Formats with the pattern yyyy-MM-dd HH:mm, dropping seconds; getTimeInMillis2 and
	 * getTimeInMillis3 below differ only in their pattern.
	 */
	public static String getTimeInMillis(long longmillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(longmillis);
		Date d = c.getTime();
		String tomorrow = (new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(d);
		return tomorrow;
	}
	public static String getTimeInMillis2(long longmillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(longmillis);
		Date d = c.getTime();
		String tomorrow = (new SimpleDateFormat("MM-dd HH:mm:ss")).format(d);
		return tomorrow;
	}
	
	/**
	 * 转换时间yyyy-MM-dd到毫秒的时间
	 * @param date 时间yyyy-MM-dd
	 * @return 毫秒的时间
	 */
	public static String getTimeMillisByDate(String date) {
		long ms = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Any exception here, including a malformed or null string, leaves ms at 0, so the
			// caller gets "0" instead of an exception; a good string parses to midnight of that
			// day in the default zone.
			ms = sdf.parse(date).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(ms);
	}
	public static String getTimeInMillis3(long longmillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(longmillis);
		Date d = c.getTime();
		String tomorrow = (new SimpleDateFormat("yy-MM-dd")).format(d);
		return tomorrow;
	}
	
	/**
	 * 计算距离现在多久之前，如"3天前"
	 * @param date 过去的时间
	 * @return 距今时间描述
	 */
	public static String getHowLongStr(Date date){
		Long i = date.getTime();
		Date now = new Date();
		Long j = now.getTime();
		long day = 1000*60*60*24;
		long hour = 1000*60*60;
		long min = 1000*60;
		long sec = 1000;
		String rs = "1秒前";
		// Picks the largest whole unit that fits, truncating: a gap of 90,000,000 ms gives 1天前,
		// and 3,700,000 ms gives 1小时前. A gap under one second, or a date in the future, makes
		// every quotient zero or negative, so the default 1秒前 is returned.
		if((j-i)/day>0){
			rs = (j-i)/day+"天前";
		}else if((j-i)/hour>0){
			rs = (j-i)/hour+"小时前";
		}else if((j-i)/min>0){
			rs = (j-i)/min+"分钟前";
		}else if((j-i)/sec>0){
			rs = (j-i)/sec+"秒前";
		}
		return rs;
	}

	/**
	 * 将字符串按"yyyy-MM-dd HH:mm:ss"格式转为时间类型
	 * @param dataString 时间字符串
	 * @return 日期型时间
	 */
	public static Date getDate(String dataString) {
		return getDate(dataString,"yyyy-MM-dd HH:mm:ss");
	}
	/**
	 * 将字符串按自定义格式转为时间类型
	 * @param dataStr 时间字符串
	 * @param format 时间格式
	 * @return 日期型时间
	 */
	public static Date getDate(String dataStr,String format) {
		SimpleDateFormat f = new SimpleDateFormat(format);
		Date date = null;
		try {
			// A ParseException is printed and null is returned, so callers must check for null; an
			// invalid pattern instead makes the constructor above throw.
			date = f.parse(dataStr);
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		return date;
	}
	/**
	 * 获取当前日期字符串，格式yy-MM-dd
	 * @return 当前日期
	 */
	public static String getTimeString(){
		SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yy-MM-dd");       
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
        String   strtime  = formatter.format(curDate);   
        return strtime;
	}
	/**
	 * 格式化时间
	 * @param date 毫秒时间
	 * @param sdf 时间格式
	 * @return 格式化后的时间
	 */
	public static String formatDate(long date,String sdf){
		// Formats through Android's DateFormat rather than SimpleDateFormat, so sdf is read with
		// Android's pattern rules.
		return DateFormat.format(sdf, date).toString();
	}

    /**
     * 取得当前日期与指定日期之差（天）
     * @param olderDate
     * @return
     */
    public static  long getTwoDayDiffer(String olderDate){
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Date currentdate = null;
        Date lastdate = null;
        try {
            currentdate = myFormatter.parse(getTimeString());
            lastdate = myFormatter.parse(olderDate);
        } catch (ParseException e) {
            // Unlike getDate, a parse failure is rethrown as an unchecked IllegalArgumentException
            // wrapping the ParseException.
            throw new IllegalArgumentException(e);
        }
        // Division truncates toward zero: a difference of 172,800,000 ms gives 2, and a lastdate
        // after currentdate gives a negative count.
        long day = (currentdate.getTime() - lastdate.getTime()) / (24 * 60 * 60 * 1000);
        return day;
    }

    /**
     * 取得两个日期之差（天）
     * @param date1
     * @param date2
     * @return
     */
    public static  long getTwoDayDiffer2(String date1,String date2){
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Date currentdate = null;
        Date lastdate = null;
        try {
            currentdate = myFormatter.parse(date1);
            lastdate = myFormatter.parse(date2);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        // The sign follows date1 minus date2, so the result is positive when date1 is the later
        // day.
        long day = (currentdate.getTime() - lastdate.getTime()) / (24 * 60 * 60 * 1000);
        return day;
    }

    /**
     * 在日期字符串上加 add 天
     */
    public static  String addDateToDate(String date1,int add){
        String reStr = "";
        try {
            SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy-MM-dd" );
            Date dt = sdf.parse(date1);
            Calendar rightNow = Calendar.getInstance();
            rightNow.setTime(dt);

            // Calendar.add carries across month and year boundaries, and a negative add moves
            // backwards.
            rightNow.add(Calendar.DAY_OF_YEAR, add);

            Date dt1 = rightNow.getTime();
            reStr = sdf.format(dt1);
        } catch (ParseException e) {
            // On a parse failure the trace is printed and reStr is returned with its initial
            // value.
            e.printStackTrace();
        }
        return  reStr;
    }
}
