package com.zenvirix.avinash.loadsheddingnepal.utils;

import android.content.Context;
import android.os.Build;

import com.github.binodnme.dateconverter.utils.CalendarBS;
import com.zenvirix.avinash.loadsheddingnepal.Constants;
import com.zenvirix.avinash.loadsheddingnepal.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Bikram Sambat dates and weekday names for the screens and widgets.
 */
public class DateUtils {
	/**
	 * Nepali dates already worked out, by language and day. Cleared at Nepal midnight.
	 */
	public static final Map<String, String> nepDates = Collections.synchronizedMap(new HashMap<String, String>());
	private static final TimeZone NST = TimeZone.getTimeZone("GMT+0545");
	private static final String NEPALI_DIGITS = "०१२३४५६७८९";

	/**
	 * The Nepali date dayOffset days after the given date.
	 */
	public static String getNepaliDate(Context context, Date date, int dayOffset) {
		Calendar cal = Calendar.getInstance(NST);
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, dayOffset);
		return getNepaliDate(context, cal.getTime(),
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
	}

	/**
	 * The Nepali date of the day the given date falls on in Nepal. Devanagari names and digits are
	 * used when the language is Nepali and the device can show them.
	 */
	public static String getNepaliDate(Context context, Date date, boolean canShowNepali) {
		boolean nepali = canShowNepali && "ne".equals(Constants.font);
		Calendar cal = Calendar.getInstance(NST);
		cal.setTime(date);
		String key = nepali + " " + cal.get(Calendar.YEAR) + " " + cal.get(Calendar.DAY_OF_YEAR);
		String nepDate = nepDates.get(key);
		if (nepDate == null) {
			// Days counted from BS 2000-01-01, which was AD 1943-04-14.
			Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			day.clear();
			day.set(1943, Calendar.APRIL, 14);
			long start = day.getTimeInMillis();
			day.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			int days = (int) ((day.getTimeInMillis() - start) / (24 * 60 * 60 * 1000L));
			int year = 2000, month = 0;
			while (days >= CalendarBS.getDaysInMonth(year, month)) {
				days -= CalendarBS.getDaysInMonth(year, month);
				if (++month == 12) {
					month = 0;
					year++;
				}
			}
			String[] months = context.getResources().getStringArray(nepali ? R.array.bs_months_ne : R.array.bs_months);
			nepDate = months[month] + " " + digits(days + 1, nepali) + ", " + digits(year, nepali);
			nepDates.put(key, nepDate);
		}
		return nepDate;
	}

	private static String digits(int number, boolean nepali) {
		String text = String.valueOf(number);
		if (nepali) {
			StringBuilder sb = new StringBuilder();
			for (char c : text.toCharArray()) {
				sb.append(NEPALI_DIGITS.charAt(c - '0'));
			}
			text = sb.toString();
		}
		return text;
	}

	/**
	 * Short weekday name of day n % 7, 0 being Sunday.
	 */
	public static String getDayOfWeek(Context context, int n) {
		return context.getResources().getStringArray(R.array.days_short)[n % 7];
	}

	public static String getFullDayOfWeek(Context context, int n) {
		return context.getResources().getStringArray(R.array.days)[n % 7];
	}

	/**
	 * The calendar's Gregorian date in English, in the calendar's own zone.
	 */
	public static String getEngToday(Calendar cal) {
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy", Locale.ENGLISH);
		sdf.setTimeZone(cal.getTimeZone());
		return sdf.format(cal.getTime());
	}
}
