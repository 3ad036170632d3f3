/*
 * Static helpers shared across the app. They cover input validation, turning dates into display
 * strings, mapping a birthday to a constellation code from Consts and its label, and starting
 * simple view animations. They also include screen, keyboard and Wi-Fi helpers. The time-string
 * methods share the static SimpleDateFormat fields declared below: database strings are parsed
 * with mFormat, then shown through the day, month or year formats.
 */
package com.ralledex.fansv5.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
    
	/**
	  * @param phoneNo to validate
	  * @return true for valid string
	  */
	 public static boolean isValidPhoneNumber(String phoneNo){
		 // Accepts 9 to 15 characters made only of digits, '-' and '+', in any order, so
		 // "+86-1234567" passes and "12345" fails.
		 String expression="^[0-9-+]{9,15}$";
         Pattern pattern = Pattern.compile(expression,Pattern.CASE_INSENSITIVE);
         Matcher matcher = pattern.matcher(phoneNo);
         return matcher.matches();
	 }
	 
	 /**
	  * @param target to validate
	  * @return true for valid string
	  */
	 public static boolean isValidEmail(String target) {
	      // Uses the platform email pattern; the whole string must match, not just a part of it.
	      return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	 }
	 
	 /*
	  * 获取WLAN网卡的MAC地址
	  */
	 public static String getLocalMacAddress(Context context) {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			return info.getMacAddress();
	 }
					
	 public static String getOsName(){
	        return "Android";
  }  
	 /**
    * 隐藏键盘
    * @param context
    * @param windowToken
    */
	 public static void hideSoftInput(Context context,IBinder windowToken) {
       InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
       // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
       imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
   }
	 
	 public static int getConstellationTypeByDate(Date birthday) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(birthday);
			// Builds month.day as a number with the day padded to two digits, so ranges compare
			// correctly: March 5 becomes 3.05, which is below 3.21, whereas an unpadded "3.5"
			// would be 3.50 and wrongly land in Aries. October 5 gives 10.05, which falls in
			// 9.23–10.23, so Libra.
			Double d = Double.parseDouble((cal.get(Calendar.MONTH)+1)+"."+
					String.format("%02d",cal.get(Calendar.DAY_OF_MONTH)));
			if (3.21 <= d && 4.19 >= d) {
				return Consts.CONSTELLATION_ARIES;
			} else if (4.20 <= d && 5.20 >= d) {
				return Consts.CONSTELLATION_TAURUS;
			} else if (5.21 <= d && 6.21 >= d) {
				return Consts.CONSTELLATION_GEMINI;
			} else if (6.22 <= d && 7.22 >= d) {
				return Consts.CONSTELLATION_CANCER;
			} else if (7.23 <= d && 8.22 >= d) {
				return Consts.CONSTELLATION_LEO;
			} else if (8.23 <= d && 9.22 >= d) {
				return Consts.CONSTELLATION_VIRGO;
			} else if (9.23 <= d && 10.23 >= d) {
				return Consts.CONSTELLATION_LIBRA;
			} else if (10.24 <= d && 11.22 >= d) {
				return Consts.CONSTELLATION_SCORPIO;
			} else if (11.23 <= d && 12.21 >= d) {
				return Consts.CONSTELLATION_SAGITTARIUS;
			} else if ((12.22 <= d && 12.31 >= d)||(1.01 <= d && 1.19 >=d)) {
				return Consts.CONSTELLATION_CAPRICORN;
			} else if (1.2 <= d && 2.18 >= d) {
				return Consts.CONSTELLATION_AQUARIUS;
			} else {
				return Consts.CONSTELLATION_PISCES;
			}
		}
	 
	 public static String getConstellationStringByType(int type) {
		 // Type 0 (CONSTELLATION_NONE) has no array entry, so it gets its own text; types 1–12 map
		 // to index type-1 of the 12-entry array.
		 if(type==0) {
			 return "未知";
		 }
		 else {
			 return Consts.CONSTELLATION_STRING_ARRAY[type - 1];
		 }
	 }
	 
	 public static String getGenderString(int gender) {
		 // The gender code is used directly as the index, so only 0–2 are valid.
		 return Consts.GENDER_STRING_ARRAY[gender];
	 }
	 
	 /**
	  * These format instances are shared by all time-string methods and parse or format every
	  * value.
	  */
	 public static SimpleDateFormat mFormat=
			 new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	 public static SimpleDateFormat mDateFormat=
			 new SimpleDateFormat("yyyy-MM-dd");
	 public static SimpleDateFormat mMsgDateFormat=
			 new SimpleDateFormat("MM-dd HH:mm");
	 public static SimpleDateFormat mMsgYearFormat=
			 new SimpleDateFormat("yyyy-MM-dd HH:mm");
	 public static SimpleDateFormat mYearFormat=
			 new SimpleDateFormat("yyyy");
	 
	 public static String getTimeString(Date date) {
		 String timeString = "未知时间";
		if (date != null) {
			long timestamp = date.getTime();
			long now = System.currentTimeMillis();
			String sp_time = mDateFormat.format(timestamp);
			String current_time = mDateFormat.format(now);
			// Same calendar day: show a relative text; otherwise fall back to an absolute date.
			if (sp_time.equals(current_time)) {
				long diff = now - timestamp;
				long days = diff / (1000 * 60 * 60 * 24);
				long hours = (diff / (1000 * 60 * 60) - days * 24);
				long minutes = (diff / (1000 * 60) - days * 24 * 60 - hours * 60);
				long seconds = (diff / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60);
				// Example: a post from 2h15m ago gives diff 8,100,000 ms, hours 2 and minutes 15,
				// so the hours text is used. At 0h08m neither count qualifies, so the text for
				// "just now" is used.
				if (hours > 0) {
					timeString = String.format("%d小时前", hours);
				} else if (minutes > 10) {
					timeString = String.format("%d分钟前", minutes);
				} else {
					timeString = "刚刚";
				}
			} else {
				// Within the current year, the year is dropped from the shown date.
				sp_time = mYearFormat.format(timestamp);
				current_time = mYearFormat.format(now);
				if (sp_time.equals(current_time)) {
					timeString = mMsgDateFormat.format(date);
				} else {
					timeString = mMsgYearFormat.format(date);
				}
			}
		}
		return timeString;
	 }
	 
	 public static String getTimeString(String dbString) {
		String timeString = "未知时间";
		try {
			// Unparseable input leaves the fallback text in place.
			Date date = mFormat.parse(dbString);
			timeString = getTimeString(date);
		} catch (ParseException e) {
			
		}
		return timeString;
	 }
	 
	 public static String getCompressTimeString(String dbString, boolean showYear) {
		String timeString = "未知时间";
		try {
			Date date = mFormat.parse(dbString);
			Calendar calendar= Calendar.getInstance();			
			String formatter = "MM-dd";
			if (showYear) {
				formatter = "yyyy-" + formatter;
			}
			// A time part is added only when the value is not exactly midnight, so a date-only
			// value shows just month-day, with the year in front when showYear is set.
			if (!dbString.endsWith("00:00:00")) {
				formatter += " HH:mm";
			}
			timeString = new SimpleDateFormat(formatter).format(date);
		} catch (ParseException e) {
			
		}
		return timeString;
	 }

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		return displaymetrics.widthPixels;
	}
	
	 public static Animator translateViewAnimate(final View v, float x1, float y1, float x2, float y2, int durationMs) {
		ValueAnimator xAnimator= ObjectAnimator.ofFloat(v,"x",x1,x2);
		xAnimator.setDuration(durationMs);
		xAnimator.setInterpolator(new DecelerateInterpolator());
	
		
		ValueAnimator yAnimator= ObjectAnimator.ofFloat(v,"y",y1,y2);
		yAnimator.setDuration(durationMs);
		yAnimator.setInterpolator(new DecelerateInterpolator());

		
		AnimatorSet aniSet=new AnimatorSet();
		aniSet.playTogether(xAnimator, yAnimator);
		// Both axes move together and start immediately; the set is returned so the caller can
		// cancel it or add listeners.
		aniSet.start();	
		return aniSet;
	}
	 
	 public static Animator alphaViewAnimate(final View v, float toAlpha, int durationMs) {
		// Fades from the view's current alpha, not from a fixed start value.
		ValueAnimator alphaAnimator= ObjectAnimator.ofFloat(v,"alpha",v.getAlpha(),toAlpha);
		alphaAnimator.setDuration(durationMs);
		alphaAnimator.setInterpolator(new DecelerateInterpolator());
		alphaAnimator.start();
		return alphaAnimator;
	}
	 
	public static Animator translateViewAnimate(final View v,float x2, float y2, int durationMs) {
		// Starts from the view's current position.
		return translateViewAnimate(v, v.getX(), v.getY(), x2, y2, durationMs);
	}
	
	//去掉多余的换行和回车，每行去除首尾空白后以换行连接
	public static String removeMoreNewLineAndTrim(String src) {
		//不要有多余的回车
		String[] result=src.split("\\n|\\r");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < result.length; i++) {
			String s = result[i].trim();
			if (!s.equals("")) {
				sb.append(s);
				if (i != result.length - 1) {
					sb.append("\n");
				}
			}
		}
		// Splitting on \n or \r leaves empty pieces for "\r\n", and these are skipped. A newline
		// can still be added after the last kept line when only blank lines follow it, so the
		// final trim removes that.
		return sb.toString().trim();
	}
	
	//Screen point to view coordinate
	public static Point screenPointToView(View v, Point ptOnScreen){
		
		int[] org = new int[2];   //view's location on screen
		v.getLocationOnScreen(org);		
		// Subtracts the view's on-screen origin, giving the point relative to the view's top-left
		// corner.
		int offsetX = ptOnScreen.x - org[0];
		int offsetY = ptOnScreen.y - org[1];		
		return new Point(offsetX, offsetY);
	}
	
	
}
