package com.garralin.rescenter.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.garralin.rescenter.base.bean.DateRange;

public class DateUtils {

	/** Parses the leading "yyyy-MM-dd" of the text (the rest, e.g. a time, is ignored). */
	public static Date parseYYYYMMDD(String text) throws ParseException {
		// A new SimpleDateFormat per call, since its instances are not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd").parse(text);
	}

	/** From Monday of the week of the date to Monday of the next week. */
	public static DateRange getWeekRange(Date date) {
		Calendar c = day(date);
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so (d + 5) % 7 is the days since Monday:
		// Monday 2 gives 0, Sunday 1 gives 6.
		c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		return range(c, Calendar.DAY_OF_MONTH, 7);
	}

	/** From the first day of the month of the date to the first day of the next month. */
	public static DateRange getMonthRange(Date date) {
		Calendar c = day(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return range(c, Calendar.MONTH, 1);
	}

	/** From the first day of the quarter of the date to the first day of the next quarter. */
	public static DateRange getSeasonRange(Date date) {
		Calendar c = day(date);
		// The day is set to 1 before the month, so a 31st cannot roll over into the following
		// month.
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Months count from 0: May (4) becomes 4 / 3 * 3 = 3, April, the first month of its
		// quarter.
		c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
		return range(c, Calendar.MONTH, 3);
	}

	/** From the same day one year before the date to the date. */
	public static DateRange getLastYearRange(Date date) {
		Calendar c = day(date);
		c.add(Calendar.YEAR, -1);
		return range(c, Calendar.YEAR, 1);
	}

	private static Calendar day(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	private static DateRange range(Calendar start, int field, int amount) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		DateRange range = new DateRange();
		range.setStartTime(format.format(start.getTime()));
		// This moves the passed calendar itself, which is why the start text is formatted first.
		start.add(field, amount);
		range.setEndTime(format.format(start.getTime()));
		return range;
	}
}
