/*
 * Static helpers for homework date strings: splitting "yyyy-MM-dd …" text into parts, whole-day
 * differences, formatting epoch milliseconds with a pattern, and month labels with the leading
 * zero stripped.
 */
package net.cylalix.app.eyu.ui.work;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class WorkDateUtil {
    public static final int YEAR = 0;
    public static final int MONTH = 1;
    public static final int DAY_OF_MONTH = 2;
    
    /**
     * Pattern strings for formatDate; they are public and not final, so any caller can reassign
     * them.
     */
    public static String format = "yyyy-MM-dd";
    public static String format1 = "yyyy-MM-dd HH:mm:ss";
    public static String format2 = "yyyy-MM";

    
    /**
     * Splits on the first space, then splits the date part on "-"; the type picks index 0, 1 or 2,
     * and any other type returns "".
     */
    public static String getYearOrMonth(int type,String timeLong){
        String word = "";
        String[] time = timeLong.split(" ");
        String[] monthOrDay = time[0].split("-");
        if(YEAR == type){
            word = monthOrDay[0];
        }else if(MONTH == type){
            word = monthOrDay[1];
        }else if(DAY_OF_MONTH == type){
            word = monthOrDay[2];
        }
        return word;
    }
    
    /**
     * Parses both strings as yyyy-MM-dd and returns sj1 minus sj2 in whole days, truncated by
     * integer division; two days apart gives 172800000 / 86400000 = 2. Any parse failure returns
     * 0.
     */
    public static long getTwoDay(String sj1, String sj2){
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        long day = 0;
        try {
            Date date = myFormatter.parse(sj1);
            Date mydate = myFormatter.parse(sj2);
            day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
        } catch (Exception e) {
        }
        return day;
    }
    
    public static boolean isToday(String time) {
        boolean isToday = false;
        if (TextUtils.isEmpty(time)) {
            isToday = false;
        } else {
            String currentTime = formatDate(System.currentTimeMillis(), format1);
            isToday = time.equals(currentTime);
        }
        return isToday;
    }
    
    /**
     * Builds a new SimpleDateFormat on each call, so callers can pass any pattern, such as the
     * fields above.
     */
    public static String formatDate(long timeLong, String format) {
        Date date = new Date(timeLong);
        SimpleDateFormat myFormatter = new SimpleDateFormat(format);
        String dateString = myFormatter.format(date);
        return dateString;
    }
    
    /**
     * 去除0开头
     * 
     * */
    public static String getMonth(String date){
        String month=date;
        if(!TextUtils.isEmpty(date)){
            // Removes only one leading zero, and only when there are at least two characters: "05"
            // becomes "5月", and "0" becomes "0月".
            if(month.length()>1){
                int index=month.indexOf("0");
                if(index==0){
                    month=month.substring(1,month.length());
                }
            }
            // A null or empty input is returned unchanged, without the suffix.
            month=month+"月";
        }
        return month;
    }
}
