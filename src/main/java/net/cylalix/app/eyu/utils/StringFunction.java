/*
 * Static helpers for comma-separated string lists, a mobile number format check and readable file
 * sizes. The list helpers work as a pair: stringToArray splits a comma string into a list with
 * repeats removed, and the List form of arrayToString joins such a list back. Both pass through a
 * HashSet, so they drop duplicates and do not keep the input order, and stringToString merges two
 * comma strings the same way.
 */
package net.cylalix.app.eyu.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringFunction {
	/**
	 * 手机号验证
	 */
	
	private static final Pattern PHONE_NO = Pattern
			.compile("^[1]\\d{10}$");
	

	// check the array and change it to string use next string story pattern [
	// string,sting,string,...]
	public synchronized static String arrayToString(List<String> str) {
		if (str != null) {
			StringBuffer sbf = new StringBuffer();
			// Passing through a HashSet removes repeats but also loses order, so [a, b, a] can
			// come back as "b,a"; a null list yields an empty string.
			HashSet<String> hs2 = new HashSet<String>(str);
			List<String> str2 = new ArrayList<String>(hs2);
			for (int i = 0; i < str2.size(); i++) {
				sbf.append(str2.get(i));
				if (i + 1 < str2.size()) {
					sbf.append(",");
				}
			}
			return sbf.toString();
		} else {
			return "";
		}
	}

	/**
	 * Unlike the List form, this keeps order and duplicates: {a, a, b} gives "a,a,b", and a null
	 * or empty array gives an empty string.
	 */
	public synchronized static String arrayToString(String[] str) {
		if (str != null && str.length >= 0) {
			StringBuffer sbf = new StringBuffer();
			for (int i = 0; i < str.length; i++) {
				sbf.append(str[i]);
				if (i + 1 < str.length) {
					sbf.append(",");
				}
			}
			return sbf.toString();
		} else {
			return "";
		}
	}

	public synchronized static String stringToString(String str1, String str2) {
				HashSet<String> hs= new HashSet<String>();
				if(!TextUtils.isEmpty(str1)){
					String str[]=str1.split(",");
					for(int i=0;i<str.length;i++){
						hs.add(str[i]);
					}
				}
				if(!TextUtils.isEmpty(str2)){
					String str[]=str2.split(",");
					for(int i=0;i<str.length;i++){
						hs.add(str[i]);
					}
				}
				// Union of both inputs: "a,b" and "b,c" give a, b and c once each, in set order; a
				// null or empty side adds nothing.
				return arrayToString(new ArrayList<String>(hs));
	}

	// check the string and develop it into array
	public synchronized static List<String> stringToArray(String str) {
		if (!TextUtils.isEmpty(str)) {
			HashSet<String> hs = new HashSet<String>();
			String str2[] = str.split(",");
			for(int i = 0; i < str2.length; i++){
				hs.add(str2[i]);
			}
			return new ArrayList<String>(hs);
		} else {
			return new ArrayList<String>();
		}
	}

	/**
	 * 检测手机号
	 * 
	 */

	public static boolean isPhoneValid(String phoneNo) {
		if (TextUtils.isEmpty(phoneNo))
			return false;
		// Matches only strings of exactly 11 digits that start with 1, so spaces, a leading + or a
		// country prefix fail.
		Matcher m = PHONE_NO.matcher(phoneNo);
		
		return m.matches();
	}
	
	public static String formatFileSize(long fileSize) {
		String fileSizeString = "";
		// "#.00" always prints two decimals but no leading zero, so 1536 gives "1.50KB", 512 gives
		// "512.00B" and 0 gives ".00B".
		DecimalFormat df = new DecimalFormat("#.00");
		// The thresholds are 1024, 1024 squared and 1024 cubed, and sizes of a gigabyte or more
		// get the suffix "G".
		if (fileSize < 1024) {
		    fileSizeString = df.format((double) fileSize) + "B";
		} else if (fileSize < 1048576) {
		    fileSizeString = df.format((double) fileSize / 1024) + "KB";
		} else if (fileSize < 1073741824) {
		    fileSizeString = df.format((double) fileSize / 1048576) + "MB";
		} else {
		    fileSizeString = df.format((double) fileSize / 1073741824) + "G";
		}
		return fileSizeString;
		}

}
