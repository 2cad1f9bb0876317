/*
 * Static helpers turn the current time, or a yyyyMMddHHmmss digit string, into text ordered by the
 * default locale's language or by a DateFormat style. Others check, prefix and percent-encode URL
 * strings. The parsing helpers share rightPad, which fills short input with '0' up to 14
 * characters before parsing. URLPath_Encoding runs getUrlRegexp first, so the encoded string
 * carries a scheme.
 */
package com.brivovik.common.util;

import android.util.Log;

import java.net.URI;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 문자열 관련 공통 유틸리티입니다.
 */
public class StringUtil {
	private static final String TAG = StringUtil.class.getName();

	/**
	 * 형식에 맞는 현재시간 Format을 반환한다.(국가 정보에 따라 달라 진다)
	 * @return 형식에 맞는 현재시간 Format
	 */
	public static String getCurrentDate(){
		Calendar currCalendar = Calendar.getInstance();
		String strCurrentDate = ""; //반환할 날짜

		Locale local = Locale.getDefault();
		//Year-Month-Day Hour:min:sec
		if (local.getLanguage().equals("ko") ||
			local.getLanguage().equals("zh") ||
			local.getLanguage().equals("ja")) {
			// Calendar.MONTH counts from 0, hence the +1 in every branch. ko, zh and ja put the
			// year first, de the day first, and any other language the month first, all separated
			// by dots.
			strCurrentDate = String.format("%04d.%02d.%02d %02d:%02d:%02d",
					currCalendar.get(Calendar.YEAR), currCalendar.get(Calendar.MONTH)+1, currCalendar.get(Calendar.DATE),
					currCalendar.get(Calendar.HOUR_OF_DAY), currCalendar.get(Calendar.MINUTE), currCalendar.get(Calendar.SECOND));
		}
		//Day.Month.Year Hour:min:sec
		else if (local.getLanguage().equals("de")) {
			strCurrentDate = String.format("%02d.%02d.%04d %02d:%02d:%02d",
					currCalendar.get(Calendar.DATE), currCalendar.get(Calendar.MONTH)+1, currCalendar.get(Calendar.YEAR),
					currCalendar.get(Calendar.HOUR_OF_DAY), currCalendar.get(Calendar.MINUTE), currCalendar.get(Calendar.SECOND));
		}
		//Month/Day/Year Hour:min:sec
		else {
			strCurrentDate = String.format("%02d.%02d.%04d %02d:%02d:%02d",
					currCalendar.get(Calendar.MONTH)+1, currCalendar.get(Calendar.DATE), currCalendar.get(Calendar.YEAR),
					currCalendar.get(Calendar.HOUR_OF_DAY), currCalendar.get(Calendar.MINUTE), currCalendar.get(Calendar.SECOND));
		}

		return strCurrentDate;
	}	

	/**
	 * 입력받은 날자 형식에 맞는 현재시간 Format을 반환한다.(포멧 형식을 지정 할 수 있다.)
	 * @param strDateFormat
	 * @param strTimeFormat
	 */
	public static String getCurrentDate(String strDateFormat, String strTimeFormat){
		
		Calendar currCalendar = Calendar.getInstance();
		String strCurrentDate = ""; //반환할 날짜

		String strDate = "";
		String strTime = "";
		
		if (strDateFormat != null) {
			try {
				// The date pattern receives year, month and day as three ints, and the time
				// pattern receives hour, minute and second. A pattern that throws is logged and
				// leaves its part empty.
				strDate = String.format(strDateFormat,
										currCalendar.get(Calendar.YEAR), currCalendar.get(Calendar.MONTH)+1, currCalendar.get(Calendar.DATE));
			} catch(Exception e) {
				Log.e(TAG, "" + e.getMessage());
			}			
		}

		if (strTimeFormat != null) {
			try {
				strTime = String.format(strTimeFormat,
										currCalendar.get(Calendar.HOUR_OF_DAY), currCalendar.get(Calendar.MINUTE), currCalendar.get(Calendar.SECOND));		
			} catch(Exception e) {
				Log.e(TAG, "" + e.getMessage());
			}
		}
		
		// When both parts end up empty, whether null, failed or blank, the fallback is a 14-digit
		// yyyyMMddHHmmss string. Otherwise the parts are joined by a space, which trim removes
		// when one side is empty.
		if (strDate.equals("") && strTime.equals("")) {
			strCurrentDate = String.format("%04d%02d%02d%02d%02d%02d", 
										 currCalendar.get(Calendar.YEAR), currCalendar.get(Calendar.MONTH)+1, currCalendar.get(Calendar.DATE),
										 currCalendar.get(Calendar.HOUR_OF_DAY), currCalendar.get(Calendar.MINUTE), currCalendar.get(Calendar.SECOND));		
			
		} else {
			strCurrentDate = strDate +" "+ strTime;
		}					
		
		return strCurrentDate.trim();
	}	

	public static String getCurrentDateByLocaleFormat(String strCurrentDate) {

		// Expects yyyyMMdd digits, optionally followed by HHmmss. The substrings are unchecked, so
		// null, fewer than 8 characters, or 9 to 13 characters all throw.
		Locale local = Locale.getDefault();

		//Year-Month-Day Hour:min:sec
		if (local.getLanguage().equals("ko") ||
				local.getLanguage().equals("zh") ||
				local.getLanguage().equals("ja")) {
			//시간이 있는 경우
			if (strCurrentDate.length() > 8) {
				strCurrentDate = String.format("%s.%s.%s %s:%s:%s", strCurrentDate.substring(0, 4), strCurrentDate.substring(4, 6), strCurrentDate.substring(6, 8), strCurrentDate.substring(8, 10), strCurrentDate.substring(10, 12), strCurrentDate.substring(12, 14));			
			} else {
				strCurrentDate = String.format("%s.%s.%s", strCurrentDate.substring(0, 4), strCurrentDate.substring(4, 6), strCurrentDate.substring(6, 8));
			}
		} 
		//Day.Month.Year Hour:min:sec
		else if (local.getLanguage().equals("de")) {
			if (strCurrentDate.length() > 8) {
				// Characters 6-8 hold the day, 4-6 the month and 0-4 the year, reordered here as
				// day.month.year.
				strCurrentDate = String.format("%s.%s.%s %s:%s:%s", strCurrentDate.substring(6, 8), strCurrentDate.substring(4, 6), strCurrentDate.substring(0, 4), strCurrentDate.substring(8, 10), strCurrentDate.substring(10, 12), strCurrentDate.substring(12, 14));			
			} else {
				strCurrentDate = String.format("%s.%s.%s", strCurrentDate.substring(6, 8), strCurrentDate.substring(4, 6), strCurrentDate.substring(0, 4));
			}
		}
		//Month/Day/Year Hour:min:sec
		else {
			if (strCurrentDate.length() > 8) {
				strCurrentDate = String.format("%s.%s.%s %s:%s:%s", strCurrentDate.substring(4, 6), strCurrentDate.substring(6, 8), strCurrentDate.substring(0, 4), strCurrentDate.substring(8, 10), strCurrentDate.substring(10, 12), strCurrentDate.substring(12, 14));			
			} else {
				strCurrentDate = String.format("%s.%s.%s", strCurrentDate.substring(4, 6), strCurrentDate.substring(6, 8), strCurrentDate.substring(0, 4));
			}
		}

		return strCurrentDate;
	}

	/**
	 *
	 * @param strContents
	 *            : yyyyMMddHHmmss 형식의 날짜
	 * @param dateStyle
	 *            : DateFormat.SHORT
	 * @param timeStyle
	 *            : DateFormat.SHORT
	 */
	public static String getDateByLocaleFormat(String strContents, int dateStyle, int timeStyle) {

		Locale local = Locale.getDefault();

		// Padding makes date-only input parse as midnight: an 8-digit string gains six '0's to
		// reach 14. The padding runs outside the try, so null input throws, while a parse failure
		// returns the input unchanged. SimpleDateFormat is lenient by default, so out-of-range
		// fields roll over instead of failing.
		String strPadded = rightPad(strContents, 14, '0');

		String localeDate = "";

		String dateFormat = "yyyyMMddHHmmss";
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

		try {
			Date dateResult = formatter.parse(strPadded);

			DateFormat localeFormatter;
			// A negative timeStyle gives date-only output; otherwise both styles go to the
			// date-time formatter.
			if (timeStyle >= 0)
				localeFormatter = DateFormat.getDateTimeInstance(dateStyle, timeStyle, local);
			else
				localeFormatter = DateFormat.getDateInstance(dateStyle, local);

			localeDate = localeFormatter.format(dateResult);
		} catch (Exception e) {
			localeDate = strContents;
		}

		return localeDate;
	}

	/**
	 *
	 * @param strContents
	 *            : yyyyMMddHHmmss 형식의 날짜
	 * @param dateStyle
	 *            : DateFormat.SHORT
	 * @param timeStyle
	 *            : DateFormat.SHORT
     * @param local
     *            : Locale.KOREA
	 */
	public static String getDateByLocaleFormat(String strContents, int dateStyle, int timeStyle, Locale local) {

		// Same steps as the overload above, but formatting uses the given Locale instead of the
		// default.
		String strPadded = rightPad(strContents, 14, '0');

		String localeDate = "";
		
		String dateFormat = "yyyyMMddHHmmss";
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

		try {
			Date dateResult = formatter.parse(strPadded);

			DateFormat localeFormatter;
			if (timeStyle >= 0)
				localeFormatter = DateFormat.getDateTimeInstance(dateStyle, timeStyle, local);
			else
				localeFormatter = DateFormat.getDateInstance(dateStyle, local);

			localeDate = localeFormatter.format(dateResult);
		} catch (Exception e) {			
			localeDate = strContents;
		}
		
		return localeDate;
	}
	
	public static Calendar getDateToCalendar(String strContents) {
		
		Calendar result = null;

		// Padded as in getDateByLocaleFormat. Returns null when parsing fails, so callers must
		// check for it.
		strContents = rightPad(strContents, 14, '0');

		String dateFormat = "yyyyMMddHHmmss";
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

		try {
			Date dateResult = formatter.parse(strContents);
			result = Calendar.getInstance();
			result.setTime(dateResult);
		} catch (Exception e) {
			//Error
		}
		
		return result;
	}

	/**
	* 입력한값의 prefix를 붙여준다.
	*/
	public static String getUrlRegexp(String strInput) {
		try {
			URI u = new URI(strInput);

			if (u.getScheme() == null || (u.getScheme() != null && u.getScheme().length() == 0)) {
				strInput = "http://" + strInput;
			}
		} catch (java.net.URISyntaxException e) {
			Log.e(TAG, "" + e.getMessage());
		}

		return strInput;
	}

	/**
	* http와 https로 시작하면 URL이라 판단한다.
	* http와 https가 생략되면 URL로 인식하지 않는다.
	*/
	public static boolean isURL(String strInput) {
	if (strInput == null)
		return false;

		// The match must cover the whole string: an http or https scheme, host characters, a dot
		// with 2 to 5 letters or slashes, then optional path and query characters. Anything
		// outside these classes, such as ':' for a port or '#', makes it fail.
		Pattern p = Pattern.compile("^http(s{0,1})://[a-zA-Z0-9_/\\-\\.]+\\.([A-Za-z/]{2,5})[a-zA-Z0-9_/\\&\\?\\=\\-\\.\\~\\%]*");
		Matcher m = p.matcher(strInput);

		return m.matches();
	}
	 
	/**
	* 인터넷 주소가 아니거나 명백히 틀린 주소의 경우 false를 리턴한다.
	* 점이나 port가 있는지, 그리고 공백이나 줄바꿈이 없는지를 체크한다.
	*/
     static public boolean isBasicallyValidURI(String str) {
    	 
         if (str == null || str.indexOf(' ') >= 0 || str.indexOf('\n') >= 0) {
             return false;
             
         }
         // lastDot holds the first '.' position, and at least two characters must follow it. A
         // string with neither a dot nor a colon also fails.
         int lastDot = str.indexOf('.');

         if (lastDot >= str.length() - 2) {
             return false;
         }
         
         int colon = str.indexOf(':');
         
         if (lastDot < 0 && colon < 0) {
             return false;
         }
         if (colon >= 0) {
             // A dot before the colon is read as host:port, so the two characters after the colon
             // must be digits: a.b:80 passes and a.b:x1 fails. Later characters are not checked.
             if (lastDot >= 0 && lastDot <= colon) {
                 if (colon >= str.length() - 2) {
                     return false;
                 }
                 for (int i = colon + 1; i < colon + 3; i++) {
                     char ch = str.charAt(i);
                     if (ch < '0' || ch > '9') {
                         return false;
                     }
                 }
                 return true;
             }
             // With no dot before the colon, everything before the colon must be ASCII letters, as
             // in a scheme name.
             for (int i = 0; i < colon; i++) {
                 char ch = str.charAt(i);
                 if ((ch < 'a' || ch > 'z') &&
                     (ch < 'A' || ch > 'Z')) {
                     return false;
                 }
             }
         }
         return true;
     }

	/**
	* URL문자열중 ASCII가 아닌 문자(한글 등)에 대하여 URL encoding을 해준다.
	*/
	 public static String URLPath_Encoding(String apath)
	 {
		 apath = getUrlRegexp(apath);

		 int len = apath.length();

		 String aout = "";

		 for (int i = 0; i < len; i++) {
			char ch = apath.charAt(i);

			char[] ac = { ch };

			// Each char above 127 is encoded on its own as UTF-8 percent escapes, so a Hangul
			// syllable becomes three %XX groups. ASCII, including spaces, is copied unchanged, and
			// an encoding failure returns null.
			if ((ch < 0) || (ch > 127))
			 try {
				 String tt = new String(ac);
				 aout = aout + URLEncoder.encode(tt, "UTF-8");
			 } catch (Exception e) {
				 Log.e(TAG, "" + e.getMessage());
				 return null;
			 }
			else {
				 String tt = new String(ac);
				 aout = aout + tt;
			 }
		 }

		 return aout;
	 }

	/**
	* 입력받은 길이가 될 때까지 오른쪽을 입력받은 문자로 채워준다.
	*/
	 public static String rightPad(String strBase, int nIndex, char aChar)
	 {
		 String strResult = strBase;
		 // n is the shortfall. When the input already meets or exceeds nIndex the loop never runs
		 // and the input comes back untruncated, and null input throws.
		 int n = nIndex - strResult.length();

		 for (int i = 0; (n > 0) && (i < n); i++) {
			 strResult = strResult + Character.toString(aChar);
		 }

		 return strResult;
	 }

}
